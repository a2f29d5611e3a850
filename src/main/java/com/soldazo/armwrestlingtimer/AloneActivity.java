/*
 * Runs a solo countdown that repeats on a timer. Pressing start hides the button and schedules a
 * fixed-rate Timer whose period is the spinner's delay in seconds. Each tick hops to the UI thread
 * through CountDown, where startCountDown replaces the previous dialog with one that fades a ready
 * text, plays the clip and then fades "GO GO GO!!!". The stop button or Back cancels the timer and
 * returns to QuestionActivity. The click handlers, the timer callback and the dialog code share
 * state through the fields: timer, thread, dialog and delay.
 */
package com.soldazo.armwrestlingtimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AloneActivity extends Activity {
    private Button start_btn;
    private Button stop_btn;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Thread thread;
    private Spinner spinner;
    /**
     * Seconds between ticks, set by the spinner. It is read only when start is pressed, so a later
     * selection does not change a timer that is already running.
     */
    private int delay;
    private Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alone_activity);
        start_btn = findViewById(R.id.start_countdown);
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invisible view gets no clicks, so start cannot be pressed again to schedule a
                // second timer.
                start_btn.setVisibility(View.INVISIBLE);
                // This thread only creates and schedules the Timer and then ends. The ticks run on
                // the Timer's own thread.
                thread = new Thread() {
                    @Override
                    public void run() {
                        timer = new Timer();
                        // The first tick fires at once, so the first dialog appears straight away.
                        // After that a tick comes every delay * 1000 ms, for example every 5000 ms
                        // for a delay of 5.
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                CountDown();
                            }
                        }, 0 , delay * 1000);
                    }
                };
                thread.start();
            }
        });
        ArrayList<Integer> delayValues = new ArrayList<>();
        // Fills the spinner with 3 through 10 seconds. The bound 11 is excluded.
        for (int i = 3; i < 11; i++) {
            delayValues.add(i);
        }
        spinner = findViewById(R.id.spinner);
        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, delayValues);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item at position i is the Integer added at that index, so position 2 gives
                // 5.
                delay = (Integer) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to 5 seconds when the selection is cleared.
                delay = 5;
            }
        });
    }

    /**
     * Each tick builds a new dialog in place of the last one. This touches views, so it must run on
     * the UI thread.
     */
    private void startCountDown() {
        // A new ReadyGo each tick starts with notPlayed true, so the clip plays once per dialog.
        // The duration argument becomes the fade length in milliseconds.
        final ReadyGo readyGo = new ReadyGo(R.raw.ready_go_2, 1283, getBaseContext());
        View view = getLayoutInflater().inflate(R.layout.alone_item, null);
        stop_btn = view.findViewById(R.id.stop_countdown);
        stop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling stops all later ticks, so no dialog is posted after the activity
                // finishes.
                timer.cancel();
                thread.interrupt();
                startActivity(new Intent(AloneActivity.this, QuestionActivity.class));
                finish();
            }
        });
        // Only one dialog stays on screen. The one from the previous tick is closed before the new
        // one is built.
        if (dialog != null) {
            dialog.dismiss();
        }
        builder = new AlertDialog.Builder(this);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        // Touches outside the dialog do not close it. Back is not blocked, because setCancelable
        // is left unchanged.
        dialog.setCanceledOnTouchOutside(false);
        final TextView txtFadeOut = view.findViewById(R.id.textView);
        final Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        animFadeOut.setDuration(readyGo.getReady_duration());
        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // This start callback fires again when the fade restarts for GO. play() clears
                // notPlayed, so the clip is heard only once.
                if (readyGo.notPlayed) {
                    play(readyGo);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same listener stays attached, so each end restarts the 500 ms GO fade. GO
                // therefore keeps fading until the next tick replaces the dialog.
                animFadeOut.setDuration(500);
                txtFadeOut.setText("GO GO GO!!!");
                txtFadeOut.setVisibility(View.VISIBLE);
                txtFadeOut.startAnimation(animFadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        txtFadeOut.setVisibility(View.VISIBLE);
        txtFadeOut.startAnimation(animFadeOut);
    }

    /**
     * Clears the flag before starting the clip so that later animation starts skip it.
     */
    private void play(ReadyGo readyGo) {
        readyGo.notPlayed = false;
        readyGo.play();
    }

    /**
     * Runs on the Timer thread, so startCountDown is handed to the UI thread.
     */
    public void CountDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startCountDown();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // As with the stop button, no further dialog may be posted once this screen has gone.
        if (timer != null) {
            timer.cancel();
        }
        startActivity(new Intent(AloneActivity.this, QuestionActivity.class));
        finish();
    }
}
