/*
 * Robolectric tests of solo mode, each opening AloneActivity through the chooser after
 * MatchTest.knowClips has registered the clips and started recording players. The main test picks
 * the first spinner entry and starts the countdown. It then waits in real time for dialogs while
 * idling the looper, and checks the clip, the fade, the GO text and the gap before the next round.
 * Both stop paths then wait past another interval and require that no newer dialog appears.
 */
package com.soldazo.armwrestlingtimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** J6: solo mode, opened from the chooser. */
@RunWith(RobolectricTestRunner.class)
public class AloneTest {
    /**
     * Filled by the create listener that knowClips installs, so it must be handed over before the
     * activity is opened.
     */
    final List<MediaPlayer> players = new ArrayList<>();
    AloneActivity alone;

    @Before
    public void openFromChooser() {
        // Runs before the activity is built so every player it makes is recorded and each clip has
        // a known duration.
        MatchTest.knowClips(players);
        alone = LaunchTest.openFromChooser(R.id.alone_btn, AloneActivity.class);
    }

    @Test
    public void startShowsReadyGoAtOnceThenEveryChosenSecondsUntilStop() throws InterruptedException {
        Spinner spinner = alone.findViewById(R.id.spinner);
        assertEquals(8, spinner.getCount());
        assertEquals(3, spinner.getItemAtPosition(0));
        assertEquals(10, spinner.getItemAtPosition(7));
        // Position 0 holds 3, which the gap check below relies on: the second dialog should come
        // about 3 s after the start.
        spinner.setSelection(0);
        // Pending work is idled before the choreographer is paused; from then on fades advance
        // only when endFade drives them.
        shadowOf(getMainLooper()).idle();
        ShadowChoreographer.setPaused(true);

        View start = alone.findViewById(R.id.start_countdown);
        start.performClick();
        // Wall-clock time, because awaitDialog waits with real sleeps and the gap is measured
        // against them.
        long started = System.currentTimeMillis();
        assertEquals(View.INVISIBLE, start.getVisibility());
        Dialog first = MatchTest.awaitDialog(null, 1000);
        List<MediaPlayer> playing = MatchTest.inState(players, State.STARTED);
        assertEquals(1, playing.size());
        // 1283 is the second registered clip length, so the solo round plays that clip, and its
        // fade must last the same.
        assertEquals(1283, MatchTest.readyTime(playing.get(0)));
        TextView text = first.findViewById(R.id.textView);
        assertEquals(1283, text.getAnimation().getDuration());
        MatchTest.endFade(text);
        assertEquals("GO GO GO!!!", text.getText().toString());

        Dialog second = MatchTest.awaitDialog(first, 5000);
        long gap = System.currentTimeMillis() - started;
        // The window 2900 to 4500 ms allows for the 20 ms polling steps and scheduling slack
        // around a 3 s interval.
        assertTrue("second countdown after " + gap + " ms", gap >= 2900 && gap < 4500);

        second.findViewById(R.id.stop_countdown).performClick();
        LaunchTest.assertOpens(alone, QuestionActivity.class);
        // Sleeping past one more 3 s interval and idling would bring up a newer dialog had stop
        // not cancelled the schedule.
        Thread.sleep(3500);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOpensTheChooser() {
        alone.onBackPressed();
        LaunchTest.assertOpens(alone, QuestionActivity.class);
    }

    @Test
    public void backAfterStartStopsTheCountdowns() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        ShadowChoreographer.setPaused(true);
        alone.findViewById(R.id.start_countdown).performClick();
        Dialog first = MatchTest.awaitDialog(null, 1000);
        // Back is pressed while the first dialog shows; the later wait proves no further dialog
        // follows.
        alone.onBackPressed();
        LaunchTest.assertOpens(alone, QuestionActivity.class);
        Thread.sleep(3500);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertSame(first, ShadowDialog.getLatestDialog());
    }
}
