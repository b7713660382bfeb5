// Stand-in for Mojang's profile and session API (stubs/mojang-api), written for this project; not Mojang's code.
package standin.mojang;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers GET /users/profiles/minecraft/<name> with {"id","name"} and
 * GET /session/minecraft/profile/<id>?unsigned=false with the account's signed "textures"
 * property, for the accounts in accounts.txt; anything else is 404. The textures are signed
 * SHA1withRSA with a key pair made at start.
 */
public class MojangApi {
    private final Map<String, String[]> byName = new HashMap<>();
    private final Map<String, String[]> byId = new HashMap<>();
    private final KeyPair keys;
    private final HttpServer server;

    public MojangApi(int port) throws IOException, GeneralSecurityException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(MojangApi.class.getResourceAsStream("/accounts.txt"), StandardCharsets.UTF_8))) {
            in.lines().filter(line -> !line.isBlank() && !line.startsWith("#")).forEach(line -> {
                String[] fields = line.trim().split("\\s+");
                // Ids here are dashless name-based UUIDs of the lowercased name, whereas real
                // account ids are not derived from the name.
                String id = UUID.nameUUIDFromBytes(fields[0].toLowerCase().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                String[] account = {id, fields[0], fields[1]};
                byName.put(fields[0].toLowerCase(), account);
                byId.put(id, account);
            });
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The key pair is made anew on each start, so signatures verify only against this key and
        // not against Mojang's published signing key.
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // This stub keeps no rate limit and never answers 429, unlike the real profile API, which
        // does when requests come too fast.
        server.createContext("/users/profiles/minecraft/", exchange -> {
            String[] account = byName.get(last(exchange).toLowerCase());
            answer(exchange, account == null ? null : "{\"id\":\"%s\",\"name\":\"%s\"}".formatted(account[0], account[1]));
        });
        server.createContext("/session/minecraft/profile/", exchange -> {
            String[] account = byId.get(last(exchange));
            answer(exchange, account == null ? null : session(account, "unsigned=false".equals(exchange.getRequestURI().getQuery())));
        });
        server.start();
    }

    private static String last(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String session(String[] account, boolean signed) {
        String textures = "{\"timestamp\":%d,\"profileId\":\"%s\",\"profileName\":\"%s\",\"textures\":{\"SKIN\":{\"url\":\"%s\"}}}"
                .formatted(System.currentTimeMillis(), account[0], account[1], account[2]);
        String value = Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8));
        String signature = "";
        if (signed) {
            try {
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(keys.getPrivate());
                signer.update(value.getBytes(StandardCharsets.UTF_8));
                signature = ",\"signature\":\"" + Base64.getEncoder().encodeToString(signer.sign()) + "\"";
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return "{\"id\":\"%s\",\"name\":\"%s\",\"properties\":[{\"name\":\"textures\",\"value\":\"%s\"%s}]}".formatted(account[0], account[1], value, signature);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        MojangApi api = new MojangApi(Integer.parseInt(args[0]));
        System.out.println("Mojang API stand-in on http://localhost:" + api.getPort() + " (profiles: /users/profiles/minecraft, sessions: /session/minecraft/profile)");
    }
}
