/*
 * Stand-in for the native GL renderer's video unit, which can't be had: it shows one user's video
 * while the user sends it and the unit is neither paused nor idle, else the user's avatar, and
 * logs what it shows, with the user id and its rectangle, as its output.
 */
package com.belrozo.videobox.confapp;

import us.zoom.androidlib.util.ZMLog;

public class VideoUnit implements IVideoUnit {
    private static final String TAG = "VideoUnit";
    private RendererUnitInfo mInfo;
    private long mUser = 0;
    private boolean mPaused = false;
    private boolean mIdle = false;
    private boolean mShowsVideo = false;

    public VideoUnit(RendererUnitInfo info) {
        mInfo = info;
    }

    public void setUnitInfo(RendererUnitInfo info) {
        mInfo = info;
        draw();
    }

    public void setUser(long userId) {
        mUser = userId;
        onUserVideoStatus();
    }

    @Override
    public void removeUser() {
        setUser(0);
    }

    public void onUserVideoStatus() {
        CmmUser user = ConfMgr.getInstance().getUserById(mUser);
        ConfAppProtos.CmmVideoStatus status = user == null ? null : user.getVideoStatusObj();
        mShowsVideo = status != null && status.getIsSending() && !mPaused && !mIdle;
        draw();
    }

    public void updateAvatar() {
        if (!mShowsVideo) {
            draw();
        }
    }

    private void draw() {
        String shown = mUser <= 0 ? "nothing" : mShowsVideo ? "video" : "avatar";
        ZMLog.i(TAG, "user " + mUser + ": " + shown + " at " + mInfo.left + "," + mInfo.top + " "
                + mInfo.width + "x" + mInfo.height);
    }

    @Override
    public void onGLViewSizeChanged(int width, int height) {
        ZMLog.i(TAG, "user " + mUser + ": view " + width + "x" + height);
    }

    @Override
    public void onIdle() {
        mIdle = true;
        onUserVideoStatus();
    }

    @Override
    public void pause() {
        mPaused = true;
        onUserVideoStatus();
    }

    @Override
    public void resume() {
        mPaused = false;
        mIdle = false;
        onUserVideoStatus();
    }

    @Override
    public void onDestroy() {
        ZMLog.i(TAG, "user " + mUser + ": destroyed");
    }

    @Override
    public long getUser() {
        return mUser;
    }

    @Override
    public int getLeft() {
        return mInfo.left;
    }

    @Override
    public int getTop() {
        return mInfo.top;
    }

    @Override
    public int getWidth() {
        return mInfo.width;
    }

    @Override
    public int getHeight() {
        return mInfo.height;
    }
}
