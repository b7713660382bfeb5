// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a slot of the open inventory or of the player's own; unless cancelled it picks the
 * item up, moves it to the other inventory (shift) or gathers the cursor's kind (double).
 */
public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final Inventory clickedInventory;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory clickedInventory, int slot, ClickType click) {
        this.whoClicked = whoClicked;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.click = click;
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

    /** The open (top) inventory, whichever inventory was clicked. */
    public Inventory getInventory() {
        return whoClicked.getOpenInventory();
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click != ClickType.RIGHT;
    }

    public boolean isRightClick() {
        return click == ClickType.RIGHT;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT;
    }

    public void setCursor(ItemStack item) {
        whoClicked.setItemOnCursor(item);
    }
}
