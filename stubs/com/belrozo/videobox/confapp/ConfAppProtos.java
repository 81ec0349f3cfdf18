/*
 * Stand-in for the native meeting engine's messages, which can't be had.
 */
package com.belrozo.videobox.confapp;

public final class ConfAppProtos {
    private ConfAppProtos() {
    }

    public static final class CmmVideoStatus {
        private final boolean mIsSending;
        private final long mResolution;

        /**
         * The resolution packs the height in the upper 16 bits and the width in the lower 16 bits.
         */
        public CmmVideoStatus(boolean isSending, long resolution) {
            mIsSending = isSending;
            mResolution = resolution;
        }

        public boolean getIsSending() {
            return mIsSending;
        }

        public long getResolution() {
            return mResolution;
        }
    }
}
