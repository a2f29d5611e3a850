/*
 * Shows a menu with two buttons. One starts the two-opponent match screen and the other starts the
 * solo countdown. Each button finishes this activity after launching, and those screens open a new
 * QuestionActivity on Back.
 */
package com.soldazo.armwrestlingtimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

public class QuestionActivity extends Activity {
    private Button match_btn;
    private Button alone_btn;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_activity);
        match_btn = findViewById(R.id.match_btn);
        alone_btn = findViewById(R.id.alone_btn);

        match_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(QuestionActivity.this, MainActivity.class));
                finish();
            }
        });

        alone_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(QuestionActivity.this, AloneActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back here ends the whole process, not just this screen.
        System.exit(0);
    }
}
