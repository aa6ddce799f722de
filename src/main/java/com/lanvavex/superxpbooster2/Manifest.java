/*
 * Declares the C2D_MESSAGE permission name constant under the app's package.
 */
package com.lanvavex.superxpbooster2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanvavex.superxpbooster2.permission.C2D_MESSAGE";
    }
}
