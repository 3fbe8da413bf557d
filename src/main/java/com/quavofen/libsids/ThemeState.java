/*
 * Pairs a theme with a transparent-background flag; neither field has a setter, and differsFrom
 * compares two such snapshots field by field.
 */
package com.quavofen.libsids;

public class ThemeState {
    private ThemeUtils.Theme theme;
    private boolean transparent;
    
    public ThemeState(ThemeUtils.Theme theme, boolean transparent) {
        this.theme = theme;
        this.transparent = transparent;
    }
    
    public ThemeUtils.Theme getTheme() {
        return theme;
    }

    /**
     * Enum constants compare exactly by reference, and a null theme on either side is allowed.
     * other itself must be non-null.
     */
    public boolean differsFrom(ThemeState other) {
        if (other.getTheme() != this.getTheme()) {
            return true;
        }
        
        if (other.isTransparent() != this.isTransparent()) {
            return true;
        }
        
        return false;
        
    }
    
    public boolean isTransparent() {
        return transparent;
    }
    
    @Override
    public String toString() {
        String str = "";

        // A null theme prints with an empty name, for example "Theme= Transparent=true".
        if (getTheme() != null) {
            str += "Theme=" + getTheme().name();
        } else {
            str += "Theme=";
        }

        str += " Transparent=" + isTransparent();

        return str;
    }
}
