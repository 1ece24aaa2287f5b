/*
 * Edit-text preference whose row gets an extra value view from its own widget layout. Each bind
 * writes the stored text, followed by the prefix attribute read from XML, into that view, so the
 * shown value follows the saved one.
 */
package com.x1y9.app.comps;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

/**
 * Custom edit text preference, shows its value followed by the "prefix" attribute
 */
public class EditTextPreferenceX extends EditTextPreference {
    /**
     * Text added after the value. It stays null when the preference is built from code, since only
     * the attribute constructors read it.
     */
    private String prefix;
    private TextView valueView;


    public EditTextPreferenceX(Context context) {
        super(context);

        this.setWidgetLayoutResource(R.layout.preference_with_value);
    }//EditTextPreferenceX(Context context)

    public EditTextPreferenceX(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the prefix attribute, with an empty string as the default when it is absent.
        this.prefix = ObjectUtils.resolveAttribute(attrs, null, "prefix", "");
        this.setWidgetLayoutResource(R.layout.preference_with_value);
    }//EditTextPreferenceX(Context context, AttributeSet attrs)

    public EditTextPreferenceX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.prefix = ObjectUtils.resolveAttribute(attrs, null, "prefix", "");
        this.setWidgetLayoutResource(R.layout.preference_with_value);
    }//EditTextPreferenceX(Context context, AttributeSet attrs, int defStyle)

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        valueView = view.findViewById(R.id.preference_value);
        // findViewById returns null when the row holds no such view, and the value is then not
        // shown.
        if (valueView != null) {
            valueView.setText(getText() + ObjectUtils.toStringSafe(prefix));
        }//if valueView
    }//void onBindView(View)

}//class EditTextPreferenceX
