/*
 * Menu screens; click handling and background colour depend on which is current.
 */
package com.tortalia.skinmorph.type;

public enum SkinMorphMenuType {
    MAIN,
    SETTINGS
}
