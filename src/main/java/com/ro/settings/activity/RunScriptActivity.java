package com.ro.settings.activity;

import app.tweaks.ServiceBridge;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ro.settings.R;

import threading.MainHandler;

/**
 * Runs the typed script through the device's root service and shows what it printed.
 */
public class RunScriptActivity extends SettingsActivityBase {
    private EditText scriptText;
    private TextView outputText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_run_script;
    }

    private void onRunClick(View v) {
        // Read when clicked, so edits made while the script runs do not change it.
        final String script = scriptText.getText().toString();
        // The root service call blocks, so it runs on the worker and the output is shown on the
        // main thread.
        MainHandler.execute(() -> {
            // The second argument asks for root, as the root flag of AssetInstallTask does.
            final String output = ServiceBridge.callService(script, true);
            MainHandler.getMain().post(() -> outputText.setText(output));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scriptText = findViewById(R.id.script);
        outputText = findViewById(R.id.output);
        // The views exist once super.onCreate has set the layout that getLayoutResId names.
        findViewById(R.id.button_run).setOnClickListener(this::onRunClick);
    }
}
