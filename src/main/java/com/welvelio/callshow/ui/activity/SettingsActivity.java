/*
 * Shows two settings, the call-flash switch and the flash mode, and writes each to AppPreferences
 * as soon as it changes.
 */
package com.welvelio.callshow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvelio.callshow.R;

import app.common.AppPreferences;

/**
 * Call flash on or off, and its mode (the modes of FlashUtil.startFlash, in order).
 */
public class SettingsActivity extends AppCompatActivity {

    public static void goActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SwitchCompat callFlash = findViewById(R.id.call_flash_switch);
        callFlash.setChecked(AppPreferences.isCallFlashEnabled());
        callFlash.setOnCheckedChangeListener((button, checked) -> AppPreferences.setCallFlashEnabled(checked));

        RadioGroup modes = findViewById(R.id.rg_flash_mode);
        String[] labels = getResources().getStringArray(R.array.flash_modes);
        for (int mode = 0; mode < labels.length; mode++) {
            RadioButton button = new RadioButton(this);
            // Mode m gets view id m + 1, so checking adds 1 and the listener subtracts 1; for
            // example, saved mode 2 checks the button with id 3.
            button.setId(mode + 1);
            button.setText(labels[mode]);
            modes.addView(button);
        }
        modes.check(AppPreferences.getFlashMode() + 1);
        // The listener is set after the initial check, so restoring the saved mode does not write
        // it back.
        modes.setOnCheckedChangeListener((group, id) -> AppPreferences.setFlashMode(id - 1));
    }
}
