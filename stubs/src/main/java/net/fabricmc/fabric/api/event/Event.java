// Stand-in for the host: a Fabric API event, holding its listeners for the launcher to call.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An event with its listeners. */
public final class Event<T> {
    public final List<T> listeners = new CopyOnWriteArrayList<>();

    /** Adds a listener. */
    public void register(T listener) {
        listeners.add(listener);
    }
}
