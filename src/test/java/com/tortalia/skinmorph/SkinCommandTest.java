/*
 * Runs /skin and its subcommands from players' chat and from the console. It checks the replies,
 * the worn skins, the saved files, menu views, help pages and tab completion. Skins are set
 * asynchronously, so each step polls with await or awaitSaid before the next check.
 */
package com.tortalia.skinmorph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * /skin and its subcommands, typed by players and by the console.
 */
class SkinCommandTest extends ServerTest {

    @Test
    void setPutsTheSkinOnAndRemembersIt() throws Exception {
        start();
        Player steve = join("Steve");
        Player alex = join("Alex");
        server.chat("Steve", "/skin set Notch");
        // The reply repeats the name as typed, while skins.yml stores it lower-cased.
        awaitSaid(steve.messages, "Your skin is now Notch.");
        assertEquals("Notch", skin("Steve"));
        assertTrue(read("skins.yml").contains(uuid("Steve") + ": notch"));
        server.chat("Steve", "/skin");
        assertTrue(server.view("Steve").contains("'Change Skin' | Current: notch |"));
        // The shortened target al reaches Alex, who is told who changed the skin.
        server.chat("Steve", "/skin set jeb_ al");
        awaitSaid(alex.messages, "Steve changed your skin to jeb_.");
        assertEquals("jeb_", skin("Alex"));
        // A name without a profile and an unknown target each get their own reply.
        server.chat("Steve", "/skin set nobody");
        awaitSaid(steve.messages, "No profile found for nobody.");
        server.chat("Steve", "/skin set notch Bob");
        awaitSaid(steve.messages, "Player Bob was not found.");
    }

    @Test
    void defaultPutsTheOwnSkinBack() throws Exception {
        start();
        Player steve = join("Steve");
        Player alex = join("Alex");
        server.chat("Steve", "/skin set grumm");
        // The console can change another player's skin as well, and its name CONSOLE later appears
        // in the reset notice.
        server.console("skin set grumm Alex");
        await(() -> skin("Steve").equals("Grumm") && skin("Alex").equals("Grumm"));
        // Resetting fetches each player's own name, so both skins return to their own accounts.
        server.chat("Steve", "/skin default");
        awaitSaid(steve.messages, "Your skin was reset.");
        server.console("skin default Alex");
        awaitSaid(alex.messages, "CONSOLE reset your skin.");
        assertEquals("Steve", skin("Steve"));
        assertEquals("Alex", skin("Alex"));
    }

    @Test
    void randomPicksAFavoriteOtherThanTheWornOne() throws Exception {
        favorites("Steve", "notch", "jeb_");
        start();
        Player steve = join("Steve");
        join("Alex");
        server.chat("Steve", "/skin set notch");
        await(() -> skin("Steve").equals("Notch"));
        // With two favorites and one of them worn, only the other is expected, so the pick leaves
        // out the skin being worn.
        server.chat("Steve", "/skin random");
        await(() -> skin("Steve").equals("jeb_"));
        server.chat("Steve", "/skin random");
        await(() -> skin("Steve").equals("Notch"));
        // A player sender draws from his own favorites even for another target.
        server.chat("Steve", "/skin random Alex");
        await(() -> skin("Alex").equals("jeb_"));
        // The console is not a player, so Alex's empty favorites are used and the random pick
        // fails.
        server.console("skin random Alex");
        assertEquals("You need at least two favorites for a random skin.", said(server.console.messages).getLast());
        // A single remaining favorite is also too few.
        server.chat("Steve", "/skin favorites remove notch");
        server.chat("Steve", "/skin random");
        assertEquals("You need at least two favorites for a random skin.", said(steve.messages).getLast());
    }

    @Test
    void updateFetchesTheSkinPastTheCache() throws Exception {
        start();
        Player steve = join("Steve");
        server.chat("Steve", "/skin set notch");
        await(() -> skin("Steve").equals("Notch"));
        String fetched = textures(steve);
        steve.messages.clear();
        // A different case hits the same cache entry, so the textures stay those of the first
        // fetch.
        server.chat("Steve", "/skin set NOTCH");
        awaitSaid(steve.messages, "Your skin is now NOTCH.");
        assertEquals(fetched, textures(steve));
        // update skips the cache, so the textures must differ from the first fetch.
        server.chat("Steve", "/skin update");
        await(() -> !textures(steve).equals(fetched));
        server.console("skin update Bob");
        assertEquals("Player Bob was not found.", said(server.console.messages).getLast());
    }

    @Test
    void favoritesAreAddedAndRemovedInNormalForm() throws Exception {
        start();
        Player steve = join("Steve");
        // Names are stored and compared in lower case, so a mixed-case add is saved lower-cased
        // and an upper-case remove finds it.
        server.chat("Steve", "/skin favorites add Grumm");
        awaitSaid(steve.messages, "Added grumm to your favorites.");
        assertTrue(read("favorites.yml").contains("- grumm"));
        server.chat("Steve", "/skin favorites add grumm");
        awaitSaid(steve.messages, "grumm is already in your favorites.");
        server.chat("Steve", "/skin favorites add nobody");
        awaitSaid(steve.messages, "No profile found for nobody.");
        server.chat("Steve", "/skin favorites remove GRUMM");
        awaitSaid(steve.messages, "Removed grumm from your favorites.");
        assertFalse(read("favorites.yml").contains("grumm"));
        server.chat("Steve", "/skin favorites remove grumm");
        awaitSaid(steve.messages, "grumm is not in your favorites.");
        // Two adds typed in the same tick both land in favorites.yml.
        server.sync(() -> List.of("jeb_", "alex").forEach(skin -> server.getPluginCommand("skin").execute(steve, "skin", new String[] {"favorites", "add", skin})));
        awaitSaid(steve.messages, "Added jeb_ to your favorites.");
        awaitSaid(steve.messages, "Added alex to your favorites.");
        assertTrue(read("favorites.yml").contains("- jeb_") && read("favorites.yml").contains("- alex"));
    }

    @Test
    void cacheInfoRemoveAndClear() throws Exception {
        start();
        server.console("skin cache info");
        // "{}" plus 3070 spaces is 3072 bytes, shown as 3072 / 1024 = 3.0 KB.
        Files.writeString(data("cache.json"), "{}" + " ".repeat(3070));
        server.console("skin cache info");
        assertEquals(List.of("Size of cache.json: 0 B", "Size of cache.json: 3.0 KB"), said(server.console.messages).stream().filter(line -> line.startsWith("Size")).toList());
        join("Steve");
        server.chat("Steve", "/skin set notch");
        await(() -> read("cache.json").contains("\"notch\""));
        server.console.messages.clear();
        // Each info reply has three lines (a heading, the count and the file size), so the count
        // sits at index 1 and the remove replies start at index 3.
        server.console("skin cache info");
        // The upper-case name is normalized and removes the entry, and the second remove finds
        // nothing.
        server.console("skin cache remove NOTCH");
        server.console("skin cache remove notch");
        server.console("skin cache clear");
        server.console("skin cache info");
        // The two entries are the joined player's own skin and the one just set.
        assertEquals("Skins cached: 2", said(server.console.messages).get(1));
        assertEquals(List.of("Removed notch from the cache.", "notch is not cached.", "The skin cache was cleared.", "Skin cache", "Skins cached: 0"), said(server.console.messages).subList(3, 8));
    }

    @Test
    void helpHasThreePagesClickableForPlayers() throws Exception {
        start();
        Player steve = join("Steve");
        // The console gets plain lines, and the last line on page 3 is the update entry with a
        // target.
        server.console("skin help 3");
        assertEquals("/skin update <targetName> - Fetches the current skin of another player anew.", said(server.console.messages).getLast());
        server.chat("Steve", "/skin help 2");
        // For a player, each entry suggests its command on click and shows its description on
        // hover.
        Component random = steve.messages.get(said(steve.messages).indexOf("/skin random <targetName>"));
        assertEquals(ClickEvent.suggestCommand("/skin random "), random.clickEvent());
        assertEquals(Component.text("Puts a random favorite skin on another player."), random.hoverEvent().value());
        assertTrue(said(steve.messages).getLast().endsWith("← Page 2/3 →"));
        server.console.messages.clear();
        // A page past the last one and a non-number get the same reply.
        server.console("skin help 4");
        server.console("skin help x");
        assertEquals(Collections.nCopies(2, "There is no such help page."), said(server.console.messages));
    }

    @Test
    void settingsOpensTheSettingsMenu() throws Exception {
        start();
        join("Steve");
        server.chat("Steve", "/skin settings");
        String view = server.view("Steve");
        // Each item is checked separately, so a failure names the missing slot.
        for(String slot : List.of("Open: Skin settings", "3 PLAYER_HEAD 'Clear Cache'", "5 PLAYER_HEAD 'Remove Skin From Cache'", "9 PLAYER_HEAD 'Back'", "13 BARRIER 'Close'")) {
            assertTrue(view.contains(slot), slot);
        }
        // The menu needs a player, so the console is turned away.
        server.console("skin settings");
        assertEquals("Only players can do that.", said(server.console.messages).getLast());
    }

    @Test
    void permissionAndUsageAreChecked() throws Exception {
        start();
        // server.join, unlike join, does not make Alex an operator, so /skin is denied.
        Player alex = server.join("Alex");
        server.chat("Alex", "/skin");
        assertEquals(List.of("You do not have permission to do that."), said(alex.messages));
        List<String> invalid = List.of("skin set", "skin set a b c", "skin default a b", "skin favorites add", "skin favorites list a",
                "skin random a b", "skin help 1 2", "skin settings a", "skin cache", "skin cache info a", "skin cache remove", "skin update a b", "skin bogus");
        // Missing, extra or unknown arguments each give exactly one usage reply.
        invalid.forEach(server::console);
        assertEquals(Collections.nCopies(invalid.size(), "Invalid usage. See /skin help."), said(server.console.messages));
    }

    @Test
    void tabCompletesEachArgument() throws Exception {
        favorites("Steve", "grumm");
        start();
        Player steve = join("Steve");
        join("Alex");
        // Subcommands come in a fixed order and are filtered by the typed prefix.
        assertEquals(List.of("set", "default", "help", "favorites", "random", "settings", "cache", "update"), server.tabComplete(steve, "skin "));
        assertEquals(List.of("set", "settings"), server.tabComplete(steve, "skin se"));
        // A skin name completes from online players and the sender's favorites, and the target
        // completes from online players only.
        assertEquals(Set.of("Steve", "Alex", "grumm"), Set.copyOf(server.tabComplete(steve, "skin set ")));
        assertEquals(Set.of("Steve", "Alex"), Set.copyOf(server.tabComplete(steve, "skin set grumm ")));
        // Matching ignores case, so a completes to Alex.
        assertEquals(List.of("Alex"), server.tabComplete(steve, "skin update a"));
        assertEquals(List.of("add", "remove"), server.tabComplete(steve, "skin favorites "));
        // Adding offers online names plus steve, while removing offers only the existing
        // favorites.
        assertEquals(Set.of("Steve", "Alex", "steve"), Set.copyOf(server.tabComplete(steve, "skin favorites add ")));
        assertEquals(List.of("grumm"), server.tabComplete(steve, "skin favorites remove "));
        assertEquals(List.of("1", "2", "3"), server.tabComplete(steve, "skin help "));
        assertEquals(List.of("clear", "remove", "info"), server.tabComplete(steve, "skin cache "));
        // Cache removal completes from cached names, and the favorite is there because it was
        // preloaded.
        assertEquals(List.of("grumm"), server.tabComplete(steve, "skin cache remove g"));
    }
}
