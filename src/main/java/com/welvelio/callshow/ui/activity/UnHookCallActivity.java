/*
 * Shows the number and call outcome from its intent extras. Only a flag of exactly "UN_HOOK" shows
 * the missed text; any other or missing flag shows the ended text.
 */
package com.welvelio.callshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welvelio.callshow.R;

/**
 * After a call: the number and whether it was missed ("UN_HOOK") or ended ("OFF_HOOK"); its button
 * opens the call log.
 */
public class UnHookCallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unhook);
        ((TextView) findViewById(R.id.tv_unhook_number)).setText(getIntent().getStringExtra("number"));
        ((TextView) findViewById(R.id.tv_unhook_state)).setText(
                "UN_HOOK".equals(getIntent().getStringExtra("flag")) ? R.string.call_missed : R.string.call_ended);
        findViewById(R.id.tv_unhook_call_log).setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // Marks the intent with from_unhook set to true for MainActivity; finishing afterwards
            // removes this screen from the back stack.
            intent.putExtra("from_unhook", true);
            startActivity(intent);
            finish();
        });
    }
}
