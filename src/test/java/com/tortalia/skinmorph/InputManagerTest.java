/*
 * Drives the chat prompts that the skin menu opens, using menu clicks and chat lines on the test
 * server, and checks what the prompting player and a bystander read. One test answers a two-step
 * prompt, first with a skin name and then with a player name. The other lets a prompt run out and
 * drops another by quitting.
 */
package com.tortalia.skinmorph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Chat prompts: answers, their steps, expiry and quitting.
 */
class InputManagerTest extends ServerTest {

    @Test
    void changeSkinForAnotherTakesTwoUnbroadcastAnswers() throws Exception {
        start();
        Player steve = join("Steve");
        Player alex = join("Alex");
        server.chat("Steve", "/skin");
        server.click("Steve", 4, true);
        server.chat("Steve", "notch");
        awaitSaid(steve.messages, "Type a player name in chat (20 seconds).");
        server.chat("Steve", "Alex");
        await(() -> skin("Alex").equals("Notch"));
        server.chat("Steve", "/skin");
        server.click("Steve", 4, true);
        server.chat("Steve", "notch");
        await(() -> said(steve.messages).size() == 5);
        // A shortened name is not matched to the online player Alex here, unlike the target of the
        // set command.
        server.chat("Steve", "Al");
        awaitSaid(steve.messages, "Player Al was not found.");
        assertEquals(List.of("Type a skin name in chat (20 seconds).", "Type a player name in chat (20 seconds)."), said(steve.messages).subList(0, 2));
        assertFalse(said(alex.messages).stream().anyMatch(message -> message.startsWith("<Steve>")));
    }

    @Test
    void aPromptExpiresAfterTwentySecondsAndQuittingDropsIt() throws Exception {
        start();
        Player steve = join("Steve");
        Player alex = join("Alex");
        server.chat("Steve", "/skin");
        server.click("Steve", 6, false);
        // 390 ticks at 20 per second are 19.5 seconds, still inside the 20-second limit, and the
        // next 20 ticks pass it.
        server.getScheduler().sprint(390);
        assertEquals("Type a skin name in chat (20 seconds).", said(steve.messages).getLast());
        server.getScheduler().sprint(20);
        awaitSaid(steve.messages, "Time is up, nothing was changed.");
        server.chat("Steve", "/skin");
        server.click("Steve", 6, false);
        server.quit("Steve");
        join("Steve");
        // The line reaches the bystander as normal chat, so the earlier prompt did not survive the
        // quit.
        server.chat("Steve", "grumm");
        assertEquals("<Steve> grumm", said(alex.messages).getLast());
    }
}
