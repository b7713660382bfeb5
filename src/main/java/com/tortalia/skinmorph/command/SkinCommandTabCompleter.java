/*
 * Supplies tab completions for /skin by argument position: subcommand names first, then
 * per-subcommand options such as online player names, favorites, help page numbers or cache
 * actions. For three-word forms it offers player names, favorites or the current skin. All
 * candidates go into one list, which is finally filtered to those starting with the word being
 * typed, ignoring case. Favorite-based suggestions are only offered when the sender is a player.
 */
package com.tortalia.skinmorph.command;

import com.tortalia.skinmorph.SkinMorph;
import com.tortalia.skinmorph.manager.FavoritesManager;
import com.tortalia.skinmorph.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SkinCommandTabCompleter implements TabCompleter {
    private final SkinMorph plugin;
    private final FavoritesManager favoritesManager;
    private final SkinManager skinManager;

    public SkinCommandTabCompleter(SkinMorph plugin, FavoritesManager favoritesManager, SkinManager skinManager) {
        this.plugin = plugin;
        this.favoritesManager = favoritesManager;
        this.skinManager = skinManager;
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        final int len = args.length;

        if (len == 1) {
            completions.addAll(List.of(
                    "set",
                    "default",
                    "help",
                    "favorites",
                    "random",
                    "settings",
                    "cache",
                    "update"
            ));
        } else if (len == 2) {
            // Second word: for set, a player sees online names plus their favorites and a console
            // sender gets nothing. The help page numbers are listed literally and have to match
            // the pages HelpMessage builds.
            switch (args[0].toLowerCase()) {
                // /skin set ...
                case "set" -> {
                    if (sender instanceof Player player) {
                        completions.addAll(getOnlinePlayerNames());
                        completions.addAll(favoritesManager.getFavorites(player));
                    }
                }
                // /skin default, /skin random, /skin update...
                case "default", "random", "update" -> completions.addAll(getOnlinePlayerNames());
                // /skin favorites ...
                case "favorites" -> completions.addAll(List.of(
                        "add",
                        "remove"
                ));
                // /skin help ...
                case "help" -> completions.addAll(List.of(
                        "1",
                        "2",
                        "3"
                ));
                // /skin cache ...
                case "cache" -> completions.addAll(List.of(
                        "clear",
                        "remove",
                        "info"
                ));
            }
        } else if (len == 3 && args[0].equalsIgnoreCase("set")) {
            // /skin set <skin> ...
            completions.addAll(getOnlinePlayerNames());
        } else if (len == 3 && args[0].equalsIgnoreCase("favorites")) {
            // Add suggests online names plus the sender's current skin, while remove suggests the
            // sender's favorites; any other second word gets no suggestions.
            if (args[1].equalsIgnoreCase("add")) {
                // /skin favorites add ...
                completions.addAll(getOnlinePlayerNames());
                if (sender instanceof Player player) {
                    String currentSkin = skinManager.getCurrentSkin(player);
                    // The current skin is left out when getCurrentSkin returns null or when it is
                    // already a favorite.
                    if (currentSkin != null && !favoritesManager.isFavorite(player, currentSkin)) {
                        completions.add(currentSkin);
                    }
                }
            } else {
                // /skin favorites remove ...
                if (args[1].equalsIgnoreCase("remove")) {
                    if (sender instanceof Player player) {
                        completions.addAll(favoritesManager.getFavorites(player));
                    }
                }
            }
        } else if (len == 3 && args[0].equalsIgnoreCase("cache") && args[1].equalsIgnoreCase("remove")) {
            // /skin cache remove ...
            if (sender instanceof Player player) {
                // Cache removal suggests the sender's favorites, not the entries actually in the
                // cache.
                completions.addAll(favoritesManager.getFavorites(player));
            }
        }

        // args[len - 1] is the word being typed; for example typing '/skin ca' gives ['ca'] and
        // narrows the list to 'cache', while four or more words leave the list empty.
        return StringUtil.copyPartialMatches(args[len - 1], completions, new ArrayList<>());
    }

    private List<String> getOnlinePlayerNames() {
        // Names are collected fresh on each completion, so only players online at that moment
        // appear.
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }
}
