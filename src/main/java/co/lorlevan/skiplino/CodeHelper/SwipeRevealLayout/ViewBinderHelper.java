package co.lorlevan.skiplino.CodeHelper.SwipeRevealLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    /**
     * All maps share the same string id key; synchronized wrappers guard single calls, not
     * check-then-act sequences.
     */
    public Map<String, Integer> mapStates = Collections.synchronizedMap(new HashMap<String, Integer>());
    public Map<String, SwipeRevealLayout> mapLayouts = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());
    public Set<String> lockedSwipeSet = Collections.synchronizedSet(new HashSet<String>());
    public final Object stateChangeLock = new Object();

}
