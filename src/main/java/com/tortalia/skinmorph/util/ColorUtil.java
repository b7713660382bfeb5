/*
 * Turns MiniMessage markup into Adventure components with the shared MiniMessage instance; the
 * class keeps no state.
 */
package com.tortalia.skinmorph.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class ColorUtil {
    private ColorUtil() {
    }

    /**
     * Parses MiniMessage tags such as {@code <gray><bold>}.
     */
    public static Component colorize(String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }
}
