/*
 * Listens for drag-state changes on one row and saves each new state under that row's id in the
 * helper's shared state map, which bind reads back.
 */
package co.lorlevan.skiplino.CodeHelper.SwipeRevealLayout;

public class DragStateRecorder implements SwipeRevealLayout.DragStateChangeListener {
    public final ViewBinderHelper this$0;
    public final String val$id;

    public DragStateRecorder(ViewBinderHelper viewBinderHelper, String id, SwipeRevealLayout swipeRevealLayout) {
        this.this$0 = viewBinderHelper;
        this.val$id = id;
    }

    public void onDragStateChanged(int state) {
        this.this$0.mapStates.put(this.val$id, Integer.valueOf(state));
    }
}
