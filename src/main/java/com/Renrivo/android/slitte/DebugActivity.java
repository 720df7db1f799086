package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;
import java.util.TreeMap;

/**
 * Debug builds only (opened from the settings menu): shows the build and every stored setting
 * of the app, sorted by key, to copy from.
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_text);
        setTitle(R.string.STR_SETTINGS_DEVLOPER_OPTIONS);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        StringBuilder text = new StringBuilder()
                .append("Build: ").append(BuildConfig.BUILD_TYPE).append('\n')
                .append("Package: ").append(getPackageName()).append("\n\n");
        Map<String, ?> settings = new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(this).getAll());
        for (Map.Entry<String, ?> entry : settings.entrySet()) {
            text.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        ((TextView) findViewById(R.id.tvInfoText)).setText(text);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
