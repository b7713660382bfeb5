/*
 * Keeps each player's favourite skin names in favorites.yml as a list under players.<uuid>,
 * holding the parsed YAML in memory. Adding a favourite first confirms the skin exists through
 * SkinManager on a background task, then edits, saves and reloads the file under the object's
 * lock, which removeFavorite also holds. Other methods read the in-memory lists to pick a random
 * favourite, report membership, or warm the skin cache by asking SkinManager to fetch every stored
 * name.
 */
package com.tortalia.skinmorph.manager;

import com.tortalia.skinmorph.SkinData;
import com.tortalia.skinmorph.SkinMorph;
import com.tortalia.skinmorph.util.FormatUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"DuplicatedCode", "ResultOfMethodCallIgnored"})
public class FavoritesManager {

    private final SkinMorph plugin;
    private final SkinManager skinManager;
    private final CacheManager cacheManager;
    private final LanguageManager langManager;
    private File file;
    private FileConfiguration config;

    public FavoritesManager(SkinMorph plugin, SkinManager skinManager, CacheManager cacheManager, LanguageManager languageManager) {
        this.plugin = plugin;
        this.skinManager = skinManager;
        this.cacheManager = cacheManager;
        this.langManager = languageManager;
        loadFile();
    }

    // Copies the bundled favorites.yml into the data folder the first time, so loadConfiguration
    // has a file to read.
    private void loadFile() {
        file = new File(plugin.getDataFolder(), "favorites.yml");
        if(!file.exists()) plugin.saveResource("favorites.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void saveFile() {
        try {
            config.save(file);
        } catch(IOException e) {
            plugin.getLogger().severe("Could not save favorites.yml! -> " + e.getMessage());
        }
    }

    // Concatenates every player's list without removing duplicates; two players who both saved
    // steve yield steve twice.
    public List<String> getAllFavorites() {
        List<String> allFavorites = new ArrayList<>();
        ConfigurationSection playerSection = config.getConfigurationSection("players");
        if(playerSection != null) {
            for(String uuid : playerSection.getKeys(false)) {
                List<String> playerFavorites = config.getStringList("players." + uuid);
                allFavorites.addAll(playerFavorites);
            }
        }
        return allFavorites;
    }

    public List<String> getFavorites(@NotNull Player player) {
        String uuid = player.getUniqueId().toString();
        return config.getStringList("players." + uuid);
    }

    public void addFavorite(@NotNull Player player, @NotNull String skinName, boolean playerFeedback) {
        String uuid = player.getUniqueId().toString();
        // Normalized before the hop to the background thread, so the lookup, the stored entry and
        // every message all use the same form.
        String normalizedSkinName = FormatUtil.normalize(skinName);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
           try {
               // Blocking on get() happens inside the async task, so the main thread does not wait
               // for the lookup; the 3 is passed to getSkinAsync as it stands.
               CompletableFuture<SkinData> skin = skinManager.getSkinAsync(normalizedSkinName, 3);
               if(skin.get() == null) {
                   if(plugin.PLAYER_FEEDBACK && playerFeedback) player.sendMessage(langManager.translate("messages.invalid-profile", Map.of("ph1", normalizedSkinName)));
                   return;
               }
               // The list is read after the lookup and changed under the lock that removeFavorite
               // takes too, so a change made meanwhile is not lost.
               synchronized(this) {
                   List<String> favorites = getFavorites(player);
                   if(!favorites.contains(normalizedSkinName)) {
                       favorites.add(normalizedSkinName);
                       config.set("players." + uuid, favorites);
                       saveFile();
                       // Re-reads the file just written, so the in-memory config matches what is
                       // on disk.
                       reloadFavorites();
                       if(plugin.PLAYER_FEEDBACK && playerFeedback && player.isOnline()) player.sendMessage(langManager.translate("messages.added-to-favorites", Map.of("ph1", normalizedSkinName)));
                       return;
                   }
               }

               if(plugin.PLAYER_FEEDBACK && playerFeedback && player.isOnline()) player.sendMessage(langManager.translate("messages.already-in-favorites", Map.of("ph1", normalizedSkinName)));
           } catch(Exception e) {
               if(plugin.DEBUG) plugin.getLogger().warning("Failed to save favorite '" + normalizedSkinName + "' -> " + e.getMessage());
               if(plugin.PLAYER_FEEDBACK && playerFeedback && player.isOnline()) player.sendMessage(langManager.translate("messages.invalid-profile", Map.of("ph1", normalizedSkinName)));
           }
        });
    }

    public synchronized void removeFavorite(@NotNull Player player, @NotNull String skinName, boolean playerFeedback) {
        String uuid = player.getUniqueId().toString();
        List<String> favorites = getFavorites(player);
        String normalizedSkinName = FormatUtil.normalize(skinName);

        // Unlike addFavorite, removal does no skin lookup and runs on the caller's thread.
        if(favorites.contains(normalizedSkinName)) {
            favorites.remove(normalizedSkinName);
            config.set("players." + uuid, favorites);
            saveFile();
            reloadFavorites();
            if(plugin.PLAYER_FEEDBACK && playerFeedback && player.isOnline()) player.sendMessage(langManager.translate("messages.removed-from-favorites", Map.of("ph1", normalizedSkinName)));
            return;
        }
        if(plugin.PLAYER_FEEDBACK && playerFeedback && player.isOnline()) player.sendMessage(langManager.translate("messages.not-in-favorites", Map.of("ph1", normalizedSkinName)));
    }

    public String getRandomFavorite(@NotNull Player player) {
        List<String> favorites = getFavorites(player);
        // Fewer than two favourites returns an empty string, so the loop below has at least one
        // name besides the skin the player may be wearing.
        if(favorites == null || favorites.size() < 2) return "";
        List<String> loadedFavorites = new ArrayList<>();

        for(String favorite : favorites) {
            // Names not yet cached start a fetch that is not waited for and are kept in the list
            // anyway, so every favourite stays eligible.
            if(cacheManager.hasSkin(favorite)) {
                loadedFavorites.add(favorite);
            } else {
                skinManager.getSkinAsync(favorite, 3);
                loadedFavorites.add(favorite);
            }
        }

        if(loadedFavorites.size() < 2) return "";

        String chosenFavorite;

        // Draws again while the pick is the skin the player already wears; with [alex, steve] and
        // the player wearing steve, only alex ends the loop.
        do {
            chosenFavorite = loadedFavorites.get(ThreadLocalRandom.current().nextInt(loadedFavorites.size()));
        } while(skinManager.isWearingSkin(player, chosenFavorite));
        return chosenFavorite;
    }

    public void preloadAllFavorites() {
        plugin.getLogger().info("Loading " + getAllFavorites().size() + " favorite(s)...");
        // Each name starts an async fetch with 5 passed to getSkinAsync; nothing waits for the
        // results.
        for(String skinName : getAllFavorites()) {
            skinManager.getSkinAsync(skinName, 5);
        }
    }

    public void preloadFavorites(@NotNull Player player) {
        plugin.getLogger().info("Loading " + getFavorites(player).size() + " favorite(s) for " + player.getName());
        for(String skinName : getFavorites(player)) {
            skinManager.getSkinAsync(skinName, 5);
        }
    }

    // Replaces the in-memory config with a fresh parse of the file, dropping any set() calls that
    // were not saved.
    public void reloadFavorites() {
        config = YamlConfiguration.loadConfiguration(file);
    }


    public boolean isFavorite(@NotNull Player player, @NotNull String skinName) {
        return getFavorites(player).contains(skinName.toLowerCase());
    }

}
