/*
 * Stand-in for the native GL renderer's image unit, which can't be had: it takes the touches inside
 * its rectangle and calls its click listener when a touch ends there.
 */
package com.belrozo.videobox.confapp;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

public class GLImage implements IRendererUnit {
    private final RendererUnitInfo mInfo;
    @Nullable
    private Runnable mOnClickListener;

    public GLImage(RendererUnitInfo info) {
        mInfo = info;
    }

    public void setOnClickListener(@Nullable Runnable listener) {
        mOnClickListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (x < mInfo.left || x >= mInfo.left + mInfo.width || y < mInfo.top
                || y >= mInfo.top + mInfo.height) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnClickListener != null) {
            mOnClickListener.run();
        }
        return true;
    }

    @Override
    public void onGLViewSizeChanged(int width, int height) {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void onDestroy() {
    }
}
