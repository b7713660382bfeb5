// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package com.destroystokyo.paper.profile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** A game profile: id, name and properties by name (one "textures" property is the skin). */
public class PlayerProfile {
    private final UUID id;
    private final String name;
    private final Map<String, ProfileProperty> properties = new LinkedHashMap<>();

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public Collection<ProfileProperty> getProperties() {
        return properties.values();
    }

    public void setProperty(ProfileProperty property) {
        properties.put(property.getName(), property);
    }

    public PlayerProfile copy() {
        PlayerProfile copy = new PlayerProfile(id, name);
        copy.properties.putAll(properties);
        return copy;
    }
}
