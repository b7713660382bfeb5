/*
 * Base class for the plug-in tests. Each test gets a fresh temporary folder and server, while one
 * MojangApi instance serves every test of a class. start writes config.yml and enables the
 * plug-in, and join and favorites set up players. await, said and skin turn the asynchronous
 * results into checks that poll up to a 10-second limit. Each test must call start, because the
 * after-each hook stops the server it created.
 */
package com.tortalia.skinmorph;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.mojang.MojangApi;

/**
 * Runs the plug-in from target/classes on the stand-in server in a temporary folder, as its
 * console loads it, with the Mojang API stand-in on a free loopback port.
 */
abstract class ServerTest {
    /**
     * Being static, it is started once before a class's tests and stopped after them.
     */
    static MojangApi mojang;
    @TempDir
    Path dir;
    Server server;

    @BeforeAll
    static void startMojang() throws Exception {
        mojang = new MojangApi(0);
    }

    @AfterAll
    static void stopMojang() {
        mojang.stop();
    }

    @AfterEach
    void stopServer() throws InterruptedException {
        server.stop();
    }

    Path data(String file) {
        return dir.resolve("plugins/SkinMorph/" + file);
    }

    /**
     * On the first start config.yml points at the Mojang stand-in, with the settings given as key,
     * value pairs.
     */
    void start(Object... settings) throws Exception {
        // Settings apply only while config.yml is missing, so a later start in the same test keeps
        // the first values.
        if(!Files.exists(data("config.yml"))) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
            config.set("profile-api", "http://localhost:" + mojang.getPort() + "/users/profiles/minecraft");
            config.set("session-api", "http://localhost:" + mojang.getPort() + "/session/minecraft/profile");
            config.set("retry-delay", 100);
            // Settings come in key and value pairs: start("language", "xx") reads settings[0] as
            // the key and settings[1] as its value.
            for(int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
            config.save(data("config.yml").toFile());
        }
        server = new Server(dir.toFile());
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    /**
     * Joins an operator and waits until his own skin is on.
     */
    Player join(String name) throws InterruptedException {
        server.setOp(name, true);
        Player player = server.join(name);
        // Players who should wear another skin when they join need server.join instead, because
        // this wait would run out.
        await(() -> skin(name).equals(name));
        return player;
    }

    void favorites(String player, String... skins) throws IOException {
        Files.createDirectories(data(""));
        // Overwrites favorites.yml with a single player's list, so names a and b become "[a, b]"
        // under that player's id.
        Files.writeString(data("favorites.yml"), "players:\n  " + uuid(player) + ": [" + String.join(", ", skins) + "]\n");
    }

    /**
     * The account whose skin the player wears, "" for none.
     */
    String skin(String player) {
        // The first line of the view reads "Skin: " followed by the account name, and the rest of
        // that line is returned.
        return server.view(player).lines().findFirst().orElseThrow().substring("Skin: ".length());
    }

    static String textures(Player player) {
        return player.getPlayerProfile().getProperties().iterator().next().getValue();
    }

    String read(String file) {
        try {
            return Files.readString(data(file));
        } catch(IOException e) {
            // A missing file reads as empty, so polls can run before the plug-in writes the file.
            return "";
        }
    }

    static String uuid(String name) {
        // The name-based id of "OfflinePlayer:" plus the name, which the seeded YAML files use as
        // player keys.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    static List<String> said(List<Component> messages) {
        return messages.stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    static void awaitSaid(List<Component> messages, String text) throws InterruptedException {
        await(() -> said(messages).contains(text));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each 20 ms sleep and fails with "timed out" once 10 seconds
        // (10_000_000_000 nanoseconds) have passed.
        for(long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.nanoTime() < end, "timed out");
        }
    }
}
