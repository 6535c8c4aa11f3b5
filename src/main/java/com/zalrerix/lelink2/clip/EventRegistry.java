/*
 * Static shared object list plus a HashSet of listeners; register adds one, storing an equal
 * listener only once.
 */
package com.zalrerix.lelink2.clip;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventRegistry {
    static public List<Object> items = new ArrayList<Object>();

    private static Set<RegistryListener> listeners = new HashSet<RegistryListener>();

    static public void register(RegistryListener listener) {
        listeners.add(listener);
    }

}
