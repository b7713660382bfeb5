/*
 * Kinds of typed input the menu asks the input manager to await.
 */
package com.tortalia.skinmorph.type;

public enum SkinMorphInputType {
    CHANGE_SKIN_SELF,
    CHANGE_SKIN_OTHER,
    ADD_FAVORITE,
    REMOVE_FAVORITE,
    RESET_SKIN_OTHER,
    RANDOM_SKIN_OTHER,
    REMOVE_SKIN_FROM_CACHE
}
