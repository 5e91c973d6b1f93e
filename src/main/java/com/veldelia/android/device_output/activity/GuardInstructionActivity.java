/*
 * Displays a fixed instruction screen with no title bar; all content comes from its layout, and
 * nothing is read from the Intent.
 */
package com.veldelia.android.device_output.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.veldelia.android.activity.R;

public class GuardInstructionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dev_output_v2_guard_instruction);
    }
}
