// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.event;

/** Base of the events that the server hands to listeners. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
