/*
 * Stand-in for the native GL renderer's button unit, which can't be had: an image that is clicked.
 */
package com.belrozo.videobox.confapp;

public class GLButton extends GLImage {
    public GLButton(RendererUnitInfo info) {
        super(info);
    }
}
