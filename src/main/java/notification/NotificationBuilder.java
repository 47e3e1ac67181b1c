package notification;

/**
 * A notification being built, with the style (CallbackHelper.setDelegate) that lays it out.
 */
public class NotificationBuilder {
    public Object style;

    public void attach(Object style) {
        this.style = style;
    }
}
