/*
 * Robolectric tests of match mode, plus static helpers that AloneTest reuses. knowClips registers
 * the three clips with ShadowMediaPlayer at their READY_TIMES lengths and records every created
 * player. awaitDialog, endFade and inState then let a test wait for the round dialog, finish its
 * fade and find the playing clip. Tests mix real sleeps with looper idling, because the round
 * dialog appears only after at least 2 s of real time. The paused choreographer keeps fades still
 * except where endFade or stopDrawing act.
 */
package com.soldazo.armwrestlingtimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** J3 to J5: match mode, opened from the chooser. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    /**
     * Positions pair with READY_TIMES: the clip at index i is registered as lasting READY_TIMES[i]
     * ms, and readyTime maps a player back by the same index.
     */
    static final int[] CLIPS = {R.raw.ready_go_1, R.raw.ready_go_2, R.raw.ready_go_3};
    static final long[] READY_TIMES = {1338, 1283, 2464};

    /** Every player the app creates. */
    final List<MediaPlayer> players = new ArrayList<>();
    MainActivity match;
    Button one;
    Button two;

    /**
     * readyTime compares a player's data source against this value, so it must have the same
     * string form as the source the player was given.
     */
    static DataSource source(int clip) {
        return DataSource.toDataSource("android.resource://com.soldazo.armwrestlingtimer/" + clip);
    }

    /** The host's media engine knows the clips, as a phone's does; each lasts its ready time. */
    static void knowClips(List<MediaPlayer> players) {
        for (int i = 0; i < CLIPS.length; i++) {
            // MediaInfo takes the duration and then the preparation delay in ms; a delay of zero
            // lets prepare complete at once.
            ShadowMediaPlayer.addMediaInfo(source(CLIPS[i]), new ShadowMediaPlayer.MediaInfo((int) READY_TIMES[i], 0));
        }
        // Records players in creation order; tests later filter them by state with inState.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Idles the main looper until a dialog newer than {@code previous} is shown. */
    static Dialog awaitDialog(Dialog previous, long millis) throws InterruptedException {
        // Each step sleeps 20 ms of real time and idles 20 ms of looper time, so work from other
        // threads can post and then run. For example, 5000 ms allows about 250 steps before the
        // wait fails.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Dialog latest = ShadowDialog.getLatestDialog();
            // The identity check skips the dialog already seen, because getLatestDialog keeps
            // returning the last shown dialog even after it is dismissed.
            if (latest != null && latest != previous) {
                // One frame: the fade starts, as on a screen.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                return latest;
            }
        }
        fail("no dialog");
        // fail throws, so this return only satisfies Java's rule that the method must return a
        // value.
        return null;
    }

    /** Ends the current fade as a renderer's later frame would, then lets the next frame come. */
    static void endFade(TextView text) {
        Animation fade = text.getAnimation();
        // A transformation a minute past now takes the animation beyond its end, so any end
        // listener runs, as it would on a late frame.
        fade.getTransformation(SystemClock.uptimeMillis() + 60_000, new Transformation());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * A phone stops drawing a dismissed dialog, and with it the fade. Robolectric's animation
     * runner would go on and replay the clip, so the test stops it.
     */
    static void stopDrawing(Dialog dismissed) {
        // Needed before awaiting a newer dialog, or the old fade keeps restarting under the test
        // clock.
        dismissed.findViewById(R.id.txt_out).clearAnimation();
    }

    static long readyTime(MediaPlayer clip) {
        for (int i = 0; i < CLIPS.length; i++) {
            // Returns the registered length for whichever clip the player holds; any other source
            // fails the test.
            if (shadowOf(clip).getDataSource().equals(source(CLIPS[i]))) {
                return READY_TIMES[i];
            }
        }
        throw new AssertionError("not a ready-go clip");
    }

    static List<MediaPlayer> inState(List<MediaPlayer> players, State state) {
        List<MediaPlayer> found = new ArrayList<>();
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == state) {
                found.add(player);
            }
        }
        return found;
    }

    @Before
    public void openFromChooser() {
        knowClips(players);
        match = LaunchTest.openFromChooser(R.id.match_btn, MainActivity.class);
        one = match.findViewById(R.id.opponent_1);
        two = match.findViewById(R.id.opponent_2);
        // Paused only after setup, so launching is unaffected; from here fades advance only
        // through endFade.
        ShadowChoreographer.setPaused(true);
    }

    void assertReady(Button button, boolean ready) {
        assertEquals(ready ? "READY" : "Are You Ready?", button.getText().toString());
        assertEquals(ready ? Color.WHITE : Color.YELLOW, button.getCurrentTextColor());
        assertEquals(ready ? Color.BLACK : Color.GREEN, ((ColorDrawable) button.getBackground()).getColor());
    }

    @Test
    public void eachTapTogglesReadyAndOneReadyAloneStartsNothing() throws InterruptedException {
        assertReady(one, false);
        one.performClick();
        assertReady(one, true);
        one.performClick();
        assertReady(one, false);
        two.performClick();
        assertReady(two, true);

        // This wait is longer than the 2 s start delay, so if one ready player were enough to
        // start a round, a dialog would exist by now.
        Thread.sleep(2500);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bothReadyOpenTheRoundAndOneClipPlaysOnceThenGo() throws InterruptedException {
        one.performClick();
        long tapped = System.currentTimeMillis();
        two.performClick();
        Dialog round = awaitDialog(null, 5000);
        // At least 2000 ms of real time pass between the second tap and the dialog.
        assertTrue(System.currentTimeMillis() - tapped >= 2000);
        assertTrue(round.isShowing());
        assertFalse(one.isClickable());
        assertFalse(two.isClickable());

        List<MediaPlayer> started = inState(players, State.STARTED);
        assertEquals(1, started.size());
        MediaPlayer clip = started.get(0);
        TextView text = round.findViewById(R.id.txt_out);
        // The fade over the ready text lasts exactly as long as the clip that plays with it.
        assertEquals(readyTime(clip), text.getAnimation().getDuration());

        // Three seconds exceed the longest clip (2464 ms), so the clip completes whichever one was
        // chosen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(clip).getState());
        endFade(text);
        assertEquals("GO GO GO!!!", text.getText().toString());
        // The GO fade has a fixed length of 500 ms, whatever the clip.
        assertEquals(500, text.getAnimation().getDuration());
        // The GO fade has started and must not have played the clip again.
        assertTrue(text.getAnimation().hasStarted());
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(clip).getState());
    }

    @Test
    public void theWaitKeepsTheScreenFreeAndWithdrawingOrBackCancelsIt() throws InterruptedException {
        one.performClick();
        two.performClick();
        Thread.sleep(200);
        long idled = System.currentTimeMillis();
        shadowOf(getMainLooper()).idle();
        // idle returns within a second, so the 2 s wait does not block the main looper.
        assertTrue(System.currentTimeMillis() - idled < 1000);
        // Player one withdraws and readies again, then back is pressed; 2.5 s later no dialog may
        // have appeared.
        one.performClick();
        one.performClick();
        match.onBackPressed();
        Thread.sleep(2500);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void roundDialogRestartsResetsAndLeaves() throws InterruptedException {
        one.performClick();
        two.performClick();
        Dialog first = awaitDialog(null, 5000);
        // Back on the round dialog leaves it open; only its buttons dismiss it.
        first.onBackPressed();
        assertTrue(first.isShowing());
        first.findViewById(R.id.restart_match).performClick();
        assertFalse(first.isShowing());
        stopDrawing(first);
        Dialog second = awaitDialog(first, 5000);
        assertTrue(second.isShowing());

        second.findViewById(R.id.new_match).performClick();
        assertFalse(second.isShowing());
        stopDrawing(second);
        assertReady(one, false);
        assertReady(two, false);
        assertTrue(one.isClickable() && two.isClickable());
        // A round's thread would post after 2 s; the clock runs on until the earlier clips end.
        Thread.sleep(2500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The new-match button cancelled the pending round, so the second dialog is still the
        // latest.
        assertSame(second, ShadowDialog.getLatestDialog());

        one.performClick();
        two.performClick();
        Dialog third = awaitDialog(second, 5000);
        // Captured before leaving, so the test can check that going to the main page stops the
        // clip.
        MediaPlayer playing = inState(players, State.STARTED).get(0);
        third.findViewById(R.id.go_to_main_page).performClick();
        assertFalse(third.isShowing());
        assertEquals(State.STOPPED, shadowOf(playing).getState());
        LaunchTest.assertOpens(match, QuestionActivity.class);
    }

    @Test
    public void backOpensTheChooser() {
        match.onBackPressed();
        LaunchTest.assertOpens(match, QuestionActivity.class);
    }
}
