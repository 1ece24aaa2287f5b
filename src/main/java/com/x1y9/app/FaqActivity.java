/*
 * Help screen that inflates preferences from the faq XML resource, then sets the shared settings
 * layout, titles it with the help string and hides its subtitle.
 */
package com.x1y9.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import com.x1y9.battery.R;

public class FaqActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.faq);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.title)).setText(R.string.help);
        findViewById(R.id.subtitle).setVisibility(View.GONE);
    }
}
