/*
 * Holds a single fixed integer constant referenced by other code.
 */
package com.quavofen.libsids;

public final class StyleIds {

    public static final int pulseAnim = 2130968588;

}
