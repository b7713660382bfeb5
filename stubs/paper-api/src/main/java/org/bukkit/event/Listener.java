// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {
}
