/*
 * Prepares each player's skin state when they join and clears part of it when they leave. On join,
 * the player is registered with the selected-skins store, a lookup of their own name's skin is
 * started, and their favorites are preloaded. Then either their stored selection or their own name
 * is applied as the current skin, depending on plugin.SESSION_AGNOSTIC_SKINS. On quit, the menu
 * goes back to the main view on page 1, and the player's UUID is removed from the static
 * SkinManager.currentSkins map.
 */
package com.tortalia.skinmorph.event;

import com.tortalia.skinmorph.SkinMorph;
import com.tortalia.skinmorph.manager.FavoritesManager;
import com.tortalia.skinmorph.manager.LanguageManager;
import com.tortalia.skinmorph.manager.SelectedSkinsManager;
import com.tortalia.skinmorph.manager.SkinManager;
import com.tortalia.skinmorph.type.SkinMorphMenuType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SkinMorphListener implements Listener {
    private final SkinMorph plugin;
    private final FavoritesManager favoritesManager;
    private final SkinManager skinManager;
    private final SelectedSkinsManager selectedSkinsManager;
    private final LanguageManager langManager;

    public SkinMorphListener(SkinMorph plugin, FavoritesManager favoritesManager, SkinManager skinManager, SelectedSkinsManager selectedSkinsManager, LanguageManager languageManager) {
        this.plugin = plugin;
        this.favoritesManager = favoritesManager;
        this.skinManager = skinManager;
        this.selectedSkinsManager = selectedSkinsManager;
        this.langManager = languageManager;
    }
    /**
     * LOWEST priority lets this handler run before other join handlers.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // addPlayer is called before getSelectedSkin below reads this player's selection.
        selectedSkinsManager.addPlayer(player);
        // The returned future is ignored here; the call only starts the lookup, with the same
        // second argument 3 that SkinMorphItems passes.
        skinManager.getSkinAsync(player.getName(), 3);
        favoritesManager.preloadFavorites(player);
        // When the flag is set, the stored selection is reapplied with false as the third
        // argument; otherwise setCurrentSkin records the player's own name.
        if (plugin.SESSION_AGNOSTIC_SKINS) {
            skinManager.setSkinFromName(player, selectedSkinsManager.getSelectedSkin(player), false);
        } else {
            skinManager.setCurrentSkin(player, player.getName());
        }
    }
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Menu type and page are reset to MAIN and 1 rather than removed, while the current skin
        // entry is dropped entirely.
        plugin.menu.setCurrentMenuType(player, SkinMorphMenuType.MAIN);
        plugin.menu.setCurrentPage(player, 1);
        SkinManager.currentSkins.remove(player.getUniqueId());
    }
}
