/*
 * Fills the scene with one VideoUnit placed on the scene's renderer rectangle, gives it the local
 * user's node id on start and takes the user away on stop; each enabled or started change is
 * logged.
 */
package com.belrozo.videobox.view.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.VideoUnit;

import us.zoom.androidlib.util.ZMLog;

/**
 * The scene that ConfActivity shows: one video unit over the whole scene, showing the local user
 * while the scene is started.
 */
public class NormalVideoScene extends AbsNewVideoScene {
    private static final String TAG = "NormalVideoScene";
    @Nullable
    private VideoUnit mUnit;

    public NormalVideoScene(@NonNull VideoSceneHost host) {
        super(host);
    }

    @Override
    protected void onStateChanged() {
        ZMLog.i(TAG, "enabled " + isEnabled() + ", started " + isStarted());
    }

    @Override
    protected void onCreateUnits() {
        // The rectangle is read once here; updateLayout later replaces it with the scene's current
        // one.
        mUnit = new VideoUnit(getRendererUnitInfo());
        addUnit(mUnit);
    }

    @Override
    protected void updateLayout() {
        if (mUnit != null) {
            mUnit.setUnitInfo(getRendererUnitInfo());
        }
    }

    @Override
    protected void onStart() {
        CmmUser myself = ConfMgr.getInstance().getMyself();
        // The unit gets no user if it isn't built yet or the meeting has no local user, as after
        // leave.
        if (mUnit != null && myself != null) {
            mUnit.setUser(myself.getNodeId());
        }
    }

    @Override
    protected void onStop() {
        if (mUnit != null) {
            mUnit.removeUser();
        }
    }

    @Override
    protected void onDestroyUnits() {
        mUnit = null;
    }
}
