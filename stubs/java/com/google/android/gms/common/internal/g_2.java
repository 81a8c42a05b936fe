package com.google.android.gms.common.internal;

/**
 * Stand-in for the game-service library's argument helper (not served): j hands its argument back.
 */
public final class g_2 {
    public static <T> T j(T reference) {
        return reference;
    }
}
