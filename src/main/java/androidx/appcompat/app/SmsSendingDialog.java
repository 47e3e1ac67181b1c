package androidx.appcompat.app;

/**
 * The dialog the SMS sender keeps while a message is sent. The sender calls none of its members,
 * so it holds none.
 */
public final class SmsSendingDialog {
}
