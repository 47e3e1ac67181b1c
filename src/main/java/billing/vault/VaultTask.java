/*
 * One class serves several roles, and the constructor chosen decides which one. The roles are a
 * fixed-capacity object pool, a parser for card fields split by delimiters with lookup by key, a
 * button handler for a payment method list dialog, and a callback that packs a response code and
 * data into a Message. The shared fields size and target mean something different in each role:
 * size is the pool fill count, the field count, the request type or the Message what code. Target
 * is the pool array, the key/value table, the activity, or a Handler or Messenger.
 */
package billing.vault;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.iap.activity.PaymentMethodListActivity;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;

import app.dialog2.DialogClickListener;

import org.slf4j.helpers.CommonHelpers;

/**
 * Multi-purpose task; {@code mode} selects the role: 0 object pool, 1 payment method dialog
 * handler, 3 vault result sent to a Handler, 4 card info parser, any other vault result sent
 * to a Messenger.
 */
public class VaultTask implements IRunnableCallback, DialogClickListener {
    /**
     * Fixed at construction. onResult only tells mode 3 apart from every other value.
     */
    public final int mode;
    public int size;
    public Object target;

    /**
     * Scans the filled slots and throws if the same instance is already there, comparing by
     * identity rather than equals. Otherwise it stores the object at index size and returns true,
     * or returns false when full; with capacity 12 and size 12 it returns false.
     */
    public boolean release(Object obj) {
        int loop = 0;
        while (loop < this.size) {
            if (((Object[]) this.target)[loop] != obj) {
                loop++;
            } else {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        Object[] pool = (Object[]) this.target;
        if (this.size < pool.length) {
            this.size++;
            pool[this.size - 1] = obj;
            return true;
        } else {
            return false;
        }
    }

    public VaultTask() {
        mode = 2;
        target = null;
        size = 0;
    }

    /**
     * Takes the most recent object first. It nulls the emptied slot so the pool no longer
     * references it, and returns null when empty.
     */
    public Object pop() {
        if (this.size > 0) {
            this.size--;
            int n = this.size;
            Object obj = ((Object[]) this.target)[n];
            ((Object[]) this.target)[n] = null;
            return obj;
        }
        return null;
    }

    // Parses "||"-separated card info; field 0 is skipped.
    public VaultTask(String cardInfoStr) {
        mode = 4;
        target = new String[][]{{"", ""}, {"first6Digits", ""}, {"last4Digits", ""}, {"cardNumber", ""}, {"expiryDate", ""}, {"cardHolderName", ""}, {"zipCode", ""}};
        // The pipes are regex-escaped so the split is on the literal "||". For example,
        // "x||123456||7890" gives size 3, first6Digits "123456" and last4Digits "7890". Java's
        // split drops trailing empty fields, so size may be smaller than the number of separators
        // plus one.
        String[] outputMap = cardInfoStr.split("\\|\\|");
        size = outputMap.length;
        int loop = 1;
        while (loop < size) {
            ((String[][]) target)[loop][1] = outputMap[loop];
            loop++;
        }
    }

    /**
     * Only rows 1 to size-1 are searched, so a key whose field was absent from the input, or the
     * blank key in row 0, yields "". With size 3, getValue("cardNumber") returns "".
     */
    public String getValue(String key) {
        for (int i = 1; i < size; i++) {
            if (key.equals(((String[][]) this.target)[i][0])) {
                return ((String[][]) this.target)[i][1];
            }
        }
        return "";
    }

    public VaultTask(PaymentMethodListActivity act, int requestType) {
        mode = 1;
        target = act;
        // The request type stored here picks the action onButtonClick takes for button -1.
        size = requestType;
    }

    @Override
    public void onButtonClick(int buttonId) {
        PaymentMethodListActivity act = (PaymentMethodListActivity) target;
        // Button -2 finishes the activity, button -1 acts on the request type, and any other id is
        // ignored.
        if (buttonId != -2) {
            if (buttonId != -1) {
                return;
            }
            switch (size) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 7:
                    PaymentMethodListActivity.startUpPayment(act);
                    return;
                case 2:
                    // Request type 2 leaves the switch and reaches finish, just like button -2.
                    break;
                case 5:
                case 6:
                    // Types 5 and 6 show error dialog 7; a failure there is only printed.
                    try {
                        PaymentMethodListActivity.showPaymentErrorDialog(act, 7);
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        }
        act.finish();
    }

    @Override
    public void onResult(String result, int code) {
        // Both branches build the same Bundle keys and use size as Message.what. They differ only
        // in target type, Handler or Messenger, and in log prefix.
        switch (mode)
        {
        case 3:
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_KEY_RESPONSE_CODE", code);
            bundle.putString("BUNDLE_KEY_RESPONSE_DATA", result);
            CommonHelpers.logInfo(new StringBuilder().append("[VaultUtils] responseCode : ").append(code).toString());
            Message msg = new Message();
            msg.what = size;
            msg.setData(bundle);
            try
            {
                // A null target is only logged. Send failures are logged and not rethrown, so the
                // callback never throws.
                if (target != null)
                {
                    ((Handler)target).sendMessage(msg);
                }
                else
                    CommonHelpers.logInfo("[VaultUtils] mClient is null can't response client ");
            }
            catch (Exception e)
            {
                StringHelpers.appendAndLogError(e, new StringBuilder("[VaultUtils] Message error : "));
            }
            return;
        default:
            CommonHelpers.logInfo((new StringBuilder()).append("[BillingVaultTask] responseCode : ").append(code).toString());
            Bundle b = new Bundle();
            b.putInt("BUNDLE_KEY_RESPONSE_CODE", code);
            b.putString("BUNDLE_KEY_RESPONSE_DATA", result);
            Message m = new Message();
            m.what = size;
            m.setData(b);
            try
            {
                if (target != null)
                    ((Messenger)target).send(m);
                else
                    CommonHelpers.logInfo("[BillingVaultTask] mClient is null can't response client ");
            }
            catch (Exception e)
            {
                StringHelpers.appendAndLogError(e, new StringBuilder("[BillingVaultTask] Message error : "));
            }
            return;
        }
    } 

    /**
     * The pool starts empty because size keeps its default of 0.
     */
    public VaultTask(int maxPoolSize) {
        mode = 0;
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        target = new Object[maxPoolSize];
    }

    /**
     * Used for the Handler and Messenger result roles, where n becomes the what code of the reply
     * Message.
     */
    public VaultTask(int n, int mode, Object target) {
        this.mode = mode;
        this.size = n;
        this.target = target;
    }
}
