package com.belrozo.videobox.view.video;

import androidx.annotation.Nullable;

import com.belrozo.videobox.ConfActivity;

/**
 * What a video scene lives in: the shared renderer and the activity that shows it.
 */
public interface VideoSceneHost {
    @Nullable
    VideoRenderer getVideoRenderer();

    @Nullable
    ConfActivity getConfActivity();
}
