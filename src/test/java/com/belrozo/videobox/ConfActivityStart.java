package com.belrozo.videobox;

import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app, as the README shows: joins a meeting through the meeting stand-in and runs
 * ConfActivity in Robolectric while the local user's camera turns on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfActivityStart {
    @Test
    public void run() {
        ConfMgr conf = ConfMgr.getInstance();
        conf.join(1);
        ActivityController<ConfActivity> controller = Robolectric.buildActivity(ConfActivity.class).setup();
        conf.getVideoObj().startVideo(1280, 720);
        conf.setVideoStatus(1, new ConfAppProtos.CmmVideoStatus(true, 720 << 16 | 1280));
        controller.pause().stop().destroy();
        conf.leave();
    }
}
