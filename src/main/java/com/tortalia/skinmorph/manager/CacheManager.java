/*
 * Holds fetched skin data in memory, keyed by lowercased username, and mirrors it to a JSON file.
 * The constructor loads the file and starts a repeating background task that drops expired
 * entries. Every change then schedules a full rewrite of the file on a background thread, and
 * saveCache is synchronized so those rewrites run one at a time. Lookups treat expired entries as
 * missing even before cleanup removes them.
 */
package com.tortalia.skinmorph.manager;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.tortalia.skinmorph.SkinData;
import com.tortalia.skinmorph.SkinMorph;
import com.tortalia.skinmorph.util.FormatUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class CacheManager {

    /**
     * Read from the static plugin instance when the object is created, so that instance must
     * already be set by then.
     */
    private final SkinMorph plugin = SkinMorph.instance;
    private final Path cacheFile;
    /**
     * Concurrent because the main thread, the cleanup timer and the save tasks all touch it; every
     * method here lowercases names before using them as keys.
     */
    private final Map<String, SkinData> cache = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Copied once from the plugin in init, so a later change to the plugin value does not reach
     * this object.
     */
    private long expiryMs;

    public CacheManager(Path cacheFile) {
        this.cacheFile = cacheFile;
        init();
    }

    private void init() {
        expiryMs = plugin.CACHE_EXPIRY;
        loadCache();

        // Delay and period are both 12000 ticks, about ten minutes at Bukkit's nominal 20 ticks
        // per second.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            cleanupCache(true);
        }, 12000L, 12000L);
    }

    private void loadCache() {
        if(!Files.exists(cacheFile)) return;

        try(Reader reader = Files.newBufferedReader(cacheFile)) {
            Type type = new TypeToken<Map<String, SkinData>>(){}.getType();
            Map<String, SkinData> loaded = gson.fromJson(reader, type);
            // Gson returns null for an empty file, which leaves the cache empty; loaded entries
            // are merged over whatever the map already holds.
            if(loaded != null) cache.putAll(loaded);
        } catch(IOException | JsonParseException e) {
            plugin.getLogger().warning("Failed to load cache into memory: " + e.getMessage());
        }
    }

    /**
     * Synchronized, so saves from several background tasks never write the file at once.
     */
    public synchronized void saveCache() {
        // Rewrites the whole file from the live map each time; iterating a ConcurrentHashMap while
        // other threads change it does not throw, so the written snapshot may mix old and new
        // entries.
        try(Writer writer = Files.newBufferedWriter(cacheFile)) {
            gson.toJson(cache, writer);
        } catch(IOException e) {
            plugin.getLogger().warning("Failed to save cache to cache.json: " + e.getMessage());
        }
    }

    public SkinData getSkin(String skinName) {
        SkinData skinData = cache.get(skinName.toLowerCase());
        if(skinData == null) return null;
        // An expired entry stays in the map here; only cleanupCache removes it.
        if(skinData.isExpired(expiryMs)) {
            if(plugin.DEBUG) plugin.getLogger().info("SkinData expired for '" + skinName.toLowerCase() + "', returning null");
            return null;
        }
        return skinData;
    }

    public boolean addSkin(SkinData skinData) {
        boolean cached = cache.containsKey(skinData.getUsername().toLowerCase());
        cache.put(skinData.getUsername().toLowerCase(), skinData);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::saveCache);
        // True only when the name was not cached before, so replacing an existing entry returns
        // false.
        return !cached;
    }

    public boolean removeSkin(String skinName) {
        boolean cached = cache.containsKey(skinName.toLowerCase());
        cache.remove(skinName.toLowerCase());
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::saveCache);
        return cached;
    }

    public void cleanupCache(boolean async) {
        if(plugin.DEBUG) plugin.getLogger().info("Performing automatic cache cleanup " + (async ? "(async)" : "(sync)") + "!");
        cache.entrySet().removeIf(entry -> entry.getValue().isExpired(expiryMs));
        // Bukkit refuses to schedule tasks for a disabled plugin, so during shutdown, or when a
        // sync run is asked for, the file is written on the calling thread instead.
        if(async && plugin.isEnabled()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, this::saveCache);
        } else {
            saveCache();
        }
    }

    public void clearCache() {
        cache.clear();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::saveCache);
    }

    public int getTotalSkinsCachedAmount() {
        return cache.size();
    }

    public String getCacheSize() {
        // A missing file reports 0 B rather than an error.
        if(!Files.exists(cacheFile)) return "0 B";
        try {
            long bytes = Files.size(cacheFile);
            return FormatUtil.humanReadableByteCount(bytes);
        } catch(IOException e) {
            if(plugin.DEBUG) plugin.getLogger().warning("Failed to get cache size -> " + e.getMessage());
            return "Unknown";
        }
    }

    public boolean hasSkin(String skinName) {
        return cache.containsKey(skinName.toLowerCase());
    }

}
