/*
 * Stands in for the view that the shared GL renderer draws on: the renderer itself is not rebuilt,
 * so this plain view draws nothing. It hands its size changes and touches to its scene.
 */
package com.belrozo.videobox.view.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class VideoRenderer extends View {
    @Nullable
    private AbsNewVideoScene mScene;
    private boolean mInitialized = false;

    public VideoRenderer(Context context) {
        super(context);
    }

    public void setScene(@Nullable AbsNewVideoScene scene) {
        mScene = scene;
    }

    /**
     * True once the view has been laid out at a positive size.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mInitialized |= w > 0 && h > 0;
        if (mScene != null) {
            mScene.onRendererSizeChanged(this, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mScene != null && mScene.onTouchEvent2(event);
    }
}
