/*
 * Stand-in for a video unit of the native GL renderer, which can't be had.
 */
package com.belrozo.videobox.confapp;

public interface IVideoUnit extends IRendererUnit {
    long getUser();

    void removeUser();

    int getLeft();

    int getTop();

    int getWidth();

    int getHeight();
}
