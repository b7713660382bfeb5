// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** The server console: holds every permission; what it receives is kept and printed as plain text. */
public class ConsoleCommandSender implements CommandSender {
    public final List<Component> messages = new CopyOnWriteArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
        System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
