/*
 * Exposes the app's custom message permission name as a string constant.
 */
package com.drarora.clashfox;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.drarora.clashfox.permission.C2D_MESSAGE";
    }
}
