package com.dortatix.framework.services.device.helpers.diagnostics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.LogFormatter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.ResourcesLoader;

/**
 * The screen shown before a test when the client asks for a preview: the test's title, category
 * icon, image and instructions, with a start and a fail button. The choice goes back to the
 * DianogsticsHandler of the same context as a local broadcast with a short "Result": 3 start,
 * 2 fail, 4 back key.
 */
public class DiagnosticsPreviewActivity extends Activity {
    static final String ACTION_RESULTS = "com.dortatix.framework.services.device.agent.com.com.mce.diagnostics.diagnostics.DiagnosticsPreviewActivity_Results";
    private boolean m_bAnswered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_preview);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.preview_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.preview_instructions)).setText(intent.getStringExtra("instructions"));
        ResourcesLoader loader = ResourcesLoader.GetInstance(this);
        try {
            ((ImageView) findViewById(R.id.preview_icon)).setImageDrawable(loader.GetSVGResourceFromDevice(intent.getStringExtra("icon")).getDrawable());
            ((ImageView) findViewById(R.id.preview_image)).setImageDrawable(loader.GetSVGResourceFromDevice(intent.getStringExtra("image")).getDrawable());
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[DiagnosticsPreviewActivity] (onCreate) Exception: " + e));
        }
        findViewById(R.id.preview_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer((short) 3);
            }
        });
        Button fail = (Button) findViewById(R.id.preview_fail);
        fail.setVisibility(intent.getBooleanExtra("previewHasFailButton", true) ? View.VISIBLE : View.GONE);
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer((short) 2);
            }
        });
    }

    @Override
    public void onBackPressed() {
        answer((short) 4);
    }

    private void answer(short result) {
        if (m_bAnswered) {
            return;
        }
        m_bAnswered = true;
        Intent answer = new Intent(ACTION_RESULTS + getIntent().getIntExtra("context", 0));
        answer.putExtra("Result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
        finish();
    }
}
