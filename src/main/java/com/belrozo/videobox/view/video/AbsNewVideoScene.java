/*
 * Base class for one video scene drawn on a shared renderer: it keeps the scene's offset and size,
 * the renderer units it owns, and the lifecycle flags that subclasses react to. Units are built by
 * onCreateUnits only once a positive size is known, through applyViewSize, and are torn down by
 * release or reconstruct, which call onDestroyUnits and clear the size. start and stop flip the
 * started flag and call onStateChanged before onStart or onStop. Work meant for the renderer is
 * queued until the first size update. Units can be handed to another scene, which later destroys
 * them as pending units.
 */
package com.belrozo.videobox.view.video;

import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.nydus.VideoSize;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.GLButton;
import com.belrozo.videobox.confapp.GLImage;
import com.belrozo.videobox.confapp.IRendererUnit;
import com.belrozo.videobox.confapp.IVideoUnit;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.VideoUnit;
import com.belrozo.videobox.utils.meeting.MeetingHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.ZMLog;

public abstract class AbsNewVideoScene {
    private static final String TAG = "AbsNewVideoScene";
    protected final VideoSceneHost host;

    /**
     * Offset and size stay zero until the first positive size arrives; onRendererSizeChanged
     * treats zero width and height as the first update, and teardown returns them to zero.
     */
    private int mOffsetY = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mEnabled = false;
    private boolean mStarted = false;
    private boolean mUnitsCreated = false;
    private boolean mPaused = false;
    /**
     * Set by preload or setPreloaded; teardown(false) reads it to preload again after destroying
     * the units.
     */
    private boolean mPreloaded = false;

    private int mOffsetX = 0;

    private boolean mVisible = false;
    /**
     * Units this scene owns, in the order they were added; touch dispatch and every call that
     * reaches all units walk this order.
     */
    private List<IRendererUnit> mUnits = new ArrayList<>();
    /**
     * Units handed over by another scene's transferUnitsTo; they are never laid out here and are
     * freed only by releasePendingUnits.
     */
    private List<IRendererUnit> mPendingUnits = new ArrayList<>();
    /**
     * Actions queued by runOnGLThread while the renderer is not initialized; drained once, on the
     * first size update.
     */
    private LinkedList<Runnable> mPendingTasks = new LinkedList<>();

    public AbsNewVideoScene(@NonNull VideoSceneHost host) {
        this.host = host;
    }

    public void onInit() {
    }

    public void onDestroy() {
    }

    @Nullable
    public Rect getUnitRect(int index) {
        return new Rect();
    }

    /**
     * Runs the action at once if the renderer is initialized, otherwise queues it; with no
     * renderer the action is logged and dropped, so it never runs later.
     */
    public void runOnGLThread(@NonNull Runnable action) {
        VideoRenderer renderer = host.getVideoRenderer();
        if (renderer == null) {
            ZMLog.e(TAG, "runOnGLThread: mRenderer is null");
            return;
        }

        if (renderer.isInitialized()) {
            action.run();
        } else {
            mPendingTasks.add(action);
        }
    }

    public void onUserEvent(long userId, int event) {

    }

    public void onUserStatusChanged(List<Long> list) {
    }

    public void onUserAudioStatusChanged(List<Long> list) {
    }

    public void onUserListChanged(List<Long> list) {
    }

    public void onUserVideoStatusChanged(List<Long> list) {
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.e(TAG, "onUserVideoStatusChanged: videoMgr is null");
            return;
        }

        if (list.isEmpty()) {
            return;
        }

        if (list.size() > 100) { // 避免 O(n*m) 的复杂度，如果大量人同时停止视频，全部刷新算了
            // Every video unit is refreshed here, whether or not its user is in the list.
            for (IRendererUnit unit : mUnits) {
                if (unit instanceof VideoUnit) {
                    ((VideoUnit) unit).onUserVideoStatus();
                }
            }
        } else {
            // Each user id is matched against every video unit; a unit is refreshed once per id
            // that isSameVideo pairs with it, so two ids for the same video refresh it twice.
            for (Long userId : list) {
                for (IRendererUnit unit : mUnits) {
                    if (unit instanceof VideoUnit) {
                        VideoUnit videoUnit = (VideoUnit) unit;
                        if (videoMgr.isSameVideo(videoUnit.getUser(), userId)) {
                            videoUnit.onUserVideoStatus();
                        }
                    }
                }
            }
        }
    }

    public void onUserVideoChanged(List<Long> list) {

    }

    public void onUserShareChanged(List<Long> list) {

    }

    public void onHide() {

    }

    protected void onVisibleChanged(boolean visible) {

    }

    public void onClick() {

    }

    public void onIndexChanged(int index) {

    }

    public void onItemChanged(int index) {

    }

    public boolean onTouchDown(MotionEvent event) {
        return false;
    }

    public void onDrag(float distanceX, float distanceY) {

    }

    public void onFling(float velocityX, float velocityY) {

    }

    public int getUnitIndexAt(float x, float y) {
        return -1;
    }

    public void onIndexesChanged(List<Integer> list) {

    }

    public void onMotionEvent(MotionEvent event) {
    }

    public void onSceneShown() {

    }

    public void onSceneHidden() {

    }

    @Nullable
    public CharSequence getUnitLabel(int index) {
        return "";
    }

    /**
     * Called after the enabled or started flag changes (setEnabled, start, stop, teardown), and
     * before onStart or onStop runs.
     */
    protected abstract void onStateChanged();

    public final VideoSceneHost getHost() {
        return host;
    }

    @Nullable
    public final ConfActivity getActivity() {
        return host.getConfActivity();
    }

    protected final boolean isActivityActive() {
        ZMActivity activity = host.getConfActivity();
        return activity != null && activity.isActive();
    }

    public final void setPreloaded() {
        mPreloaded = true;
    }

    public final boolean isPreloaded() {
        return mPreloaded;
    }

    public final boolean isPaused() {
        return mPaused;
    }

    public final void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    public final boolean isVisible() {
        return mVisible;
    }

    public final boolean isEnabled() {
        return mEnabled;
    }

    public final void setEnabled(boolean enabled) {
        mEnabled = enabled;
        onStateChanged();
    }

    public final boolean isUnitsCreated() {
        return mUnitsCreated;
    }

    public final boolean isStarted() {
        return mStarted;
    }

    /**
     * True only for a scene that preload loaded and paused; reconstruct then just tears it down
     * instead of rebuilding it.
     */
    public final boolean isPreloadedAndPaused() {
        return mPreloaded && mPaused;
    }

    @NonNull
    protected final RendererUnitInfo getRendererUnitInfo() {
        // Builds a new snapshot of the current offset and size on each call, so later offset
        // changes do not alter a returned object.
        return new RendererUnitInfo(mOffsetX, mOffsetY, mWidth, mHeight);
    }

    public final boolean hasUnits() {
        return mUnits.size() > 0;
    }

    public final void addUnit(@NonNull IRendererUnit videoUnit) {
        mUnits.add(videoUnit);
    }

    public final void removeUnit(@NonNull IRendererUnit videoUnit) {
        mUnits.remove(videoUnit);
    }

    public final boolean containsUnit(@NonNull IRendererUnit unit) {
        return mUnits.indexOf(unit) >= 0;
    }

    /**
     * Moves every non-null unit into the target scene's pending list and empties this scene's
     * list, so this scene no longer pauses, touches or destroys them; the target must call
     * releasePendingUnits to free them.
     */
    public final void transferUnitsTo(@NonNull AbsNewVideoScene scene) {
        for (IRendererUnit unit : mUnits) {
            if (unit != null) {
                scene.mPendingUnits.add(unit);
            }
        }
        mUnits.clear();
    }

    public final boolean hasPendingUnits() {
        return mPendingUnits.size() > 0;
    }

    public final void releasePendingUnits() {
        // Every video unit loses its user before any unit is destroyed; merging the two passes
        // would change that order.
        for (IRendererUnit pendingUnit : mPendingUnits) {
            if (pendingUnit instanceof IVideoUnit) {
                ((IVideoUnit) pendingUnit).removeUser();
            }
        }

        for (IRendererUnit pendingUnit : mPendingUnits) {
            if (pendingUnit != null) {
                pendingUnit.onDestroy();
            }
        }

        mPendingUnits.clear();
        // Subclass hook, called after the pending list is empty.
        onPendingReleased();
    }

    protected void onPendingReleased() {
    }

    protected abstract void onCreateUnits();

    protected abstract void updateLayout();

    protected abstract void onStart();

    protected void onResumed() {
    }

    protected abstract void onStop();

    protected void onStopped() {
    }

    protected abstract void onDestroyUnits();

    protected void onBeforeDestroy() {
    }

    @Nullable
    public final VideoRenderer getRenderer() {
        return host.getVideoRenderer();
    }

    /**
     * The first call (width and height still zero) drains the queued renderer tasks before sizing;
     * a task queued by preload may already create the units, and then the following applyViewSize
     * returns at once. Later calls pass the new size to every unit and relayout only when both
     * sides are positive.
     */
    public void onRendererSizeChanged(@NonNull VideoRenderer renderer, int w, int h) {
        if (mWidth == 0 && mHeight == 0) {
            // first update
            for (Runnable runnable : mPendingTasks) {
                runnable.run();
            }
            mPendingTasks.clear();

            applyViewSize(w, h, true);
        } else {
            for (IRendererUnit unit : mUnits) {
                if (unit != null) {
                    unit.onGLViewSizeChanged(w, h);
                }
            }

            mWidth = w;
            mHeight = h;

            if (mWidth > 0 && mHeight > 0) {
                updateLayout();
            }
        }
    }

    public final void setViewSize(int w, int h) {
        applyViewSize(w, h, true);
    }

    /**
     * Does nothing once units exist, so a size change after creation must go through
     * onRendererSizeChanged or a teardown. Units are built only when both sides are positive; for
     * example, 0 by 720 stores the size but builds nothing.
     */
    public final void applyViewSize(int w, int h, boolean resetOffset) {
        if (mUnitsCreated) {
            return;
        }

        // Passing false keeps an offset set earlier, as preload does with its Integer.MIN_VALUE
        // offset.
        if (resetOffset) {
            mOffsetX = 0;
            mOffsetY = 0;
        }

        mWidth = w;
        mHeight = h;

        if (mWidth > 0 && mHeight > 0) {
            onCreateUnits();
            mUnitsCreated = true;

            if (mStarted) {
                // the scene was started before its units existed
                ZMLog.i(TAG, "onCreateUnits, call onStart again for it has been started");
                onStart();
            }
        }
    }

    /**
     * Ignored when already started or when MeetingHelper blocks scene starts; a blocked call
     * leaves the flag false, so a later call can still start the scene.
     */
    public final void start() {
        if (mStarted) {
            return;
        }

        if (MeetingHelper.isSceneStartBlocked()) {
            return;
        }

        mStarted = true;
        onStateChanged();
        onStart();
    }

    /**
     * Calls onIdle on each unit without changing the paused flag.
     */
    public final void idleUnits() {
        for (int i = 0; i < mUnits.size(); i++) {
            IRendererUnit unit = mUnits.get(i);
            if (unit != null) {
                unit.onIdle();
            }
        }
    }

    /**
     * The paused flag is set before the units are paused, and while it is set onTouchEvent2
     * ignores every touch.
     */
    public final void pauseUnits() {
        mPaused = true;

        for (IRendererUnit unit : mUnits) {
            if (unit != null) {
                unit.pause();
            }
        }
    }

    protected void onPaused() {
    }

    /**
     * Clears the paused flag, resumes each unit, then lets the subclass react in onResumed.
     */
    public final void resumeUnits() {
        mPaused = false;

        for (IRendererUnit unit : mUnits) {
            if (unit != null) {
                unit.resume();
            }
        }

        onResumed();
    }

    /**
     * Only a started scene is stopped; the flag is cleared and onStateChanged runs before onStop.
     */
    public final void stop() {
        if (!mStarted) {
            return;
        }

        mStarted = false;
        onStateChanged();
        onStop();
    }

    /**
     * Skipped when the scene already owns units. Otherwise it marks the scene preloaded and, right
     * away or at the first size update, builds the units at the renderer's size with the offset
     * left at Integer.MIN_VALUE, pauses them and starts the scene.
     */
    public final void preload() {
        ZMLog.i(TAG, "preload");

        if (hasUnits()) {
            // it's already loaded
            return;
        }

        mPreloaded = true;

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                setOffsetX(Integer.MIN_VALUE);

                // resetOffset is false so the offset set on the line above survives.
                applyViewSize(getRenderer().getWidth(), getRenderer().getHeight(), false);
                pauseUnits();
                start();
            }
        });
    }

    /**
     * A preloaded, paused scene is only torn down; an enabled scene is stopped, rebuilt at its
     * previous size and started again; any other scene is left as it is.
     */
    public final void reconstruct() {
        ZMLog.d(TAG, "reconstruct");

        if (isPreloadedAndPaused()) {
            teardown(true);
        } else if (mEnabled) {
            stop();
            // The size is saved first because teardown resets width and height to zero.
            int w = mWidth;
            int h = mHeight;

            teardown(true);

            applyViewSize(w, h, true);
            start();
        }
    }

    public final void release() {
        teardown(false);
    }

    /**
     * Does nothing before units exist. Pending units are released and owned units destroyed and
     * cleared, then the subclass frees its own state in onDestroyUnits before the flags and
     * geometry are reset.
     */
    private void teardown(boolean skipPreload) {
        if (!mUnitsCreated) {
            return;
        }

        if (hasPendingUnits()) {
            releasePendingUnits();
        }

        if (mUnits.size() > 0) {
            for (IRendererUnit unit : mUnits) {
                if (unit != null) {
                    unit.onDestroy();
                }
            }
            mUnits.clear();
        }

        onDestroyUnits();
        mUnitsCreated = false;
        mStarted = false;
        onStateChanged();

        mOffsetX = 0;
        mOffsetY = 0;
        mWidth = 0;
        mHeight = 0;

        // release passes false, so a preloaded scene is preloaded again while the activity is
        // active; reconstruct passes true because it rebuilds the scene itself.
        if (!skipPreload && mPreloaded) {
            ConfActivity activity = host.getConfActivity();
            if (activity != null && activity.isActive()) {
                preload();
            }
        }
    }

    public final int getWidth() {
        return mWidth;
    }

    public final int getHeight() {
        return mHeight;
    }

    public final int getOffsetX() {
        return mOffsetX;
    }

    public final int getOffsetY() {
        return mOffsetY;
    }

    /**
     * Right edge in renderer coordinates; for example, offset 200 and width 540 give 740.
     */
    public final int getRight() {
        return mOffsetX + mWidth;
    }

    /**
     * Also resets the vertical offset to zero; layout is redone only when units exist and both
     * sides are positive.
     */
    public final void setOffsetX(int offsetX) {
        mOffsetX = offsetX;
        mOffsetY = 0;

        if (mUnitsCreated && mWidth > 0 && mHeight > 0) {
            updateLayout();
        }
    }

    public final void updateAvatars() {
        if (!mUnitsCreated) {
            return;
        }

        for (IRendererUnit unit : mUnits) {
            if (unit instanceof VideoUnit) {
                ((VideoUnit) unit).updateAvatar();
            }
        }
    }

    public final void relayout() {
        if (!mUnitsCreated) {
            return;
        }

        updateLayout();
    }

    /**
     * Shifts the horizontal offset by a relative amount; for example, an offset of -1080 scrolled
     * by 300 becomes -780.
     */
    public final void scrollBy(int offsetX) {
        mOffsetX += offsetX;

        if (mUnitsCreated && mWidth > 0 && mHeight > 0) {
            updateLayout();
        }
    }

    public final void onRelayout() {
        ZMLog.i(TAG, "onRelayout");
        relayout();
    }

    /**
     * Returns false while paused. Otherwise only GLButton and GLImage units see the event, in list
     * order, and the first one that consumes it ends the search.
     */
    @CallSuper
    public boolean onTouchEvent2(MotionEvent event) {
        if (mPaused) {
            return false;
        }

        for (IRendererUnit unit : mUnits) {
            if (unit instanceof GLButton) {
                if (((GLButton) unit).onTouchEvent(event)) {
                    return true;
                }
            } else if (unit instanceof GLImage) {
                if (((GLImage) unit).onTouchEvent(event)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only for a unit with a positive user id whose bounds strictly contain the touch point;
     * a point exactly on an edge counts as outside.
     */
    protected static boolean isTouchInUnit(MotionEvent event, @Nullable IVideoUnit videoUnit) {
        if (videoUnit == null) {
            return false;
        }

        if (videoUnit.getUser() <= 0) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        return x > videoUnit.getLeft() && x < videoUnit.getLeft() + videoUnit.getWidth()
                && y > videoUnit.getTop() && y < videoUnit.getTop() + videoUnit.getHeight();
    }

    /**
     * Starts from 100 by 100 and returns that unchanged when the user, the local user, the video
     * status or the conference status is missing.
     */
    protected static VideoSize getVideoSizeForUser(long userId) {
        VideoSize videoSize = new VideoSize(100, 100);

        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        if (user == null) {
            return videoSize;
        }

        CmmUser myself = ConfMgr.getInstance().getMyself();
        if (myself == null) {
            return videoSize;
        }

        ConfAppProtos.CmmVideoStatus videoStatus = user.getVideoStatusObj();
        if (videoStatus == null) {
            return videoSize;
        }

        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
        if (confStatus == null) {
            return videoSize;
        }

        // For the local user, the size comes from the video manager only while video is started or
        // previewing.
        if (confStatus.isSameUser(userId, myself.getNodeId())) {
            VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
            if (videoMgr == null) {
                return videoSize;
            }

            if (videoMgr.isVideoStarted() || videoMgr.isPreviewing()) {
                videoSize = videoMgr.getMyVideoSize();
            } else {
                videoSize = new VideoSize(100, 100);
            }
        } else {
            // A remote user who is not sending video keeps 100 by 100.
            if (!videoStatus.getIsSending()) {
                return videoSize;
            }

            ConfAppProtos.CmmVideoStatus userVideoStatus = user.getVideoStatusObj();
            boolean sending = userVideoStatus != null && userVideoStatus.getIsSending();
            if (user.isPureCallInUser() || (user.isH323User() && !sending)) {
                videoSize.width = videoSize.height = 100;
            } else {
                // resolution packs the height in the upper 16 bits and the width in the lower 16 bits
                long resolution = videoStatus.getResolution();
                // For example, a resolution of 0x02D00500 gives height 0x02D0 (720) and width
                // 0x0500 (1280).
                videoSize.height = (int) (resolution & 0xFFFF0000) >> 16;
                videoSize.width = (int) (resolution & 0x0000FFFF);
            }
        }

        // A size from either branch with a side of zero or less falls back to 16 by 9.
        if (videoSize.width <= 0 || videoSize.height <= 0) {
            videoSize.width = 16;
            videoSize.height = 9;
        }

        return videoSize;
    }
}
