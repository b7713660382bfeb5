/*
 * Checks the plug-in's life cycle on the test server. It covers what enabling preloads and copies
 * into the data folder, what joining and quitting restore, and how cache.json entries survive
 * restarts, expire and are swept. It also checks that texts come from the chosen language file.
 * Most tests seed the data files before start, then poll files, console replies or menu views.
 */
package com.tortalia.skinmorph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Enable and disable, join and quit, the cache's rules and the language file.
 */
class PluginTest extends ServerTest {

    @Test
    void enablePreloadsSkinsAndDisableDropsExpiredCacheEntries() throws Exception {
        favorites("Alex", "notch");
        Files.writeString(data("skins.yml"), "players:\n  " + uuid("Steve") + ": jeb_\n");
        // A lastUpdated of 0 makes this entry long expired, so stopping must drop it while the
        // freshly preloaded entries stay.
        Files.writeString(data("cache.json"), "{\"grumm\":{\"username\":\"Grumm\",\"textureProperty\":{\"name\":\"textures\",\"value\":\"e30=\"},\"lastUpdated\":0}}");
        start();
        assertTrue(Files.exists(data("lang/en.yml")));
        // Nobody has joined yet, so both names can only come from the seeded favorites and
        // skins.yml.
        await(() -> read("cache.json").contains("\"notch\"") && read("cache.json").contains("\"jeb_\""));
        server.console("skin help");
        assertTrue(said(server.console.messages).contains("/skin - Opens the skin menu."));
        server.stop();
        assertFalse(read("cache.json").contains("grumm"));
        assertTrue(read("cache.json").contains("notch"));
    }

    @Test
    void joinRegistersThePlayerPreloadsAndPutsHisSelectedSkinBackOn() throws Exception {
        favorites("Steve", "grumm");
        start();
        Player steve = join("Steve");
        assertTrue(read("skins.yml").contains(uuid("Steve") + ": steve"));
        server.chat("Steve", "/skin set notch");
        awaitSaid(steve.messages, "Your skin is now notch.");
        server.console("skin cache clear");
        server.quit("Steve");
        server.join("Steve");
        await(() -> skin("Steve").equals("Notch"));
        // The console log is cleared on each poll, so only the newest info reply is checked.
        await(() -> {
            server.console.messages.clear();
            server.console("skin cache info");
            return said(server.console.messages).contains("Skins cached: 3");
        });
    }

    @Test
    void joinWithoutSessionAgnosticSkinsKeepsTheOwnSkin() throws Exception {
        Files.createDirectories(data(""));
        Files.writeString(data("skins.yml"), "players:\n  " + uuid("Steve") + ": notch\n");
        // With this setting off, the stored choice is not put back and skin() gives the empty
        // string. ServerTest.join would wait for the player's own name and time out, so
        // server.join is used.
        start("session-agnostic-skins", false);
        server.setOp("Steve", true);
        server.join("Steve");
        server.chat("Steve", "/skin");
        assertTrue(server.view("Steve").contains("'Change Skin' | Current: steve (own skin)"));
        assertEquals("", skin("Steve"));
    }

    @Test
    void quitReturnsTheMenuToItsFirstPage() throws Exception {
        // Twenty-eight favorites fill more than one menu page, and slot 44 moves to the second.
        favorites("Steve", "a0", "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9", "c0", "c1", "c2", "c3", "c4", "c5", "c6", "c7");
        start();
        join("Steve");
        server.chat("Steve", "/skin");
        server.click("Steve", 44, false);
        assertTrue(server.view("Steve").contains("Open: Skins (2/2)"));
        server.quit("Steve");
        join("Steve");
        server.chat("Steve", "/skin");
        assertTrue(server.view("Steve").contains("Open: Skins (1/2)"));
    }

    @Test
    void cacheEntriesOutliveARestartExpireAndAreSwept() throws Exception {
        start("cache-expiry-ms", 2000);
        join("Steve");
        server.chat("Steve", "/skin set notch");
        await(() -> skin("Steve").equals("Notch"));
        server.stop();
        // config.yml now exists, so this start keeps the 2000 ms expiry, and both cached skins
        // outlive the restart.
        start();
        server.console("skin cache info");
        assertTrue(said(server.console.messages).contains("Skins cached: 2"));
        server.setOp("Steve", true);
        Player steve = server.join("Steve");
        await(() -> skin("Steve").equals("Notch"));
        String cached = textures(steve);
        // 2100 ms is past the 2000 ms expiry, so the next set fetches the textures again instead
        // of reading the cache.
        Thread.sleep(2100);
        server.chat("Steve", "/skin set NOTCH");
        await(() -> !textures(steve).equals(cached));
        Thread.sleep(2100);
        // 12000 ticks are ten minutes at 20 per second, and the test expects the sweep to have
        // emptied the file by then.
        server.getScheduler().sprint(12000);
        await(() -> read("cache.json").equals("{}"));
        server.stop();
        // A cut-off JSON object must leave the loaded cache empty rather than break the start.
        Files.writeString(data("cache.json"), "{\"notch\":");
        start();
        server.console("skin cache info");
        assertTrue(said(server.console.messages).contains("Skins cached: 0"));
    }

    @Test
    void textsComeFromTheChosenLanguageFile() throws Exception {
        Files.createDirectories(data("lang"));
        Files.writeString(data("lang/xx.yml"), "messages:\n  not-cached: '<red>Nicht im Cache: <ph1>'\n");
        start("language", "xx");
        // Placeholders are inserted unparsed, so the <b> stays text and serializes escaped, and
        // the name arrives lower-cased.
        server.console("skin cache remove <b>Foo");
        assertEquals("<red>Nicht im Cache: \\<b>foo", MiniMessage.miniMessage().serialize(server.console.messages.getLast()));
        server.console("skin help 9");
        // xx.yml has no such key, so the key itself is shown.
        assertEquals("messages.invalid-help-page", said(server.console.messages).getLast());
    }
}
