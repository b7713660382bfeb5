package com.tortalia.skinmorph.manager;

import com.tortalia.skinmorph.SkinMorph;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages and menu texts from lang/<language>.yml, written in MiniMessage.
 */
public class LanguageManager {

    private final FileConfiguration config;

    public LanguageManager(SkinMorph plugin, String language) {
        String path = "lang/" + language + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        // Copies the bundled file only on first run, so edits in the data folder are kept.
        if(!file.exists()) plugin.saveResource(path, false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    public Component translate(String key) {
        return translate(key, Map.of());
    }

    /**
     * Placeholders such as ph1 fill the <ph1> tags as plain text. A missing key gives the key
     * itself.
     */
    public Component translate(String key, Map<String, String> placeholders) {
        TagResolver[] resolvers = placeholders.entrySet().stream()
                .map(entry -> Placeholder.unparsed(entry.getKey(), entry.getValue()))
                .toArray(TagResolver[]::new);
        return MiniMessage.miniMessage().deserialize(config.getString(key, key), resolvers);
    }

}
