/*
 * Holds one username's texture property and the epoch-millisecond time it was stored, all fixed at
 * construction, and reports whether that time is older than a given expiry.
 */
package com.tortalia.skinmorph;

import com.destroystokyo.paper.profile.ProfileProperty;

public class SkinData {
    private final String username;
    private final ProfileProperty textureProperty;
    private final long lastUpdated;

    public SkinData(String username, ProfileProperty textureProperty, long lastUpdated) {
        this.username = username;
        this.textureProperty = textureProperty;
        this.lastUpdated = lastUpdated;
    }

    public String getUsername() {
        return username;
    }

    public ProfileProperty getTextureProperty() {
        return textureProperty;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * The comparison is strict, so an entry whose age equals expiryMs exactly still counts as
     * fresh.
     */
    public boolean isExpired(long expiryMs) {
        long diff = System.currentTimeMillis() - lastUpdated;
        return diff > expiryMs;
    }
}
