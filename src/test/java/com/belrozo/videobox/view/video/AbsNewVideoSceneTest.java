/*
 * Checks the video scene's behaviour through NormalVideoScene. Each test joins the meeting as user
 * 1, launches ConfActivity through Robolectric, drives the activity, its renderer or fresh scenes,
 * and asserts on the lines that NormalVideoScene and VideoUnit log, read back through ShadowLog. A
 * unit's line names its user, what it shows and its rectangle, so a unit's state is checked
 * through its last lines. The ConfMgr singleton is shared state, and leave resets it after each
 * test.
 */
package com.belrozo.videobox.view.video;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.belrozo.nydus.VideoSize;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.ConfAppProtos.CmmVideoStatus;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.GLButton;
import com.belrozo.videobox.confapp.GLImage;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.VideoUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the video scenes, run on the scene that ConfActivity creates (its renderer view is
 * 320 by 414 here) or on a second NormalVideoScene sharing its renderer. What a unit shows is read
 * from its log.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsNewVideoSceneTest {
    /**
     * The local user's node id; VideoUnit logs it as "user 1".
     */
    private static final long ME = 1;
    /**
     * A remote user, present only once a test adds it.
     */
    private static final long OTHER = 2;
    /**
     * The same singleton the activity's scene reads, so changes made here also reach that scene.
     */
    private final ConfMgr conf = ConfMgr.getInstance();
    private ActivityController<ConfActivity> controller;
    private ConfActivity activity;

    /**
     * join comes before setup, because the activity's scene starts during setup and start is
     * refused while there is no conference status.
     */
    @Before
    public void launch() {
        conf.join(ME);
        controller = Robolectric.buildActivity(ConfActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Without this, the next test's join would find this test's users still in place and the old
     * scene still listening.
     */
    @After
    public void leave() {
        conf.leave();
        conf.setListener(null);
    }

    /**
     * A second scene on the activity's renderer, sized 300 by 200, so its unit is built and shows
     * user 1 once started; its 300x200 rectangle tells its lines apart from those of the
     * activity's scene.
     */
    private NormalVideoScene startedScene() {
        NormalVideoScene scene = new NormalVideoScene(activity);
        scene.setViewSize(300, 200);
        scene.start();
        return scene;
    }

    /** The scene's and its units' log lines, oldest first. */
    private static List<String> logs() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only these two tags are kept, so lines from other classes can't shift the counts and
            // tail positions that the tests compare.
            if (item.tag.equals("NormalVideoScene") || item.tag.equals("VideoUnit")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    private static List<String> lastLogs(int count) {
        List<String> lines = logs();
        // Throws IndexOutOfBoundsException if fewer than count lines were logged.
        return lines.subList(lines.size() - count, lines.size());
    }

    private static String lastLog() {
        return lastLogs(1).get(0);
    }

    private static void tap(View view, float x, float y) {
        // A down and then an up at the same point; GLImage takes both and runs its click on the
        // up.
        view.dispatchTouchEvent(touchAt(x, y));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static MotionEvent touchAt(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    private static void assertVideoSize(String expected, long userId) {
        VideoSize size = AbsNewVideoScene.getVideoSizeForUser(userId);
        assertEquals(expected, size.width + "x" + size.height);
    }

    @Test
    public void activityStartsAndStopsItsScene() {
        // enabled in onCreate, started in onStart before the view is laid out, started again once
        // its unit exists
        assertEquals(asList("enabled true, started false", "enabled true, started true",
                "user 1: avatar at 0,0 320x414"), logs());

        // Pausing and stopping log the stopped state, then the unit losing its user, where user 0
        // shows nothing.
        controller.pause().stop();
        assertEquals(asList("enabled true, started false", "user 0: nothing at 0,0 320x414"),
                lastLogs(2));
    }

    @Test
    public void startIsRefusedInNoMeetingAndWorksLater() {
        NormalVideoScene scene = new NormalVideoScene(activity);
        // With no conference status start is refused; the same scene starts once a meeting is
        // joined again.
        conf.leave();
        scene.start();
        assertFalse(scene.isStarted());

        conf.join(ME);
        scene.start();
        assertTrue(scene.isStarted());
    }

    @Test
    public void rendererSizeReachesSceneAndUnits() {
        // The new size triggers onSizeChanged, which passes 200 by 100 to the activity's scene;
        // its unit first logs the view size, then its new rectangle.
        activity.getVideoRenderer().layout(0, 0, 200, 100);
        assertEquals(asList("user 1: view 200x100", "user 1: avatar at 0,0 200x100"), lastLogs(2));

        NormalVideoScene scene = new NormalVideoScene(activity);
        scene.setViewSize(300, 200);
        // A positive view size alone builds the units, without start; the right edge is offset
        // plus width, 0 + 300.
        assertTrue(scene.isUnitsCreated());
        assertEquals(300, scene.getRight());
    }

    @Test
    public void unitsAreBuiltOnlyAtPositiveSizeAndStartedAgain() {
        NormalVideoScene scene = new NormalVideoScene(activity);
        scene.start();
        // A zero width builds nothing; once the size is positive the units are built, and because
        // the scene was already started the unit gets user 1 at once.
        scene.setViewSize(0, 720);
        assertFalse(scene.hasUnits());

        scene.setViewSize(320, 720);
        assertEquals("user 1: avatar at 0,0 320x720", lastLog());
    }

    @Test
    public void runOnGLThreadRunsAtOnceOnInitializedRenderer() {
        List<String> runs = new ArrayList<>();
        // The activity's renderer was laid out during setup, so the task runs before runOnGLThread
        // returns.
        new NormalVideoScene(activity).runOnGLThread(() -> runs.add("ran"));
        assertEquals(singletonList("ran"), runs);
    }

    @Test
    public void runOnGLThreadQueuesUntilFirstSizeAndDropsWithNoRenderer() {
        // Only created, never laid out, so its renderer has no positive size yet and tasks are
        // queued.
        ConfActivity created = Robolectric.buildActivity(ConfActivity.class).create().get();
        NormalVideoScene scene = new NormalVideoScene(created);
        List<Boolean> unitsWhenRun = new ArrayList<>();
        scene.runOnGLThread(() -> unitsWhenRun.add(scene.hasUnits()));
        assertTrue(unitsWhenRun.isEmpty());

        // The first size runs the queued task before the units are built, so it records false.
        scene.onRendererSizeChanged(created.getVideoRenderer(), 320, 720);
        assertEquals(singletonList(false), unitsWhenRun);
        assertTrue(scene.hasUnits());

        // an activity not yet created has no renderer
        NormalVideoScene orphan = new NormalVideoScene(Robolectric.buildActivity(ConfActivity.class).get());
        // The orphan's host returns no renderer because onCreate never ran, so the task is dropped
        // and a later size change doesn't run it.
        orphan.runOnGLThread(() -> unitsWhenRun.add(true));
        orphan.onRendererSizeChanged(created.getVideoRenderer(), 320, 720);
        assertEquals(singletonList(false), unitsWhenRun);
    }

    @Test
    public void preloadBuildsPausedUnitsAndStarts() {
        NormalVideoScene scene = new NormalVideoScene(activity);
        scene.preload();
        // Preloading parks the scene at Integer.MIN_VALUE on the x axis but gives it the
        // renderer's full 320 by 414.
        assertEquals(Integer.MIN_VALUE, scene.getOffsetX());
        assertEquals("320x414", scene.getWidth() + "x" + scene.getHeight());
        assertTrue(scene.isPaused() && scene.isStarted() && scene.isPreloaded());

        // A scene that is already started and has units isn't marked preloaded.
        NormalVideoScene loaded = startedScene();
        loaded.preload();
        assertFalse(loaded.isPreloaded());
    }

    @Test
    public void releaseAndReconstruct() {
        NormalVideoScene scene = startedScene();
        scene.setEnabled(true);
        // reconstruct destroys the unit after it has lost its user, then restarts the scene, and
        // the new unit gets user 1 at 300x200.
        scene.reconstruct();
        assertEquals(asList("user 0: destroyed", "enabled true, started false",
                "enabled true, started true", "user 1: avatar at 0,0 300x200"), lastLogs(4));

        // release destroys the unit while it still has user 1 and clears the rectangle, so the
        // right edge drops to 0.
        scene.release();
        assertEquals("user 1: destroyed", lastLogs(2).get(0));
        assertFalse(scene.isUnitsCreated() || scene.isStarted());
        assertEquals(0, scene.getRight());

        // Destroying the activity releases its own scene; that unit lost its user on stop, so it
        // is destroyed as user 0.
        controller.pause().stop().destroy();
        assertEquals("user 0: destroyed", lastLogs(2).get(0));
    }

    @Test
    public void preloadedSceneIsOnlyTornDownAndPreloadedAgainWhileActive() {
        NormalVideoScene scene = new NormalVideoScene(activity);
        scene.preload();
        // reconstruct drops a preloaded scene's units; release keeps them while the activity is
        // resumed, and drops them only after pause.
        scene.reconstruct();
        assertFalse(scene.hasUnits());

        scene.preload();
        scene.release();
        assertTrue(scene.hasUnits());

        controller.pause();
        scene.release();
        assertFalse(scene.hasUnits());
    }

    @Test
    public void transferredUnitsLoseTheirUserThenAreDestroyed() {
        NormalVideoScene from = startedScene();
        NormalVideoScene to = new NormalVideoScene(activity);
        // The units move to the other scene's pending list; releasing them takes their user away
        // first, then destroys them.
        from.transferUnitsTo(to);
        assertFalse(from.hasUnits());
        assertTrue(to.hasPendingUnits());

        to.releasePendingUnits();
        assertFalse(to.hasPendingUnits());
        assertEquals(asList("user 0: nothing at 0,0 300x200", "user 0: destroyed"), lastLogs(2));
    }

    @Test
    public void pauseResumeAndIdleUnits() {
        // User 1 now sends video, which also updates the activity's scene through the listener.
        conf.setVideoStatus(ME, new CmmVideoStatus(true, 0));
        controller.pause();
        // A paused unit shows the avatar even though its user sends; resume clears the pause and
        // shows video again.
        assertEquals("user 1: avatar at 0,0 320x414", lastLog());
        controller.resume();
        assertEquals("user 1: video at 0,0 320x414", lastLog());

        NormalVideoScene scene = startedScene();
        // An idle unit also falls back to the avatar while user 1 is still sending.
        scene.idleUnits();
        assertEquals("user 1: avatar at 0,0 300x200", lastLog());
    }

    @Test
    public void placeAndScrollScene() {
        NormalVideoScene scene = startedScene();
        // The unit follows the offset: 200, then 200 - 50 = 150, and the right edge becomes 150 +
        // 300 = 450.
        scene.setOffsetX(200);
        assertEquals("user 1: avatar at 200,0 300x200", lastLog());
        scene.scrollBy(-50);
        assertEquals("user 1: avatar at 150,0 300x200", lastLog());
        assertEquals(450, scene.getRight());
        assertEquals(150, scene.getRendererUnitInfo().left);

        // onRelayout redraws the unit exactly once.
        int count = logs().size();
        scene.onRelayout();
        assertEquals(count + 1, logs().size());
    }

    @Test
    public void touchOnRendererReachesFirstUnitThatTakesIt() {
        List<String> clicks = new ArrayList<>();
        // The button covers x 100 to 199 and the image x 0 to 199, so the two overlap on the right
        // half.
        GLButton button = new GLButton(new RendererUnitInfo(100, 0, 100, 100));
        button.setOnClickListener(() -> clicks.add("button"));
        GLImage image = new GLImage(new RendererUnitInfo(0, 0, 200, 100));
        image.setOnClickListener(() -> clicks.add("image"));
        NormalVideoScene scene = startedScene();
        scene.addUnit(button);
        scene.addUnit(image);
        activity.getVideoRenderer().setScene(scene);

        // At x 50 only the image holds the touch; at x 150 both do, and the button, added first,
        // takes it.
        tap(activity.getVideoRenderer(), 50, 50);
        tap(activity.getVideoRenderer(), 150, 50);
        assertEquals(asList("image", "button"), clicks);
    }

    @Test
    public void touchIsIgnoredWhilePausedAndOnAVideoUnitsEdge() {
        NormalVideoScene scene = new NormalVideoScene(activity);
        scene.addUnit(new GLButton(new RendererUnitInfo(0, 0, 100, 100)));
        // A paused scene turns down every touch, even one inside the button.
        scene.pauseUnits();
        assertFalse(scene.onTouchEvent2(touchAt(50, 50)));

        VideoUnit unit = new VideoUnit(new RendererUnitInfo(0, 0, 100, 100));
        unit.setUser(ME);
        assertTrue(AbsNewVideoScene.isTouchInUnit(touchAt(50, 50), unit));
        // The right edge is exclusive: x 100 on a unit at 0 that is 100 wide lies outside, and a
        // unit with no user takes no touch.
        assertFalse(AbsNewVideoScene.isTouchInUnit(touchAt(100, 50), unit));
        unit.removeUser();
        assertFalse(AbsNewVideoScene.isTouchInUnit(touchAt(50, 50), unit));
    }

    @Test
    public void meetingsVideoStatusReachesActivitysScene() {
        NormalVideoScene scene = startedScene();
        // updateAvatars redraws a unit that shows the avatar, so the start line appears a second
        // time.
        scene.updateAvatars();
        assertEquals(asList("user 1: avatar at 0,0 300x200", "user 1: avatar at 0,0 300x200"),
                lastLogs(2));

        // The change arrives through ConfMgr's listener, which belongs to the activity's scene,
        // hence the 320x414 rectangle.
        conf.setVideoStatus(ME, new CmmVideoStatus(true, 0));
        assertEquals("user 1: video at 0,0 320x414", lastLog());
    }

    @Test
    public void videoStatusOfNoOneOthersOrMany() {
        NormalVideoScene scene = startedScene();
        int count = logs().size();
        // An empty list and a list holding only a user this scene doesn't show both log nothing.
        scene.onUserVideoStatusChanged(new ArrayList<>());
        scene.onUserVideoStatusChanged(singletonList(OTHER));
        assertEquals(count, logs().size());

        List<Long> many = new ArrayList<>();
        for (long id = 1000; id <= 1100; id++) {
            many.add(id);
        }
        // A list of 101 ids, none shown by this scene, still adds exactly one line.
        scene.onUserVideoStatusChanged(many);
        assertEquals(count + 1, logs().size());
    }

    @Test
    public void videoSizeOfRemoteSender() {
        conf.addUser(OTHER, false, false);
        // Height 0x02D0 = 720 sits in the upper 16 bits and width 0x0500 = 1280 in the lower 16,
        // so the expected size is 1280x720.
        conf.setVideoStatus(OTHER, new CmmVideoStatus(true, 0x02D00500));
        assertVideoSize("1280x720", OTHER);
    }

    @Test
    public void videoSizeFallbacks() {
        // With no video sent, both users get 100x100.
        assertVideoSize("100x100", OTHER);
        assertVideoSize("100x100", ME);
        VideoSessionMgr video = conf.getVideoObj();
        // The local user's size comes from the video session while it is started, and still does
        // while only previewing after stopVideo.
        video.startVideo(640, 480);
        assertVideoSize("640x480", ME);
        video.stopVideo();
        video.setPreviewing(true);
        assertVideoSize("640x480", ME);

        conf.addUser(OTHER, false, false);
        // A user whose status says not sending gets 100x100 despite a resolution being set.
        conf.setVideoStatus(OTHER, new CmmVideoStatus(false, 0x02D00500));
        assertVideoSize("100x100", OTHER);
        // A pure call-in user gets 100x100 even while sending at 1280x720.
        conf.addUser(3, true, false);
        conf.setVideoStatus(3, new CmmVideoStatus(true, 0x02D00500));
        assertVideoSize("100x100", 3);
        // A sender whose resolution is 0 gets 16x9.
        conf.setVideoStatus(OTHER, new CmmVideoStatus(true, 0));
        assertVideoSize("16x9", OTHER);
    }
}
