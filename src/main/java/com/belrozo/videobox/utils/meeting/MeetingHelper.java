package com.belrozo.videobox.utils.meeting;

import com.belrozo.videobox.confapp.ConfMgr;

public final class MeetingHelper {
    private MeetingHelper() {
    }

    /**
     * Scenes may not start while the app is in no meeting, that is while there is no conference
     * status.
     */
    public static boolean isSceneStartBlocked() {
        return ConfMgr.getInstance().getConfStatusObj() == null;
    }
}
