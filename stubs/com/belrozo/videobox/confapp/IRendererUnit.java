/*
 * Stand-in for a unit of the native GL renderer, which can't be had.
 */
package com.belrozo.videobox.confapp;

public interface IRendererUnit {
    void onGLViewSizeChanged(int width, int height);

    void onIdle();

    void pause();

    void resume();

    void onDestroy();
}
