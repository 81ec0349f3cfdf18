package com.belrozo.nydus;

/**
 * A video's width and height in pixels; callers write the fields directly.
 */
public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
