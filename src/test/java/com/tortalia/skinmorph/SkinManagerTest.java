/*
 * Checks how the plug-in retries profile lookups that come back with HTTP 429. A local front
 * server counts requests per name and either refuses them or redirects them to the same path on
 * the mojang server's port. The asserted counts fix how many tries each kind of answer gets.
 */
package com.tortalia.skinmorph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Lookups that the profile API refuses.
 */
class SkinManagerTest extends ServerTest {

    @Test
    void refusedLookupsAreTriedAgainUntilTheTriesRunOut() throws Exception {
        // In front of the profile API: notch is refused twice, grumm always, with 429.
        Map<String, Integer> requests = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, which is read back when the plug-in is started.
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            int count = requests.merge(name, 1, Integer::sum);
            // && binds tighter than ||, so grumm is refused on every request and notch only on its
            // first two.
            boolean refused = name.equals("grumm") || name.equals("notch") && count <= 2;
            exchange.getResponseHeaders().set("Location", "http://localhost:" + mojang.getPort() + "/users/profiles/minecraft/" + name);
            // -1 sends the status with no body. A 302 points the client at the profile path named
            // in Location.
            exchange.sendResponseHeaders(refused ? 429 : 302, -1);
            exchange.close();
        });
        front.start();
        try {
            start("profile-api", "http://localhost:" + front.getAddress().getPort());
            Player steve = join("Steve");
            server.chat("Steve", "/skin set notch");
            await(() -> skin("Steve").equals("Notch"));
            // Two refusals plus the successful third request give 3.
            assertEquals(3, requests.get("notch"));
            server.chat("Steve", "/skin set grumm");
            awaitSaid(steve.messages, "No profile found for grumm.");
            // grumm is refused every time, so 4 is the whole number of requests made before the
            // plug-in reports no profile.
            assertEquals(4, requests.get("grumm"));
            server.chat("Steve", "/skin set nobody");
            awaitSaid(steve.messages, "No profile found for nobody.");
            // nobody is redirected, not refused, and is asked for only once, so an answer without
            // a profile is not retried; only a 429 leads to another try.
            assertEquals(1, requests.get("nobody"));
        } finally {
            front.stop(0);
        }
    }
}
