package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Lists the open source projects the app uses, with their licences (R.string.details_to_opensource_projects). */
public class OpenSourceInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_text);
        setTitle(R.string.title_opensourcelicence);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView tvInfoText = findViewById(R.id.tvInfoText);
        tvInfoText.setText(Html.fromHtml(getString(R.string.details_to_opensource_projects), Html.FROM_HTML_MODE_COMPACT));
        tvInfoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
