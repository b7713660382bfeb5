package com.tortalia.skinmorph.manager;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortalia.skinmorph.SkinData;
import com.tortalia.skinmorph.SkinMorph;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Looks skins up through Mojang's profile and session API, with the cache in front, and puts them
 * on players.
 */
public class SkinManager {

    /**
     * The skin name each online player wears, by UUID. The quit listener drops the entry.
     */
    public static final Map<UUID, String> currentSkins = new ConcurrentHashMap<>();
    private final SkinMorph plugin = SkinMorph.instance;
    private final LanguageManager langManager;

    public SkinManager(LanguageManager languageManager) {
        this.langManager = languageManager;
    }

    public String getCurrentSkin(@NotNull Player player) {
        return currentSkins.getOrDefault(player.getUniqueId(), player.getName());
    }

    public void setCurrentSkin(@NotNull Player player, @NotNull String skinName) {
        currentSkins.put(player.getUniqueId(), skinName);
    }

    public boolean isWearingSkin(@NotNull Player player, @NotNull String skinName) {
        return skinName.equalsIgnoreCase(getCurrentSkin(player));
    }

    public CompletableFuture<SkinData> getSkinAsync(@NotNull String name, int retries) {
        return getSkinAsync(name, retries, false);
    }

    /**
     * The cached skin when there is one, unless forceUpdate. Otherwise it is fetched off the main
     * thread. The future completes with null when the name has no profile or every try failed.
     */
    private CompletableFuture<SkinData> getSkinAsync(@NotNull String name, int retries, boolean forceUpdate) {
        SkinData cached = forceUpdate ? null : plugin.cacheManager.getSkin(name);
        if(cached != null) return CompletableFuture.completedFuture(cached);
        return CompletableFuture.supplyAsync(() -> fetchSkin(name, retries), task -> Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
    }

    /**
     * The profile API gives the account's id, the session API its signed textures. A failed try
     * is repeated after RETRY_DELAY ms, at most retries times.
     */
    private SkinData fetchSkin(String name, int retries) {
        for(int attempt = 0; ; attempt++) {
            try {
                JsonObject profile = request(plugin.getConfig().getString("profile-api") + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8));
                if(profile == null) return null;
                JsonObject session = request(plugin.getConfig().getString("session-api") + "/" + profile.get("id").getAsString() + "?unsigned=false");
                if(session == null) return null;
                for(JsonElement element : session.getAsJsonArray("properties")) {
                    JsonObject property = element.getAsJsonObject();
                    if(!property.get("name").getAsString().equals("textures")) continue;
                    ProfileProperty textures = new ProfileProperty("textures", property.get("value").getAsString(), property.get("signature").getAsString());
                    SkinData skinData = new SkinData(profile.get("name").getAsString(), textures, System.currentTimeMillis());
                    plugin.cacheManager.addSkin(skinData);
                    return skinData;
                }
                return null;
            } catch(IOException e) {
                if(plugin.DEBUG) plugin.getLogger().warning("Lookup " + (attempt + 1) + " of '" + name + "' failed -> " + e.getMessage());
                if(attempt >= retries) return null;
                try {
                    Thread.sleep(plugin.RETRY_DELAY);
                } catch(InterruptedException interrupted) {
                    return null;
                }
            }
        }
    }

    /**
     * The JSON answer, or null when there is no such profile. A rate limit (429) or a server
     * error throws, so the lookup is tried again.
     */
    private JsonObject request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        int code = connection.getResponseCode();
        if(code == 429 || code >= 500) throw new IOException("HTTP " + code + " from " + url);
        if(code != 200) return null;
        try(Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public void setSkinFromName(@NotNull Player player, @NotNull String skinName, boolean feedback) {
        setSkinFromName(player, player, skinName, feedback, 3, false);
    }

    public void setSkinFromName(@NotNull Player player, @NotNull String skinName, boolean feedback, int retries, boolean forceUpdate) {
        setSkinFromName(player, player, skinName, feedback, retries, forceUpdate);
    }

    public void setSkinFromName(@NotNull CommandSender sender, @NotNull Player target, @NotNull String skinName, boolean feedback) {
        setSkinFromName(sender, target, skinName, feedback, 3, false);
    }

    /**
     * forceUpdate fetches the skin anew, past the cache.
     */
    public void setSkinFromName(@NotNull CommandSender sender, @NotNull Player target, @NotNull String skinName, boolean feedback, int retries, boolean forceUpdate) {
        applySkin(sender, target, skinName, feedback, retries, forceUpdate, "messages.skin-changed");
    }

    public void resetSkin(@NotNull Player player, boolean feedback) {
        resetSkin(player, player, feedback);
    }

    /**
     * Puts the skin of the target's own name back on.
     */
    public void resetSkin(@NotNull CommandSender sender, @NotNull Player target, boolean feedback) {
        applySkin(sender, target, target.getName(), feedback, 3, false, "messages.skin-reset");
    }

    public void applyRandomSkin(@NotNull Player player, boolean feedback) {
        applyRandomSkin(player, player, feedback);
    }

    /**
     * The pick comes from the sender's favorites when the sender is a player, else from the
     * target's.
     */
    public void applyRandomSkin(@NotNull CommandSender sender, @NotNull Player target, boolean feedback) {
        String randomSkin = plugin.favoritesManager.getRandomFavorite(sender instanceof Player player ? player : target);
        if(randomSkin.isEmpty()) {
            if(plugin.PLAYER_FEEDBACK && feedback) sender.sendMessage(langManager.translate("messages.not-enough-favorites"));
            return;
        }
        setSkinFromName(sender, target, randomSkin, feedback);
    }

    /**
     * The profile is changed on the main thread. The sender is told with messageKey, or with
     * messageKey-other when the target is someone else, who is then told with messageKey-by.
     */
    private void applySkin(CommandSender sender, Player target, String skinName, boolean feedback, int retries, boolean forceUpdate, String messageKey) {
        getSkinAsync(skinName, retries, forceUpdate).thenAccept(skinData -> Bukkit.getScheduler().runTask(plugin, () -> {
            boolean tell = plugin.PLAYER_FEEDBACK && feedback;
            if(skinData == null) {
                if(tell) sender.sendMessage(langManager.translate("messages.invalid-profile", Map.of("ph1", skinName)));
                return;
            }
            PlayerProfile profile = target.getPlayerProfile();
            profile.setProperty(skinData.getTextureProperty());
            target.setPlayerProfile(profile);
            setCurrentSkin(target, skinName);
            plugin.selectedSkinsManager.setSelectedSkin(target, skinName);
            if(!tell) return;
            if(sender == target) {
                sender.sendMessage(langManager.translate(messageKey, Map.of("ph1", skinName)));
            } else {
                sender.sendMessage(langManager.translate(messageKey + "-other", Map.of("ph1", skinName, "ph2", target.getName())));
                target.sendMessage(langManager.translate(messageKey + "-by", Map.of("ph1", skinName, "ph2", sender.getName())));
            }
        }));
    }

}
