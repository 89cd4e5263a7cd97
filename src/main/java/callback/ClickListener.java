/*
 * Adapts View.OnClickListener to one ClickHandler shared by several views: each listener carries a
 * fixed sourceId, and onClick forwards that id with the clicked view so the handler can tell the
 * sources apart.
 */
package callback;

import android.view.View;

/**
 * A click listener that a binding hands its views: each click is passed to the binding's handler
 * with the id the binding gave the listener, so one handler serves several views.
 */
public final class ClickListener implements View.OnClickListener {
    private final ClickHandler handler;
    private final int sourceId;

    public ClickListener(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View v) {
        handler.onClick(sourceId, v);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View v);
    }
}
