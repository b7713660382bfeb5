// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK
}
