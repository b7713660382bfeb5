// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface HumanEntity extends CommandSender {
    Inventory getOpenInventory();

    void setItemOnCursor(org.bukkit.inventory.ItemStack item);
}
