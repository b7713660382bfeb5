// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package com.destroystokyo.paper.profile;

/** A signed profile property such as "textures". */
public class ProfileProperty {
    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value) {
        this(name, value, null);
    }

    public ProfileProperty(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
