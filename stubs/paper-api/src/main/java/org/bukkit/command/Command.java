// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
