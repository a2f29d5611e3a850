package com.soldazo.armwrestlingtimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

/**
 * Two-opponent mode. Each player taps their own button to toggle ready. When both are ready, the
 * ready-go dialog opens after 2 seconds.
 */
public class MainActivity extends Activity implements View.OnClickListener{
    private Button opponent_1;
    private Button opponent_2;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private final String READY = "READY";
    private final String ARE_YOU_READY = "Are You Ready?";
    private boolean is_one_ready = false;
    private boolean is_two_ready = false;
    /**
     * This instance, used as the listener and dialog context in startTheCountDown.
     */
    public MainActivity ctx;
    /**
     * Clip lengths are the ready stage in milliseconds and become the fade duration.
     */
    private ReadyGo[] readyGo = new ReadyGo[3];// has 3 different audios for ready go stage
    private ReadyGo currentReadyGo;
    private Button restart_match;
    private Button new_match;
    private Button go_to_main_page;
    private Button end_match;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = MainActivity.this;

        // main page layout
        opponent_1 = findViewById(R.id.opponent_1);
        opponent_1.setTextColor(Color.YELLOW);
        opponent_1.setBackgroundColor(Color.GREEN);

        opponent_2 = findViewById(R.id.opponent_2);
        opponent_2.setTextColor(Color.YELLOW);
        opponent_2.setBackgroundColor(Color.GREEN);

        opponent_1.setOnClickListener(MainActivity.this);
        opponent_2.setOnClickListener(MainActivity.this);
        // audio for ready stage
        readyGo[0] = new ReadyGo(R.raw.ready_go_1, 1338, getBaseContext());
        readyGo[1] = new ReadyGo(R.raw.ready_go_2, 1283, getBaseContext());
        readyGo[2] = new ReadyGo(R.raw.ready_go_3, 2464, getBaseContext());
    }


    @Override
    public void onClick(View view) {
        // One handler serves both opponent buttons and the four buttons in the match dialog. A
        // round still waiting to open is cancelled; the check below starts a new one if both
        // are ready.
        if (thread != null) {
            thread.interrupt();
        }
        switch (view.getId()) {
            case R.id.opponent_1:
                // Tapping again withdraws the ready state.
                is_one_ready = !is_one_ready;
                opponent_1.setText(is_one_ready ? READY : ARE_YOU_READY);
                opponent_1.setTextColor(is_one_ready ? Color.WHITE : Color.YELLOW);
                opponent_1.setBackgroundColor(is_one_ready ? Color.BLACK : Color.GREEN);
                break;
            case R.id.opponent_2:
                is_two_ready = !is_two_ready;
                opponent_2.setText(is_two_ready ? READY : ARE_YOU_READY);
                opponent_2.setTextColor(is_two_ready ? Color.WHITE : Color.YELLOW);
                opponent_2.setBackgroundColor(is_two_ready ? Color.BLACK : Color.GREEN);
                break;
            // Both are set ready, so the check below starts another round at once. notPlayed is
            // reset so the next clip plays again.
            case R.id.restart_match:
                is_one_ready = true;
                is_two_ready = true;
                dialog.dismiss();
                dialog = null;
                builder = null;
                for (ReadyGo aReadyGo : readyGo) {
                    aReadyGo.notPlayed = true;
                }
                break;
            // Back to not ready with the buttons clickable again. No round starts because both
            // flags are false.
            case R.id.new_match:
                is_one_ready = false;
                is_two_ready = false;
                opponent_1.setText(ARE_YOU_READY);
                opponent_1.setTextColor(Color.YELLOW);
                opponent_1.setBackgroundColor(Color.GREEN);
                opponent_1.setClickable(true);
                opponent_2.setText(ARE_YOU_READY);
                opponent_2.setTextColor(Color.YELLOW);
                opponent_2.setBackgroundColor(Color.GREEN);
                opponent_2.setClickable(true);
                dialog.dismiss();
                dialog = null;
                builder = null;
                for (ReadyGo aReadyGo : readyGo) {
                    aReadyGo.notPlayed = true;
                }
                break;
            case R.id.go_to_main_page:
                is_one_ready = false;
                is_two_ready = false;
                //stop audio and animation
                stop();
                dialog.dismiss();
                dialog = null;
                builder = null;
                for (ReadyGo aReadyGo : readyGo) {
                    aReadyGo.notPlayed = true;
                }
                thread.interrupt();
                startActivity(new Intent(this, QuestionActivity.class));
                finish();
                break;
            case R.id.end_match:
                // Ends the whole process.
                System.exit(0);
                break;
        }
        // Runs after every click, including dialog buttons. Restart reaches here with both flags
        // true.
        if (is_one_ready && is_two_ready) {
            thread = new Thread() {
                @Override
                public void run() {
                    //wait 2 seconds until start ready go animation
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // A tap on an opponent or Back during the wait cancels this round.
                        return;
                    }
                    // The wait runs here so the screen stays free. startTheCountDown builds
                    // views, so only the call is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startTheCountDown();
                        }
                    });
                }
            };
            thread.start();
        }
    }

    private void startTheCountDown() {
        Random random = new Random();
        // One of the three clips, at random.
        currentReadyGo = readyGo[random.nextInt(readyGo.length)];
        // The opponent buttons stay locked during a round. Only new match re-enables them.
        opponent_1.setClickable(false);
        opponent_2.setClickable(false);
        View view = getLayoutInflater().inflate(R.layout.start_match_layout, null);
        // new page layout
        restart_match = view.findViewById(R.id.restart_match);
        new_match = view.findViewById(R.id.new_match);
        go_to_main_page = view.findViewById(R.id.go_to_main_page);
        end_match = view.findViewById(R.id.end_match);
        restart_match.setOnClickListener(ctx);
        new_match.setOnClickListener(ctx);
        go_to_main_page.setOnClickListener(ctx);
        end_match.setOnClickListener(ctx);
        builder = new AlertDialog.Builder(ctx);

        builder.setView(view);
        dialog = builder.create();
        //show new page
        dialog.show();
        // Neither Back nor outside touches close the dialog, so a round ends through one of its
        // four buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final TextView txtFadeOut = view.findViewById(R.id.txt_out);
        final Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        // The fade lasts as long as the chosen clip's ready stage.
        animFadeOut.setDuration(currentReadyGo.getReady_duration());
        //start sound as soon as animation starts
        //change text from ready to go
        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // notPlayed stops the clip replaying when the fade restarts for GO. play() clears
                // it, and restart, new match and main page set it back.
                if (currentReadyGo.notPlayed) {
                    play(currentReadyGo);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reused as a 500 ms GO fade. Each end restarts it, so GO keeps fading while the
                // dialog is shown.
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

    private void play(ReadyGo readyGo) {
        readyGo.notPlayed = false;
        readyGo.play();
    }
    private void stop() {
        currentReadyGo.stop();
    }

    @Override
    public void onBackPressed() {
        if (thread != null) {
            thread.interrupt();
        }
        startActivity(new Intent(this, QuestionActivity.class));
        finish();
    }
}
