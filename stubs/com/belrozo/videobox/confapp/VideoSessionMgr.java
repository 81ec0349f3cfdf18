/*
 * Stand-in for the native meeting engine's video session, which can't be had: it keeps the local
 * camera's state, which a caller sets through startVideo, stopVideo and setPreviewing.
 */
package com.belrozo.videobox.confapp;

import com.belrozo.nydus.VideoSize;

public class VideoSessionMgr {
    private boolean mVideoStarted = false;
    private boolean mPreviewing = false;
    private int mWidth = 0;
    private int mHeight = 0;

    public void startVideo(int width, int height) {
        mVideoStarted = true;
        mWidth = width;
        mHeight = height;
    }

    public void stopVideo() {
        mVideoStarted = false;
    }

    public void setPreviewing(boolean previewing) {
        mPreviewing = previewing;
    }

    public boolean isSameVideo(long unitUserId, long userId) {
        return unitUserId == userId;
    }

    public boolean isVideoStarted() {
        return mVideoStarted;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    /**
     * A new object each call, since callers write to it.
     */
    public VideoSize getMyVideoSize() {
        return new VideoSize(mWidth, mHeight);
    }
}
