// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit;

public enum Material {
    PLAYER_HEAD, BOOK, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, BARRIER
}
