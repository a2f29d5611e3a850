/*
 * Robolectric tests of the launch flow, plus two helpers the mode tests share. The launch intent
 * is resolved from the package manager, the logo screen's video is compared byte for byte with the
 * raw intro file, and finishing it must open the chooser. openFromChooser clicks a chooser button,
 * checks the hand-off with assertOpens, and replays the captured intent to build the mode activity
 * that the caller then drives.
 */
package com.soldazo.armwrestlingtimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** J1 and J2: the launcher plays the intro, then the chooser opens each mode. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Takes the next started intent off the shadow's queue, so the intent is consumed, and
     * requires that the source activity has called finish.
     */
    static void assertOpens(Activity from, Class<?> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void launcherPlaysIntroThenOpensChooser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();

        ShadowVideoView video = shadowOf((VideoView) logo.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        Uri uri = Uri.parse(video.getVideoURIString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The expected bytes are read by a path relative to the working directory, so the test
            // must run from the module root.
            assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/intro.mp4")), in.readAllBytes());
        }

        // Calling the completion listener directly simulates the end of playback.
        video.getOnCompletionListener().onCompletion(null);
        assertOpens(logo, QuestionActivity.class);
    }

    /** Presses a chooser button, checks that it opens {@code mode}, and starts what it opened. */
    static <T extends Activity> T openFromChooser(int button, Class<T> mode) {
        QuestionActivity chooser = Robolectric.setupActivity(QuestionActivity.class);
        chooser.findViewById(button).performClick();
        // Peeking leaves the intent queued so assertOpens can still consume and check it; the
        // peeked intent then builds the mode activity.
        Intent next = shadowOf(chooser).peekNextStartedActivity();
        assertOpens(chooser, mode);
        return Robolectric.buildActivity(mode, next).setup().get();
    }

    @Test
    public void chooserOpensEachModeAndFinishes() {
        openFromChooser(R.id.match_btn, MainActivity.class);
        openFromChooser(R.id.alone_btn, AloneActivity.class);
    }
}
