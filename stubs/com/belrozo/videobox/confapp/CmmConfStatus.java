/*
 * Stand-in for the native meeting engine's conference status, which can't be had.
 */
package com.belrozo.videobox.confapp;

public class CmmConfStatus {
    public boolean isSameUser(long userId1, long userId2) {
        return userId1 == userId2;
    }
}
