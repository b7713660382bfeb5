/*
 * Records in skins.yml, under players.<uuid>, the single skin name each player has chosen, keeping
 * the parsed YAML in memory. Every write saves the file and then re-reads it so the in-memory copy
 * matches disk. preloadSelectedSkins asks SkinManager to fetch each stored name ahead of use.
 */
package com.tortalia.skinmorph.manager;

import com.tortalia.skinmorph.SkinMorph;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"DuplicatedCode", "ResultOfMethodCallIgnored"})
public class SelectedSkinsManager {

    private final SkinMorph plugin;
    private final SkinManager skinManager;
    private File file;
    private FileConfiguration config;

    public SelectedSkinsManager(SkinMorph plugin, SkinManager skinManager) {
        this.plugin = plugin;
        this.skinManager = skinManager;
        loadFile();
    }

    private void loadFile() {
        file = new File(plugin.getDataFolder(), "skins.yml");
        if(!file.exists()) plugin.saveResource("skins.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void saveFile() {
        try {
            config.save(file);
        } catch(IOException e) {
            plugin.getLogger().severe("Could not save skins.yml! -> " + e.getMessage());
        }
    }

    // Seeds a first-time player with their own lowercased name; an existing entry, including a
    // changed selection, is left as it is.
    public void addPlayer(@NotNull Player player) {
        String uuid = player.getUniqueId().toString();
        if(!config.contains("players." + uuid)) {
            config.set("players." + uuid, player.getName().toLowerCase());
            saveFile();
            reloadSelectedSkins();
        }
    }

    public List<String> getAllSelectedSkins() {
        List<String> allSelectedSkins = new ArrayList<>();
        ConfigurationSection playerSection = config.getConfigurationSection("players");
        if(playerSection != null) {
            for(String uuid : playerSection.getKeys(false)) {
                String selectedSkin = config.getString("players." + uuid);
                allSelectedSkins.add(selectedSkin);
            }
        }
        return allSelectedSkins;
    }

    public String getSelectedSkin(@NotNull Player player) {
        String uuid = player.getUniqueId().toString();
        String selectedSkin = config.getString("players." + uuid);
        // A missing entry and an empty one both come back as an empty string, never null.
        return selectedSkin != null && !selectedSkin.isEmpty() ? selectedSkin : "";
    }

    public void setSelectedSkin(@NotNull Player player, @NotNull String skinName) {
        String uuid = player.getUniqueId().toString();
        // Spaces are stripped before lowercasing, so "Steve Jr" is stored as stevejr.
        String noSpacesSkinName = skinName.replace(" ", "");
        config.set("players." + uuid, noSpacesSkinName.toLowerCase());
        saveFile();
        reloadSelectedSkins();
    }

    public void preloadSelectedSkins() {
        plugin.getLogger().info("Loading " + getAllSelectedSkins().size() + " selected skin(s)...");
        // Names are not deduplicated, so a skin chosen by several players is fetched once per
        // player; 3 is passed to getSkinAsync unchanged.
        for(String skinName : getAllSelectedSkins()) {
            skinManager.getSkinAsync(skinName, 3);
        }
    }

    // Replaces the in-memory config with a fresh parse of the file, dropping any set() calls that
    // were not saved.
    public void reloadSelectedSkins() {
        config = YamlConfiguration.loadConfiguration(file);
    }

}
