package androidx.fragment.app;

import android.app.Activity;

/**
 * The activity type of UPHelper's second pair of startSamsungBilling overloads; it is an Activity
 * and starts billing the same way.
 */
public abstract class e_2 extends Activity {
}
