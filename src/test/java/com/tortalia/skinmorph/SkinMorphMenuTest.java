package com.tortalia.skinmorph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The main and settings menus, their pages and their clicks.
 */
class SkinMorphMenuTest extends ServerTest {

    @Test
    void skinOpensTheMainMenu() throws Exception {
        favorites("Steve", "notch", "jeb_");
        start();
        join("Steve");
        server.chat("Steve", "/skin");
        // This is checked at once, before anything is awaited. The later opening waits for slot 10
        // before it reads the full layout.
        assertTrue(server.view("Steve").contains("2 BLACK_STAINED_GLASS_PANE ' '"));
        server.chat("Steve", "/skin set grumm");
        await(() -> skin("Steve").equals("Grumm"));
        server.chat("Steve", "/skin");
        // Waits for the last favorite head, jeb_ at slot 10, before the snapshot below is taken.
        await(() -> server.view("Steve").contains("10 PLAYER_HEAD 'jeb_' | Left click: wear this skin | Right click: remove from favorites"));
        String view = server.view("Steve");
        // Slot 4's lore gives the worn skin as grumm, as typed, while skin() reports Grumm. With a
        // single page, 36 and 44 hold gray fillers instead of page buttons.
        for(String slot : List.of("Open: Skins (1/1)", "0 PLAYER_HEAD 'Random Skin'", "2 PLAYER_HEAD 'Reset Skin'", "4 PLAYER_HEAD 'Change Skin' | Current: grumm",
                "6 BOOK 'Manage Favorites'", "8 PLAYER_HEAD 'Settings'", "9 PLAYER_HEAD 'notch'", "36 GRAY", "40 BARRIER 'Close'", "44 GRAY")) {
            assertTrue(view.contains(slot), slot);
        }
        server.console("skin");
        // The console is not a player, so the command answers with a refusal instead of opening a
        // menu.
        assertEquals("Only players can do that.", said(server.console.messages).getLast());
    }

    @Test
    void aPlayerWithoutAnAccountOpensTheMenuInHisOwnSkin() throws Exception {
        start();
        // Op is set before joining because join reads the operator set when it creates the player.
        // server.join is called directly rather than the base class's join.
        server.setOp("Bob", true);
        server.join("Bob");
        server.chat("Bob", "/skin");
        assertTrue(server.view("Bob").contains("4 PLAYER_HEAD 'Change Skin' | Current: bob (own skin)"));
    }

    @Test
    void pagesHoldTwentySevenFavoritesAndAnEmptiedPageFallsBack() throws Exception {
        // range(10, 39) gives 29 names, s10 to s38. Page 1 fills slots 9 to 35 with 27 of them
        // (s10 at 9, s36 at 35), and s37 and s38 go to slots 9 and 10 of page 2.
        favorites("Steve", IntStream.range(10, 39).mapToObj(i -> "s" + i).toArray(String[]::new));
        start();
        join("Steve");
        server.chat("Steve", "/skin");
        await(() -> server.view("Steve").contains("35 PLAYER_HEAD 's36'"));
        assertTrue(server.view("Steve").contains("44 PLAYER_HEAD 'Next Page'"));
        server.click("Steve", 44, false);
        await(() -> server.view("Steve").contains("10 PLAYER_HEAD 's38'"));
        String second = server.view("Steve");
        assertTrue(second.contains("Open: Skins (2/2)") && second.contains("9 PLAYER_HEAD 's37'") && second.contains("36 PLAYER_HEAD 'Previous Page'"));
        // Page 2 holds only two heads, and as the last page it has no Next button at 44.
        assertFalse(second.contains("11 PLAYER_HEAD") || second.contains("44 PLAYER_HEAD"));
        server.click("Steve", 36, false);
        assertTrue(server.view("Steve").contains("Open: Skins (1/2)"));
        server.click("Steve", 44, false);
        await(() -> server.view("Steve").contains("10 PLAYER_HEAD 's38'"));
        // A right click on s37 removes it, so s38 moves up to slot 9.
        server.click("Steve", 9, true);
        await(() -> server.view("Steve").contains("9 PLAYER_HEAD 's38'"));
        server.close("Steve");
        // Removing s38 leaves 27 favorites, exactly one page, so the next opening shows 1/1
        // instead of an empty page 2.
        server.chat("Steve", "/skin favorites remove s38");
        server.chat("Steve", "/skin");
        assertTrue(server.view("Steve").contains("Open: Skins (1/1)"));
    }

    @Test
    void buttonsAskInChatForWhatTheyChange() throws Exception {
        favorites("Steve", "notch", "jeb_");
        start();
        Player steve = join("Steve");
        join("Alex");
        server.chat("Steve", "/skin");
        // A left click on slot 4 asks for a skin name. The next chat line, not a command, is taken
        // as the answer.
        server.click("Steve", 4, false);
        server.chat("Steve", "grumm");
        await(() -> skin("Steve").equals("Grumm"));
        server.chat("Steve", "/skin");
        server.click("Steve", 6, false);
        server.chat("Steve", "Dinnerbone");
        // The added name is reported lowercased: Dinnerbone becomes dinnerbone.
        awaitSaid(steve.messages, "Added dinnerbone to your favorites.");
        server.chat("Steve", "/skin");
        // A right click on the same book removes a favorite instead of adding one.
        server.click("Steve", 6, true);
        server.chat("Steve", "notch");
        awaitSaid(steve.messages, "Removed notch from your favorites.");
        server.chat("Steve", "/skin");
        // Right-clicking Random Skin asks for a player. The favorites are now jeb_ and dinnerbone,
        // so Alex may end up with either.
        server.click("Steve", 0, true);
        server.chat("Steve", "Alex");
        await(() -> skin("Alex").equals("jeb_") || skin("Alex").equals("Dinnerbone"));
        server.chat("Steve", "/skin");
        // Right-clicking Reset Skin also asks for a player and gives Alex back his own skin.
        server.click("Steve", 2, true);
        server.chat("Steve", "Alex");
        await(() -> skin("Alex").equals("Alex"));
    }

    @Test
    void buttonsActAndNothingCanBeTakenOut() throws Exception {
        favorites("Steve", "notch", "jeb_");
        start();
        Player steve = join("Steve");
        server.chat("Steve", "/skin");
        await(() -> server.view("Steve").contains("9 PLAYER_HEAD 'notch'"));
        // A left click on a favorite head wears it and closes the menu.
        server.click("Steve", 9, false);
        await(() -> skin("Steve").equals("Notch"));
        assertTrue(server.view("Steve").contains("Open: nothing"));
        server.chat("Steve", "/skin");
        // With Notch worn, the test expects jeb_, the only other favorite, from Random Skin.
        server.click("Steve", 0, false);
        await(() -> skin("Steve").equals("jeb_"));
        server.chat("Steve", "/skin");
        server.click("Steve", 2, false);
        await(() -> skin("Steve").equals("Steve"));
        // Slot 1 is a filler pane. The click is cancelled, so the stub's click does not move the
        // pane onto the cursor.
        server.click("Steve", 1, false);
        assertTrue(server.view("Steve").contains("1 GRAY_STAINED_GLASS_PANE"));
        assertNull(steve.getItemOnCursor());
        steve.setItemOnCursor(new ItemStack(Material.BOOK));
        // A cancelled drag leaves slot 20 empty and keeps the book on the cursor.
        server.drag("Steve", 20);
        assertFalse(server.view("Steve").contains("20 BOOK"));
        steve.getInventory().setItem(0, new ItemStack(Material.BOOK));
        server.click("Steve", 45, ClickType.SHIFT_LEFT);
        assertEquals(Material.BOOK, steve.getInventory().getItem(0).getType());
        // The book is still on the cursor, so an uncancelled double-click would clear every book,
        // Manage Favorites at slot 6 included.
        server.click("Steve", 46, ClickType.DOUBLE_CLICK);
        assertTrue(server.view("Steve").contains("6 BOOK 'Manage Favorites'"));
        server.click("Steve", 8, false);
        assertTrue(server.view("Steve").contains("Open: Skin settings"));
        server.click("Steve", 13, false);
        assertTrue(server.view("Steve").contains("Open: nothing"));
        server.chat("Steve", "/skin");
        server.click("Steve", 40, false);
        assertTrue(server.view("Steve").contains("Open: nothing"));
    }

    @Test
    void settingsButtonsActOnTheCacheAndGoBackToTheSamePage() throws Exception {
        // range(10, 38) gives 28 favorites, one past a full page, so a second page exists.
        favorites("Steve", IntStream.range(10, 38).mapToObj(i -> "s" + i).toArray(String[]::new));
        start();
        Player steve = join("Steve");
        server.chat("Steve", "/skin");
        server.click("Steve", 44, false);
        server.click("Steve", 8, false);
        // Slot 9 of the settings menu goes back to the main menu on the page it was left from,
        // here page 2.
        server.click("Steve", 9, false);
        assertTrue(server.view("Steve").contains("Open: Skins (2/2)"));
        server.chat("Steve", "/skin set notch");
        await(() -> skin("Steve").equals("Notch"));
        server.chat("Steve", "/skin settings");
        // Settings slot 5 asks for a name to drop from the cache. NOTCH is matched ignoring case
        // and reported lowercased.
        server.click("Steve", 5, false);
        server.chat("Steve", "NOTCH");
        awaitSaid(steve.messages, "Removed notch from the cache.");
        server.chat("Steve", "/skin settings");
        // Slot 3 clears the whole cache, and the console's cache info then reports 0 skins.
        server.click("Steve", 3, false);
        awaitSaid(steve.messages, "The skin cache was cleared.");
        server.console("skin cache info");
        assertTrue(said(server.console.messages).contains("Skins cached: 0"));
    }
}
