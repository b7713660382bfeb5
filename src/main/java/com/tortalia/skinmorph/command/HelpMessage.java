/*
 * Builds a fixed three-page /skin help text once, translating every description at construction,
 * and sends one page on request. Players get each command as a gray line that suggests the command
 * text up to its first '<' when clicked and shows the description on hover. After the commands
 * comes a navigation row with arrows that run /skin help for the neighbouring page. Console
 * senders get plain 'command - description' lines instead.
 */
package com.tortalia.skinmorph.command;

import com.tortalia.skinmorph.manager.LanguageManager;
import com.tortalia.skinmorph.util.ColorUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class HelpMessage {
    /**
     * Maps a page number to an ordered command-to-description map; the inner LinkedHashMaps keep
     * commands in the order they are put below.
     */
    private final Map<Integer, Map<String, Component>> pages = new LinkedHashMap<>();
    private final LanguageManager langManager;

    public HelpMessage(LanguageManager languageManager) {
        langManager = languageManager;

        // Page 1
        Map<String, Component> page1 = new LinkedHashMap<>();
        page1.put("/skin", langManager.translate("messages./skin-description"));
        page1.put("/skin set <skinName>", langManager.translate("messages./skin-set-description"));
        page1.put("/skin set <skinName> <targetName>", langManager.translate("messages./skin-set-target-description"));
        page1.put("/skin default", langManager.translate("messages./skin-default-description"));
        page1.put("/skin default <targetName>", langManager.translate("messages./skin-default-target-description"));
        pages.put(1, page1);

        // Page 2
        Map<String, Component> page2 = new LinkedHashMap<>();
        page2.put("/skin random", langManager.translate("messages./skin-random-description"));
        page2.put("/skin random <targetName>", langManager.translate("messages./skin-random-target-description"));
        page2.put("/skin favorites add <skinName>", langManager.translate("messages./skin-favorites-add-description"));
        page2.put("/skin favorites remove <skinName>", langManager.translate("messages./skin-favorites-remove-description"));
        page2.put("/skin settings", langManager.translate("messages./skin-settings-description"));
        pages.put(2, page2);

        // Page 3
        Map<String, Component> page3 = new LinkedHashMap<>();
        page3.put("/skin cache clear", langManager.translate("messages./skin-cache-clear-description"));
        page3.put("/skin cache remove <skinName>", langManager.translate("messages./skin-cache-remove-description"));
        page3.put("/skin cache info", langManager.translate("messages./skin-cache-info-description"));
        page3.put("/skin update", langManager.translate("messages./skin-update-description"));
        page3.put("/skin update <targetName>", langManager.translate("messages./skin-update-target-description"));
        pages.put(3, page3);
    }

    public void sendHelp(@NotNull CommandSender sender, int page) {
        // Any number other than 1, 2 or 3, including 0 or a negative value parsed from the
        // command, gives null here.
        Map<String, Component> helpEntries = pages.get(page);

        if (helpEntries == null) {
            sender.sendMessage(langManager.translate("messages.invalid-help-page"));
            return;
        }

        // Send additional space on page 3
        if (page == 3) {
            sender.sendMessage(Component.text(" "));
            sender.sendMessage(Component.text(" "));
        }

        sender.sendMessage(langManager.translate("messages.help-header"));

        if (sender instanceof Player player) {
            sender.sendMessage(langManager.translate("messages.hover-commands"));
            sender.sendMessage(Component.text(" "));

            for (Map.Entry<String, Component> entry : helpEntries.entrySet()) {
                String command = entry.getKey();
                Component coloredCommand = ColorUtil.colorize("<gray>" + command);
                // Keeps the text before the first '<'; for example '/skin favorites add
                // <skinName>' becomes '/skin favorites add ' with its trailing space, so the click
                // leaves the cursor ready for the argument, while an entry without '<' such as
                // '/skin' is suggested whole.
                String commandSuggestion = command.split("<")[0];
                Component description = entry.getValue();
                Component line = coloredCommand
                        .clickEvent(ClickEvent.suggestCommand(commandSuggestion))
                        .hoverEvent(HoverEvent.showText(description));
                player.sendMessage(line);
            }

            // The page count is the map size, which assumes pages are numbered 1 to n with no
            // gaps; adding a fourth page map here also extends the navigation row.
            int maxPage = pages.size();

            // The builder starts with a newline so the navigation row sits one line below the last
            // command.
            TextComponent.Builder nav = Component.text().append(Component.text("\n"));

            // There is no back arrow on page 1 and no forward arrow on the last page, while the
            // page label between them is always sent.
            if (page > 1) {
                Component previous = ColorUtil.colorize("<gray><bold>←")
                        .clickEvent(ClickEvent.runCommand("/skin help " + (page - 1)))
                        .hoverEvent(HoverEvent.showText(langManager.translate("messages.go-to-page", Map.of("ph1", String.valueOf(page - 1)))));
                nav.append(previous);
            }

            nav.append(Component.text(" "));
            // ph1 and ph2 receive the current and total page numbers, for example 2 and 3.
            nav.append(langManager.translate("messages.help-page", Map.of("ph1", String.valueOf(page), "ph2", String.valueOf(maxPage))));
            nav.append(Component.text(" "));

            if (page < maxPage) {
                Component next = ColorUtil.colorize("<gray><bold>→")
                        .clickEvent(ClickEvent.runCommand("/skin help " + (page + 1)))
                        .hoverEvent(HoverEvent.showText(langManager.translate("messages.go-to-page", Map.of("ph1", String.valueOf(page + 1)))));
                nav.append(next);
            }

            player.sendMessage(nav.build());
        } else {
            // Console usage
            sender.sendMessage(" ");
            // Descriptions are serialized to plain text and no navigation row is sent; the hover
            // and click actions are only built for players.
            helpEntries.forEach((cmd, desc) -> sender.sendMessage(cmd + " - " + PlainTextComponentSerializer.plainText().serialize(desc)));
        }
    }
}
