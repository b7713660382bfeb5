// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.inventory;

/** What an inventory belongs to; menus have none. */
public interface InventoryHolder {
}
