// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** The cursor's item dragged over the open inventory; unless cancelled it is put down there. */
public class InventoryDragEvent extends Event {
    private final HumanEntity player;

    public InventoryDragEvent(HumanEntity player) {
        this.player = player;
    }

    public HumanEntity getWhoClicked() {
        return player;
    }

    public Inventory getInventory() {
        return player.getOpenInventory();
    }
}
