// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** A chest-like inventory: a title and numbered slots. */
public class Inventory {
    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public Component getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }
}
