/*
 * Plugin entry point: on enable it reads settings from the config, builds the managers in
 * dependency order, preloads selected skins and favorites, and registers the /skin command, its
 * tab completer and three listeners. Any exception during that setup logs a warning and disables
 * the plugin. The managers and config values are public fields on the static instance, and the
 * command classes below read the menu and cache manager through the plugin object.
 */
package com.tortalia.skinmorph;

import com.tortalia.skinmorph.command.SkinCommand;
import com.tortalia.skinmorph.command.SkinCommandTabCompleter;
import com.tortalia.skinmorph.event.SkinMorphListener;
import com.tortalia.skinmorph.manager.CacheManager;
import com.tortalia.skinmorph.manager.FavoritesManager;
import com.tortalia.skinmorph.manager.InputManager;
import com.tortalia.skinmorph.manager.LanguageManager;
import com.tortalia.skinmorph.manager.SelectedSkinsManager;
import com.tortalia.skinmorph.manager.SkinManager;
import com.tortalia.skinmorph.menu.SkinMorphMenu;

import java.nio.file.Paths;

import org.bukkit.plugin.java.JavaPlugin;

public final class SkinMorph extends JavaPlugin {
    /**
     * Assigned at the very start of init, before any manager is constructed.
     */
    public static SkinMorph instance;
    public SkinManager skinManager;
    public FavoritesManager favoritesManager;
    public SelectedSkinsManager selectedSkinsManager;
    public SkinMorphMenu menu;
    public CacheManager cacheManager;
    public InputManager inputManager;
    public LanguageManager langManager;
    /**
     * Config values filled in by init; if init fails before reaching them they keep the Java
     * defaults false, 0 or null.
     */
    public boolean PLAYER_FEEDBACK;
    public boolean DEBUG;
    public boolean SESSION_AGNOSTIC_SKINS;
    public boolean PERSISTENT_CACHE;
    public int RETRY_DELAY;
    public long CACHE_EXPIRY;
    public String LANGUAGE;

    @Override
    public void onEnable() {
        try {
            // Start loading data
            init();
        } catch (Exception e) {
            getLogger().warning("Something went wrong: " + e.getMessage());
            // Disabling from inside onEnable runs onDisable, which is why that method guards
            // against a null cacheManager.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getLogger().info("SkinMorph was enabled!");
    }

    @Override
    public void onDisable() {
        // Remove old skins from cache. There is no cache manager when enabling failed before it.
        if (cacheManager != null) cacheManager.cleanupCache(false);
        getLogger().info("SkinMorph was disabled, goodbye!");
    }

    private void init() {
        instance = this;

        // Load config data
        saveDefaultConfig();
        // The language is read and the LanguageManager built first because most managers, the
        // menu, the command and the listener take it as a constructor argument.
        LANGUAGE = getConfig().getString("language", "en");
        langManager = new LanguageManager(this, LANGUAGE);
        PLAYER_FEEDBACK = getConfig().getBoolean("player-feedback", true);
        DEBUG = getConfig().getBoolean("debug", false);
        SESSION_AGNOSTIC_SKINS = getConfig().getBoolean("session-agnostic-skins", true);
        PERSISTENT_CACHE = getConfig().getBoolean("persistent-cache", true);
        RETRY_DELAY = getConfig().getInt("retry-delay", 2000);
        // The default of 86,400,000 ms is 24 × 60 × 60 × 1000.
        CACHE_EXPIRY = getConfig().getLong("cache-expiry-ms", 86_400_000L); // One day

        // Load cache manager
        cacheManager = new CacheManager(Paths.get(getDataPath() + "/cache.json"));

        // Load managers
        skinManager = new SkinManager(langManager);
        // Created after skinManager because it receives it, and before the preload below, which
        // runs through this object.
        selectedSkinsManager = new SelectedSkinsManager(this, skinManager);

        // Load skins
        selectedSkinsManager.preloadSelectedSkins();

        // Load managers
        favoritesManager = new FavoritesManager(this, skinManager, cacheManager, langManager);
        // Favorites are preloaded before the command and listeners are registered, so no /skin
        // call or event can reach the favorites manager ahead of the preload.
        favoritesManager.preloadAllFavorites();
        inputManager = new InputManager(this);
        menu = new SkinMorphMenu(this, favoritesManager, skinManager, langManager);

        // Register commands and listeners
        getCommand("skin").setExecutor(new SkinCommand(this, favoritesManager, skinManager, langManager));
        getCommand("skin").setTabCompleter(new SkinCommandTabCompleter(this, favoritesManager, skinManager));
        getServer().getPluginManager().registerEvents(new SkinMorphListener(this, favoritesManager, skinManager, selectedSkinsManager, langManager), this);
        // The menu and input manager are registered as listeners and are also kept in fields, so
        // the same instances the command uses receive the events.
        getServer().getPluginManager().registerEvents(menu, this);
        getServer().getPluginManager().registerEvents(inputManager, this);
    }
}
