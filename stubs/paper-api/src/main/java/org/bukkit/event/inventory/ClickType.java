// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, DOUBLE_CLICK
}
