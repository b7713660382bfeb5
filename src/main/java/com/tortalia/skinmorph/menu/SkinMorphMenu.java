/*
 * Builds and drives a chest-style skin menu. open lays out a 45-slot main page: action buttons go
 * in the top row, up to 27 favourite skin heads in the middle three rows, and paging controls in
 * the bottom row. openSettings builds an 18-slot settings page. Every inventory created is
 * recorded, so the click, drag and close listeners can tell these windows from any other. Clicks
 * are routed by comparing the clicked item's plain display name with translated labels, and
 * per-player menu type and page, keyed by UUID, carry state from one open call to the next click.
 */
package com.tortalia.skinmorph.menu;

import com.tortalia.skinmorph.SkinMorph;
import com.tortalia.skinmorph.item.SkinMorphItems;
import com.tortalia.skinmorph.manager.FavoritesManager;
import com.tortalia.skinmorph.manager.LanguageManager;
import com.tortalia.skinmorph.manager.SkinManager;
import com.tortalia.skinmorph.type.SkinMorphInputType;
import com.tortalia.skinmorph.type.SkinMorphMenuType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class SkinMorphMenu implements Listener {

    private final SkinMorph plugin;
    private final FavoritesManager favoritesManager;
    private final SkinManager skinManager;
    private final LanguageManager langManager;

    /**
     * Matches the 27 slots from 9 to 35 that hold heads; both the index range in open and
     * totalPages divide by it.
     */
    private final int FAVORITES_PER_PAGE = 27;

    /**
     * Inventories created here and not yet closed; a click or drag is cancelled only when it
     * involves one of them.
     */
    private final Set<Inventory> menuInventories = new HashSet<>();
    /**
     * Last menu opened per player; it picks the top-row background colour and decides whether a
     * click in slots 9 to 35 means a favourite.
     */
    private final Map<UUID, SkinMorphMenuType> currentMenuTypes = new HashMap<>();
    /**
     * Page last shown per player, stored only after open has clamped it, and read back by the
     * paging, back and remove-favourite actions.
     */
    private final Map<UUID, Integer> currentPages = new HashMap<>();

    public SkinMorphMenu(SkinMorph plugin, FavoritesManager favoritesManager, SkinManager skinManager, LanguageManager languageManager) {
        this.plugin = plugin;
        this.favoritesManager = favoritesManager;
        this.skinManager = skinManager;
        this.langManager = languageManager;
    }

    /**
     * Rebuilds the main menu from scratch on each call, so paging, back and removing a favourite
     * all reuse it. A page out of range is clamped: page 5 with 30 favourites becomes 2, since 30
     * favourites make two pages.
     */
    public void open(@NotNull Player player, int page) {
        int totalPages = totalPages(player);
        page = Math.clamp(page, 1, totalPages);

        setCurrentMenuType(player, SkinMorphMenuType.MAIN);
        setCurrentPage(player, page);
        // A null favourites list is treated as empty, so the page shows no heads and no random
        // button.
        List<String> favorites = Optional.ofNullable(favoritesManager.getFavorites(player)).orElse(Collections.emptyList());
        Inventory menu = Bukkit.createInventory(null, 45, langManager.translate("menu.title-main", Map.of("ph1", String.valueOf(page), "ph2", String.valueOf(totalPages))));
        menuInventories.add(menu);

        // Page 2 with 30 favourites gives start 27 and end min(54, 30) = 30, so indices 27 to 29
        // land in slots 9 to 11.
        int startIndex = (getCurrentPage(player) - 1) * FAVORITES_PER_PAGE;
        int endIndex = Math.min(startIndex + FAVORITES_PER_PAGE, favorites.size());

        // Random needs at least two favourites to choose between. Reset appears only while the
        // current skin name differs, ignoring case, from the player's own name.
        boolean hasRandomSkinItem = favorites.size() > 1;
        boolean hasResetSkinItem = !player.getName().equalsIgnoreCase(skinManager.getCurrentSkin(player));

        if (hasRandomSkinItem) menu.setItem(0, SkinMorphItems.randomSkin());
        if (hasResetSkinItem) menu.setItem(2, SkinMorphItems.resetSkin());
        menu.setItem(4, SkinMorphItems.changeSkin(player));
        menu.setItem(6, SkinMorphItems.manageFavorites());
        menu.setItem(8, SkinMorphItems.settings());

        // A next page exists only when this page ended before the list did; with exactly 27
        // favourites the end equals the size, so page 1 gets no next button.
        boolean hasNextPage = endIndex < favorites.size();
        boolean hasPreviousPage = getCurrentPage(player) > 1;

        if (hasPreviousPage) menu.setItem(36, SkinMorphItems.previousPage());
        if (hasNextPage) menu.setItem(44, SkinMorphItems.nextPage());
        menu.setItem(40, SkinMorphItems.close());

        // Heads are loaded asynchronously and placed back on the main thread
        for (int i = startIndex; i < endIndex; i++) {
            int slot = (i - startIndex) + 9;
            SkinMorphItems.favoriteSkinHead(favorites.get(i)).thenAccept(item -> Bukkit.getScheduler().runTask(plugin, () -> {
                menu.setItem(slot, item);
            }));
        }
        // This runs before any head arrives, but it only fills the top and bottom rows, so the
        // middle slots stay free for the async heads.
        fillBackground(getCurrentMenuType(player), menu);
        player.openInventory(menu);
    }

    /**
     * Settings shares menuInventories and the click handler with the main menu; switching the type
     * makes the top row grey and stops slots 9 to 17 from being read as favourites.
     */
    public void openSettings(@NotNull Player player) {
        setCurrentMenuType(player, SkinMorphMenuType.SETTINGS);

        // Two rows of 9, so fillBackground treats every empty slot here as a border slot.
        Inventory menu = Bukkit.createInventory(null, 18, langManager.translate("menu.title-settings"));
        menuInventories.add(menu);
        menu.setItem(3, SkinMorphItems.clearCache());
        menu.setItem(5, SkinMorphItems.removeSkinFromCache());
        menu.setItem(9, SkinMorphItems.back());
        menu.setItem(13, SkinMorphItems.close());
        fillBackground(getCurrentMenuType(player), menu);
        player.openInventory(menu);
    }

    /**
     * Each label check below is a separate if, so one click runs every action whose translated
     * label appears in the item's name, not just the first match.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // While a menu is open, a shift-click in the player's own inventory would move an item
        // into it, and a double-click would collect its items onto the cursor.
        if (menuInventories.contains(event.getInventory()) && (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK)) {
            event.setCancelled(true);
        }

        // Other clicks in the player's own inventory are left alone. A click outside the window
        // gives a null inventory, which is never in the set.
        if (menuInventories.contains(event.getClickedInventory())) {
            // Cancelling keeps the item in the menu; clearing the cursor and resending the
            // inventory makes the client's view match the cancelled click.
            event.setCancelled(true);
            ItemStack clickedItem = event.getCurrentItem();
            // Empty slots and items without meta stay cancelled but trigger nothing.
            if (clickedItem == null || !clickedItem.hasItemMeta()) return;
            event.setCursor(null);
            player.updateInventory();
            // Items named by a single space give no click sound.
            if (!clickedItem.getItemMeta().getDisplayName().equalsIgnoreCase(" ")) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.25f, 1f);
            }

            Component itemNameComponent = clickedItem.getItemMeta().displayName();
            if (itemNameComponent == null) return;
            // Matching uses plain text, so colours and formatting in the translations don't
            // matter; contains also matches when the name has extra text around the label.
            String itemName = PlainTextComponentSerializer.plainText().serialize(itemNameComponent);

            // For these buttons, a left click acts on the clicking player and a right click asks
            // the input manager to wait for a target.
            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.change-skin")))) {
                if (event.isLeftClick()) {
                    plugin.inputManager.awaitInput(player, SkinMorphInputType.CHANGE_SKIN_SELF);
                }
                else if (event.isRightClick()) {
                    plugin.inputManager.awaitInput(player, SkinMorphInputType.CHANGE_SKIN_OTHER);
                }
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.manage-favorites")))) {
                if (event.isLeftClick()) {
                    plugin.inputManager.awaitInput(player, SkinMorphInputType.ADD_FAVORITE);
                }
                else if (event.isRightClick()) {
                    plugin.inputManager.awaitInput(player, SkinMorphInputType.REMOVE_FAVORITE);
                }
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.reset-skin")))) {
                if (event.isLeftClick()) {
                    // Resets at once and leaves the menu open, unlike the left clicks on random
                    // and on a favourite head, which close it.
                    skinManager.resetSkin(player, true);
                }
                else if (event.isRightClick()) {
                    plugin.inputManager.awaitInput(player, SkinMorphInputType.RESET_SKIN_OTHER);
                }
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.random-skin")))) {
                if (event.isLeftClick()) {
                    skinManager.applyRandomSkin(player, true);
                    player.closeInventory();
                }
                else if (event.isRightClick()) {
                    plugin.inputManager.awaitInput(player, SkinMorphInputType.RANDOM_SKIN_OTHER);
                }
            }

            // Slots 9 to 35 are the main menu's head area. The type check matters because the
            // settings menu also has slots 9 to 17, with back at 9 and close at 13.
            if (event.getSlot() > 8 && event.getSlot() < 36) {
                if (getCurrentMenuType(player) == SkinMorphMenuType.MAIN) {
                    // The head's trimmed display name is passed on as the skin name.
                    String skinName = itemName.trim();
                    if (event.isLeftClick()) {
                        skinManager.setSkinFromName(player, skinName, true);
                        player.closeInventory();
                    }
                    else if (event.isRightClick()) {
                        favoritesManager.removeFavorite(player, skinName, true);
                        // After removal, the stored page is kept if it still exists, otherwise the
                        // one before it; for example, 28 favourites on page 2 drop to 27, which is
                        // one page, so page 1 opens.
                        open(player, getCurrentPage(player) <= totalPages(player) ? getCurrentPage(player) : getCurrentPage(player) - 1);
                    }
                }
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.previous-page")))) {
                if (getCurrentPage(player) > 1) {
                    // The stored page is changed before open reads it back; open clamps again, so
                    // a next-page click past the last page lands on the last page.
                    decreaseCurrentPage(player);
                    open(player, getCurrentPage(player));
                }
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.next-page")))) {
                if (getCurrentPage(player) > 0) {
                    increaseCurrentPage(player);
                    open(player, getCurrentPage(player));
                }
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.settings")))) {
                openSettings(player);
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.back")))) {
                // Returns to the main menu at the page stored when it was last shown.
                open(player, getCurrentPage(player));
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.clear-cache")))) {
                // The cache is cleared, the player is told, and the menu closes.
                plugin.cacheManager.clearCache();
                player.sendMessage(plugin.langManager.translate("messages.cache-cleared"));
                player.closeInventory();
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.remove-skin-from-cache")))) {
                plugin.inputManager.awaitInput(player, SkinMorphInputType.REMOVE_SKIN_FROM_CACHE);
            }

            if (itemName.contains(PlainTextComponentSerializer.plainText().serialize(langManager.translate("menu.close")))) {
                player.closeInventory();
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Only the inventory set shrinks; the per-player type and page maps keep their entries.
        menuInventories.remove(event.getInventory());
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // getInventory is the window's top inventory, so any drag is cancelled while a menu is
        // open, even one made only in the player's own slots.
        if (menuInventories.contains(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    public SkinMorphMenuType getCurrentMenuType(@NotNull Player player) {
        // Players who never opened a menu count as being on the main menu.
        return currentMenuTypes.getOrDefault(player.getUniqueId(), SkinMorphMenuType.MAIN);
    }

    public void setCurrentMenuType(@NotNull Player player, SkinMorphMenuType menuType) {
        currentMenuTypes.put(player.getUniqueId(), menuType);
    }

    public int getCurrentPage(@NotNull Player player) {
        // Defaults to page 1 before any page has been stored.
        return currentPages.getOrDefault(player.getUniqueId(), 1);
    }

    public void setCurrentPage(@NotNull Player player, int value) {
        currentPages.put(player.getUniqueId(), value);
    }

    public void increaseCurrentPage(@NotNull Player player) {
        // No bound is checked here; open clamps whatever page results.
        currentPages.put(player.getUniqueId(), getCurrentPage(player) + 1);
    }

    public void decreaseCurrentPage(@NotNull Player player) {
        currentPages.put(player.getUniqueId(), getCurrentPage(player) - 1);
    }

    public int totalPages(@NotNull Player player) {
        int favoritesSize = Optional.ofNullable(favoritesManager.getFavorites(player)).map(List::size).orElse(0);
        // Ceiling division with a floor of one page: 0 favourites give 1, 27 give 1, 28 give 2.
        return Math.max(1, (favoritesSize + FAVORITES_PER_PAGE - 1) / FAVORITES_PER_PAGE);
    }

    /**
     * Fills only empty slots in the first and last rows, so buttons and heads already placed are
     * never covered. For 45 slots that means 0 to 8 and 36 to 44; for 18 slots the two ranges
     * cover every slot.
     */
    private void fillBackground(SkinMorphMenuType menuType, @NotNull Inventory inventory) {
        int size = inventory.getSize();
        for (int i = 0; i < size; i++) {
            if (inventory.getItem(i) == null && (i < 9 || i > size - 10)) {
                switch (i) {
                    // Even top-row slots are the main menu's button positions. When a button there
                    // is absent, such as random with fewer than two favourites, the slot gets
                    // black filler instead of grey.
                    case 0, 2, 4, 6, 8:
                        if (menuType == SkinMorphMenuType.MAIN) {
                            inventory.setItem(i, SkinMorphItems.backgroundBlack());
                        } else {
                            inventory.setItem(i, SkinMorphItems.backgroundGray());
                        }
                        break;
                    default:
                        inventory.setItem(i, SkinMorphItems.backgroundGray());
                        break;
                }
            }
        }
    }
}
