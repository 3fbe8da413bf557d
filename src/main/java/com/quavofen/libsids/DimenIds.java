/*
 * Holds a single fixed integer constant referenced by other code.
 */
package com.quavofen.libsids;

public final class DimenIds {

    public static final int progressStrokeWidth = 2131165579;

}
