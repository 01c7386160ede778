/*
 * Holds the app's cloud-to-device messaging permission name as a string constant.
 */
package com.dradadex.beyondbonus.htc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dradadex.beyondbonus.htc.permission.C2D_MESSAGE";
    }
}
