/*
 * Builds the inventory icons for the skin menus as ItemStacks: textured player heads, a book,
 * glass panes and a barrier, with names and lore taken from the language manager by key. Most
 * heads get their texture from a fixed base64 string, set as the "textures" property of a fresh
 * random-UUID profile. favoriteSkinHead instead fetches skin data by name, from the cache or an
 * asynchronous lookup, builds its head on the main thread and returns a future. Every method is
 * static and reads the plugin through one field that is set from SkinMorph.instance when the class
 * initializes.
 */
package com.tortalia.skinmorph.item;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.tortalia.skinmorph.SkinData;
import com.tortalia.skinmorph.SkinMorph;
import com.tortalia.skinmorph.util.FormatUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class SkinMorphItems {
    private SkinMorphItems() {
    }
    /**
     * Read once at class initialization; if SkinMorph.instance is still null then, every method
     * that touches plugin throws NullPointerException.
     */
    private static final SkinMorph plugin = SkinMorph.instance;
    /**
     * Each value is used unchanged as a "textures" property: this one for previous, next and back,
     * and the settings value also for clearCache and removeSkinFromCache.
     */
    private static final String PAGE_SWITCH_BASE64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDA4OWQwZTBjODhlNTI1MDAzOGU2NTlmNTA4ZWJkYTViNjVhNWJlMGJmYzQxMDNkMGUxMmZhYmE0MDE4ZDVjYiJ9fX0=";
    private static final String RANDOM_SKIN_BASE64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDM0ZTA2M2NhZmI0NjdhNWM4ZGU0M2VjNzg2MTkzOTlmMzY5ZjRhNTI0MzRkYTgwMTdhOTgzY2RkOTI1MTZhMCJ9fX0=";
    private static final String RESET_SKIN_BASE64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2U1YWQxMzU2N2EzY2E5NjgyYzUxMzliNzJlZjhiNTY0NTUxZjRmNGNjYzE4NGE5NDYwZDVkNTVkNzIwZmU2NiJ9fX0=";
    private static final String SETTINGS_BASE64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWQyNzM3YThkMTlhYjA3OWNlZjdhODI0ZjE0OTcxNTVkYWE5MjVlOGMxYzZiN2E2Yzc1NjVlOGJlMzAzOWZhMCJ9fX0=";
    /**
     * A cache hit becomes an already completed future; otherwise getSkinAsync(name, 3) supplies
     * the data. thenCompose returns a second future that completes only inside the scheduled task,
     * so the item is ready no sooner than the next server tick.
     */
    public static CompletableFuture<ItemStack> favoriteSkinHead(String name) {
        SkinData cached = plugin.cacheManager.getSkin(name);
        
        CompletableFuture<SkinData> future = cached != null 
            ? CompletableFuture.completedFuture(cached)
            : plugin.skinManager.getSkinAsync(name, 3);
            
        return future.thenCompose(skinData -> {
            // Completed only from inside the scheduled task, never on this thread, so the composed
            // future waits for the main-thread work.
            CompletableFuture<ItemStack> itemFuture = new CompletableFuture<>();
            
            // Item meta is built on the main server thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                try {
                    ItemStack item = new ItemStack(Material.PLAYER_HEAD);
                    SkullMeta meta = (SkullMeta) item.getItemMeta();
                    // The profile pairs the favorite's name with a random UUID, not the real
                    // account id; any texture comes solely from skinData.
                    PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID(), name);
                    
                    // A null skinData leaves the profile without a texture, but the head still
                    // gets its name and lore.
                    if (skinData != null) profile.setProperty(skinData.getTextureProperty());

                    meta.setPlayerProfile(profile);
                    // ph1 gets FormatUtil.normalize(name) for display, while the profile keeps the
                    // raw name.
                    meta.displayName(plugin.langManager.translate("menu.favorite-name", Map.of("ph1", FormatUtil.normalize(name))));
                    List<Component> lore = List.of(
                        plugin.langManager.translate("menu.apply-skin"),
                        plugin.langManager.translate("menu.remove-skin")
                    );
                    meta.lore(lore);
                    item.setItemMeta(meta);
                    
                    itemFuture.complete(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    ItemStack fallbackItem = new ItemStack(Material.PLAYER_HEAD);
                    ItemMeta meta = fallbackItem.getItemMeta();
                    meta.displayName(plugin.langManager.translate("menu.failed-to-load"));

                    fallbackItem.setItemMeta(meta);
                    
                    itemFuture.complete(fallbackItem);
                }
            });
            
            return itemFuture;
        });
    }
    /**
     * Uses the player's own UUID and name for the profile and sets no texture here, unlike the
     * other heads.
     */
    public static ItemStack changeSkin(Player player) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        String currentSkin = plugin.skinManager.getCurrentSkin(player);
        PlayerProfile profile = Bukkit.createProfile(player.getUniqueId(), player.getName());
        meta.setPlayerProfile(profile);
        meta.displayName(plugin.langManager.translate("menu.change-skin"));
        // The comparison ignores case: for player Alex, a current skin of "alex" picks
        // menu.current-skin-default, while "Steve" picks menu.current-skin with ph1 "steve".
        // getCurrentSkin must not return null here, or equalsIgnoreCase throws.
        List<Component> lore = List.of(
            currentSkin.equalsIgnoreCase(player.getName()) 
                ? plugin.langManager.translate("menu.current-skin-default", Map.of("ph1", currentSkin.toLowerCase()))
                : plugin.langManager.translate("menu.current-skin", Map.of("ph1", currentSkin.toLowerCase())),
            plugin.langManager.translate("menu.for-yourself"),
            plugin.langManager.translate("menu.for-another-player")
        );
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Same head pattern as headFromBase64, plus a description line and the for-yourself and
     * for-another-player lines shared with changeSkin and resetSkin.
     */
    public static ItemStack randomSkin() {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
        profile.setProperty(new ProfileProperty("textures", RANDOM_SKIN_BASE64));
        meta.setPlayerProfile(profile);
        meta.displayName(plugin.langManager.translate("menu.random-skin"));
        List<Component> lore = List.of(
            plugin.langManager.translate("menu.random-skin-description"),
            plugin.langManager.translate("menu.for-yourself"),
            plugin.langManager.translate("menu.for-another-player")
        );
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack resetSkin() {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
        profile.setProperty(new ProfileProperty("textures", RESET_SKIN_BASE64));
        meta.setPlayerProfile(profile);
        meta.displayName(plugin.langManager.translate("menu.reset-skin"));
        List<Component> lore = List.of(
            plugin.langManager.translate("menu.for-yourself"),
            plugin.langManager.translate("menu.for-another-player")
        );
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A book rather than a head, so no profile or texture is involved.
     */
    public static ItemStack manageFavorites() {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.langManager.translate("menu.manage-favorites"));
        List<Component> lore = List.of(
            plugin.langManager.translate("menu.add-favorite"),
            plugin.langManager.translate("menu.remove-favorite")
        );
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * No lore, since headFromBase64 sets only the texture and the name.
     */
    public static ItemStack settings() {
        return headFromBase64(plugin.langManager.translate("menu.settings"), SETTINGS_BASE64);
    }

    /**
     * Built inline with the settings texture because it needs a lore line, which headFromBase64
     * does not add.
     */
    public static ItemStack clearCache() {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
        profile.setProperty(new ProfileProperty("textures", SETTINGS_BASE64));
        meta.setPlayerProfile(profile);
        meta.displayName(plugin.langManager.translate("menu.clear-cache"));
        List<Component> lore = List.of(plugin.langManager.translate("menu.clear-cache-description"));
        meta.lore(lore);
        
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack removeSkinFromCache() {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
        profile.setProperty(new ProfileProperty("textures", SETTINGS_BASE64));
        meta.setPlayerProfile(profile);
        meta.displayName(plugin.langManager.translate("menu.remove-skin-from-cache"));
        List<Component> lore = List.of(plugin.langManager.translate("menu.remove-skin-from-cache-description"));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * previousPage, nextPage and back share one texture and differ only in their translated name.
     */
    public static ItemStack previousPage() {
        return headFromBase64(plugin.langManager.translate("menu.previous-page"), PAGE_SWITCH_BASE64);
    }

    public static ItemStack nextPage() {
        return headFromBase64(plugin.langManager.translate("menu.next-page"), PAGE_SWITCH_BASE64);
    }

    public static ItemStack back() {
        return headFromBase64(plugin.langManager.translate("menu.back"), PAGE_SWITCH_BASE64);
    }

    /**
     * A one-space name replaces the material name in the tooltip, so filler panes show nothing
     * readable.
     */
    public static ItemStack backgroundGray() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(" "));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack backgroundBlack() {
        ItemStack item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(" "));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A barrier with only a translated name and no lore.
     */
    public static ItemStack close() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.langManager.translate("menu.close"));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Wraps the text as a literal Component with no translation; the menu builders above pass
     * already translated Components to the other overload.
     */
    public static ItemStack headFromBase64(String displayName, String base64) { return headFromBase64(Component.text(displayName), base64); }
    /**
     * A new random UUID per call gives each head its own profile, and the base64 value goes in as
     * an unsigned "textures" property.
     */
    public static ItemStack headFromBase64(Component displayName, String base64) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
        profile.setProperty(new ProfileProperty("textures", base64));
        meta.setPlayerProfile(profile);
        meta.displayName(displayName);
        item.setItemMeta(meta);
        return item;
    }
}
