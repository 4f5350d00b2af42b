/*
 * Keeps swipe rows in step when a list reuses its layouts. It maps each item id to its current
 * layout and to its last drag state, and it restores that state whenever a layout is bound to an
 * id.
 */
package co.lorlevan.skiplino.CodeHelper.SwipeRevealLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    public Map<String, Integer> mapStates = Collections.synchronizedMap(new HashMap<String, Integer>());
    public Map<String, SwipeRevealLayout> mapLayouts = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());
    public Set<String> lockedSwipeSet = Collections.synchronizedSet(new HashSet<String>());
    public final Object stateChangeLock = new Object();

    /**
     * Ties a row's layout to an item id, so a recycled layout shows the saved open or closed
     * state of the item it now holds.
     */
    public void bind(SwipeRevealLayout swipeLayout, String id) {
        synchronized (stateChangeLock) {
            // A recycled layout may still be registered under its previous id, so removing it by
            // value first leaves each layout mapped to at most one id.
            mapLayouts.values().remove(swipeLayout);
            mapLayouts.put(id, swipeLayout);
            swipeLayout.setDragStateChangeListener(new DragStateRecorder(this, id, swipeLayout));
            Integer state = mapStates.get(id);
            // Unknown ids, and closed, closing or dragging states, all restore as closed; every
            // other saved state restores as open.
            if (state == null || state == SwipeRevealLayout.STATE_CLOSE || state == SwipeRevealLayout.STATE_CLOSING
                    || state == SwipeRevealLayout.STATE_DRAGGING) {
                swipeLayout.close(false);
            } else {
                swipeLayout.open(false);
            }
            swipeLayout.setLockDrag(lockedSwipeSet.contains(id));
        }
    }
}
