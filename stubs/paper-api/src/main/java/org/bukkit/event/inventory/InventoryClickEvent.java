// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A click on a slot of the open inventory or of the player's own; unless cancelled it picks the item up. */
public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final Inventory clickedInventory;
    private final int slot;
    private final boolean rightClick;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory clickedInventory, int slot, boolean rightClick) {
        this.whoClicked = whoClicked;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public ItemStack getCurrentItem() {
        return clickedInventory.getItem(slot);
    }

    public int getSlot() {
        return slot;
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public void setCursor(ItemStack item) {
        whoClicked.setItemOnCursor(item);
    }
}
