/*
 * Stand-in for the native meeting engine's user, which can't be had: ConfMgr keeps its fields.
 */
package com.belrozo.videobox.confapp;

import androidx.annotation.Nullable;

public class CmmUser {
    private final long mNodeId;
    private final boolean mPureCallIn;
    private final boolean mH323;
    @Nullable
    ConfAppProtos.CmmVideoStatus mVideoStatus;

    CmmUser(long nodeId, boolean pureCallIn, boolean h323) {
        mNodeId = nodeId;
        mPureCallIn = pureCallIn;
        mH323 = h323;
    }

    public long getNodeId() {
        return mNodeId;
    }

    @Nullable
    public ConfAppProtos.CmmVideoStatus getVideoStatusObj() {
        return mVideoStatus;
    }

    public boolean isPureCallInUser() {
        return mPureCallIn;
    }

    public boolean isH323User() {
        return mH323;
    }
}
