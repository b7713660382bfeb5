// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit;

public record Location(double x, double y, double z) {
}
