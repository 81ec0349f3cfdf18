/*
 * Hosts the meeting's video. onCreate builds a renderer view and a NormalVideoScene bound to it,
 * enables the scene, routes the meeting's video status changes to it and shows the renderer. Each
 * later lifecycle step is forwarded to the scene: start and stop with onStart and onStop, resuming
 * and pausing its units with onResume and onPause, and release with onDestroy, which also drops
 * the meeting listener.
 */
package com.belrozo.videobox;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.view.video.NormalVideoScene;
import com.belrozo.videobox.view.video.VideoRenderer;
import com.belrozo.videobox.view.video.VideoSceneHost;

import us.zoom.androidlib.app.ZMActivity;

/**
 * The launcher: shows the meeting's video scene on the renderer view and drives the scene through
 * the activity's lifecycle.
 */
public class ConfActivity extends ZMActivity implements VideoSceneHost {
    private VideoRenderer mRenderer;
    private NormalVideoScene mScene;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRenderer = new VideoRenderer(this);
        mScene = new NormalVideoScene(this);
        // The scene is set before setContentView, so the renderer's first size change during
        // layout already reaches the scene.
        mRenderer.setScene(mScene);
        mScene.setEnabled(true);
        ConfMgr.getInstance().setListener(mScene::onUserVideoStatusChanged);
        setContentView(mRenderer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mScene.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScene.resumeUnits();
    }

    @Override
    protected void onPause() {
        mScene.pauseUnits();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mScene.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mScene.release();
        // Cleared so the single ConfMgr instance stops calling into the released scene.
        ConfMgr.getInstance().setListener(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public VideoRenderer getVideoRenderer() {
        return mRenderer;
    }

    @Nullable
    @Override
    public ConfActivity getConfActivity() {
        return this;
    }
}
