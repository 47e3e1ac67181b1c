/*
 * A ClickableSpan that, on click, stores actionId in a new Bundle under the key
 * ACCESSIBILITY_CLICKABLE_SPAN_ID and hands virtualViewId and that Bundle to performAction on
 * host.nodeInfo.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickSpan extends ClickableSpan {
    public final int actionId;
    public final NodeInfoCompat host;
    public final int virtualViewId;

    public AccessibilityClickSpan(int actionId, NodeInfoCompat host, int virtualViewId) {
        this.actionId = actionId;
        this.host = host;
        this.virtualViewId = virtualViewId;
    }

    @Override
    public final void onClick(View widget) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.actionId);
        this.host.nodeInfo.performAction(this.virtualViewId, bundle);
    }
}
