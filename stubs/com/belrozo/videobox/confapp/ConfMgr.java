/*
 * Stand-in for the native meeting engine, which can't be had: it keeps one meeting in memory, and a
 * caller plays the meeting's other side through join, leave, addUser and setVideoStatus.
 */
package com.belrozo.videobox.confapp;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfMgr {
    public interface Listener {
        void onUserVideoStatusChanged(List<Long> userIds);
    }

    private static final ConfMgr sInstance = new ConfMgr();
    private final Map<Long, CmmUser> mUsers = new HashMap<>();
    @Nullable
    private CmmConfStatus mConfStatus;
    @Nullable
    private VideoSessionMgr mVideoMgr;
    private long mMyNodeId;
    @Nullable
    private Listener mListener;

    public static ConfMgr getInstance() {
        return sInstance;
    }

    /**
     * Joins a meeting as the local user with the given node id, not sending video.
     */
    public void join(long myNodeId) {
        mConfStatus = new CmmConfStatus();
        mVideoMgr = new VideoSessionMgr();
        mMyNodeId = myNodeId;
        addUser(myNodeId, false, false);
        mUsers.get(myNodeId).mVideoStatus = new ConfAppProtos.CmmVideoStatus(false, 0);
    }

    public void leave() {
        mConfStatus = null;
        mVideoMgr = null;
        mUsers.clear();
    }

    /**
     * Adds a user with no video status yet.
     */
    public void addUser(long nodeId, boolean pureCallIn, boolean h323) {
        mUsers.put(nodeId, new CmmUser(nodeId, pureCallIn, h323));
    }

    /**
     * Sets a user's video status and reports the change to the listener.
     */
    public void setVideoStatus(long userId, @Nullable ConfAppProtos.CmmVideoStatus status) {
        mUsers.get(userId).mVideoStatus = status;
        if (mListener != null) {
            mListener.onUserVideoStatusChanged(Collections.singletonList(userId));
        }
    }

    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    @Nullable
    public CmmUser getUserById(long userId) {
        return mUsers.get(userId);
    }

    @Nullable
    public CmmUser getMyself() {
        return mUsers.get(mMyNodeId);
    }

    @Nullable
    public CmmConfStatus getConfStatusObj() {
        return mConfStatus;
    }

    @Nullable
    public VideoSessionMgr getVideoObj() {
        return mVideoMgr;
    }
}
