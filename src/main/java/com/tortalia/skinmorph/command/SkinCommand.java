/*
 * Executes /skin: it first checks the skinmorph.command.skin permission, then validates the
 * argument shape with isValidUsage, so the dispatch switch can rely on argument counts already
 * being within the allowed set. With no arguments a player gets the skin menu at the page the menu
 * reports for them. Each subcommand delegates to the skin manager, favorites manager, cache
 * manager, menu or HelpMessage. Forms that act on the sender mostly require a Player, while forms
 * naming a target look that player up among online players and report when none is found. The
 * method returns true on every path, so Bukkit never prints the command's usage text.
 */
package com.tortalia.skinmorph.command;

import com.tortalia.skinmorph.SkinMorph;
import com.tortalia.skinmorph.manager.FavoritesManager;
import com.tortalia.skinmorph.manager.LanguageManager;
import com.tortalia.skinmorph.manager.SkinManager;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SkinCommand implements CommandExecutor {
    private final SkinMorph plugin;
    private final FavoritesManager favoritesManager;
    private final SkinManager skinManager;
    private final LanguageManager langManager;
    /**
     * Built once per executor, so the help descriptions are translated when the command is created
     * and reused for every call.
     */
    private final HelpMessage helpMsg;

    public SkinCommand(SkinMorph plugin, FavoritesManager favoritesManager, SkinManager skinManager, LanguageManager languageManager) {
        this.plugin = plugin;
        this.favoritesManager = favoritesManager;
        this.skinManager = skinManager;
        langManager = languageManager;
        helpMsg = new HelpMessage(languageManager);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        final int len = args.length;

        // Check if sender has permission, if not return
        if (!sender.hasPermission("skinmorph.command.skin")) {
            sender.sendMessage(langManager.translate("messages.no-permission"));
            return true;
        }

        // Check for a valid command, if not return
        if (!isValidUsage(args)) {
            sender.sendMessage(langManager.translate("messages.invalid-usage"));
            return true;
        }

        // Send skin menu if sender writes only /skin
        if (len == 0) {
            if (sender instanceof Player player) {
                // Reopens the menu at the page the menu returns for this player rather than always
                // starting at page 1.
                plugin.menu.open(player, plugin.menu.getCurrentPage(player));
                return true;
            }

            sender.sendMessage(langManager.translate("messages.player-only"));
            return true;
        }

        // Subcommand names match case-insensitively; because isValidUsage has already rejected
        // unknown names and wrong lengths, each case only needs to tell its allowed lengths apart.
        switch (args[0].toLowerCase()) {
            case "set" -> {
                // Set own skin from skin name
                if (len == 2) {
                    if (!(sender instanceof Player player)) {
                        sender.sendMessage(langManager.translate("messages.player-only"));
                        return true;
                    }
                    String skinNameInput = args[1];
                    skinManager.setSkinFromName(player, skinNameInput, true);
                }
                // Set other player skin from skin name
                else if (len == 3) {
                    // Bukkit.getPlayer only finds online players, so an offline or misspelled name
                    // stops here with player-not-found.
                    if (Bukkit.getPlayer(args[2]) == null) {
                        sender.sendMessage(langManager.translate("messages.player-not-found", Map.of("ph1", args[2])));
                        return true;
                    }
                    // Get skin name and player name
                    Player target = Bukkit.getPlayer(args[2]);
                    String skinName = args[1];
                    // The sender is passed separately from the target, which lets a non-player
                    // sender such as the console change a player's skin.
                    skinManager.setSkinFromName(sender, target, skinName, true);
                }
            }
            case "random" -> {
                // Set own skin with random skin
                if (len == 1) {
                    if (sender instanceof Player player) {
                        skinManager.applyRandomSkin(player, true);
                    } else {
                        sender.sendMessage(langManager.translate("messages.player-only"));
                        return true;
                    }
                }
                // Set other player skin with random skin
                else if (len == 2) {
                    if (Bukkit.getPlayer(args[1]) == null) {
                        sender.sendMessage(langManager.translate("messages.player-not-found", Map.of("ph1", args[1])));
                        return true;
                    }
                    Player target = Bukkit.getPlayer(args[1]);
                    skinManager.applyRandomSkin(sender, target, true);
                }
            }
            case "help" -> {
                // A bare /skin help shows page 1; a non-numeric page is rejected here, while a
                // numeric page that does not exist is rejected inside HelpMessage.
                int page = 1;
                if (len == 2) {
                    try {
                        page = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(langManager.translate("messages.invalid-help-page"));
                        return true;
                    }
                }
                helpMsg.sendHelp(sender, page);
            }
            case "default" -> {
                // Set own skin to default skin
                if (len == 1) {
                    if (sender instanceof Player player) {
                        skinManager.resetSkin(player, true);
                    }
                }
                // Set other player skin to default skin
                else if (len == 2) {
                    if (Bukkit.getPlayer(args[1]) == null) {
                        sender.sendMessage(langManager.translate("messages.player-not-found", Map.of("ph1", args[1])));
                        return true;
                    }
                    Player target = Bukkit.getPlayer(args[1]);
                    skinManager.resetSkin(sender, target, true);
                }
            }
            case "favorites" -> {
                // isValidUsage only lets through add or remove as the second word with exactly
                // three arguments, so the two branches below cover every case that reaches this
                // point.
                if (len == 3) {
                    if (args[1].equalsIgnoreCase("add")) {
                        // Add skin to favorites
                        if (sender instanceof Player player) {
                            favoritesManager.addFavorite(player, args[2], true);
                        } else {
                            sender.sendMessage(langManager.translate("messages.player-only"));
                            return true;
                        }
                    } else if (args[1].equalsIgnoreCase("remove")) {
                        // Remove skin from favorites
                        if (sender instanceof Player player) {
                            favoritesManager.removeFavorite(player, args[2], true);
                        } else {
                            sender.sendMessage(langManager.translate("messages.player-only"));
                            return true;
                        }
                    }
                }
            }
            case "settings" -> {
                if (len == 1) {
                    if (sender instanceof Player player) {
                        plugin.menu.openSettings(player);
                    } else {
                        sender.sendMessage(langManager.translate("messages.player-only"));
                        return true;
                    }
                }
            }
            case "cache" -> {
                // Clear cache.json
                if (len == 2) {
                    // Cache subcommands have no Player check, so the console can clear, inspect
                    // and edit the cache too.
                    if (args[1].equalsIgnoreCase("clear")) {
                        plugin.cacheManager.clearCache();
                        sender.sendMessage(langManager.translate("messages.cache-cleared"));
                    }
                    // Display cache status
                    else if (args[1].equalsIgnoreCase("info")) {
                        sender.sendMessage(langManager.translate("messages.cache-info-header"));
                        sender.sendMessage(langManager.translate("messages.total-skins-cached", Map.of("ph1", String.valueOf(plugin.cacheManager.getTotalSkinsCachedAmount()))));
                        sender.sendMessage(langManager.translate("messages.cache-size", Map.of("ph1", plugin.cacheManager.getCacheSize())));
                    }
                }
                // Remove skin from cache.json
                else if (len == 3) {
                    if (args[1].equalsIgnoreCase("remove")) {
                        String skinNameInput = args[2];
                        boolean wasCached = plugin.cacheManager.removeSkin(skinNameInput);
                        if (wasCached) {
                            // The skin name is echoed in lower case in both the removed and
                            // not-cached messages.
                            sender.sendMessage(langManager.translate("messages.skin-removed-from-cache", Map.of("ph1", skinNameInput.toLowerCase())));
                        } else {
                            sender.sendMessage(langManager.translate("messages.not-cached", Map.of("ph1", skinNameInput.toLowerCase())));
                        }
                    }
                }
            }
            case "update" -> {
                // Update own skin
                Player target;
                // A bare /skin update needs a Player sender; with a name, any sender may update an
                // online target.
                if (len == 1) {
                    if (sender instanceof Player player) {
                        target = player;
                    } else {
                        sender.sendMessage(langManager.translate("messages.player-only"));
                        return true;
                    }
                } else {
                    // Update other player skin
                    target = Bukkit.getPlayer(args[1]);
                    if (target == null) {
                        sender.sendMessage(langManager.translate("messages.player-not-found", Map.of("ph1", args[1])));
                        return true;
                    }
                }

                // When getCurrentSkin returns null, the target's own name in lower case is used as
                // the skin name to set.
                String currentSkin = skinManager.getCurrentSkin(target);
                if (currentSkin == null) {
                    currentSkin = target.getName().toLowerCase();
                }

                // Reference comparison: a player who names themselves takes the same self overload
                // as a bare /skin update; both branches pass the same trailing arguments.
                if (sender == target) {
                    skinManager.setSkinFromName(target, currentSkin, true, 3, true);
                } else {
                    skinManager.setSkinFromName(sender, target, currentSkin, true, 3, true);
                }
            }
        }
        // Every path returns true; invalid input has already been answered with a translated
        // message.
        return true;
    }

    /**
     * Accepts zero arguments, or a known subcommand with one of its listed argument counts and at
     * most three words; the subcommand and second word are compared in lower case. For example
     * ['cache', 'Remove', 'x'] is valid, while ['favorites', 'list', 'x'] matches no inner case
     * and yields false.
     */
    private boolean isValidUsage(@NotNull String[] args) {
        final int len = args.length;

        // Sending skin menu
        if (len == 0) {
            return true;
        }

        if (len > 3) {
            return false;
        }

        final String sub = args[0].toLowerCase();
        // Stays empty when only the subcommand is given, so the inner switches on action match
        // nothing and favorites or cache alone is rejected.
        String action = "";
        if (len > 1) {
            action = args[1].toLowerCase();
        }

        return switch(sub) {
            // /skin set <skinName>
            // /skin set <skinName> <targetName>
            case "set" -> len == 2 || len == 3;
            // /skin default
            // /skin default <targetName>
            case "default" -> len == 1 || len == 2;
            case "favorites" -> {
                // The yield inside this switch statement leaves the enclosing switch expression
                // directly, so the yield false after it runs only for unmatched actions.
                switch(action) {
                    case "add", "remove" -> {
                        // /skin favorites add <skinName>
                        // /skin favorites remove <skinName>
                        yield len == 3;
                    }
                }
                yield false;
            }
            // /skin random
            // /skin random <targetName>
            case "random" -> len == 1 || len == 2;
            // /skin help
            // /skin help <pageNumber>
            case "help" -> len == 1 || len == 2;
            // /skin settings
            case "settings" -> len == 1;
            case "cache" -> {
                switch(action) {
                    case "clear", "info" -> {
                        // /skin cache clear
                        // /skin cache info
                        yield len == 2;
                    }
                    case "remove" -> {
                        // /skin cache remove <skinName>
                        yield len == 3;
                    }
                }
                yield false;
            }
            // /skin update
            // /skin update <targetName>
            case "update" -> len == 1 || len == 2;
            default -> false;
        };
    }
}
