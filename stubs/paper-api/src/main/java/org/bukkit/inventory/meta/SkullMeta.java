// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

/** A head's meta: the profile whose skin it shows. */
public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }
}
