/*
 * List preference that adds a value view to its row through its own widget layout. Each time the
 * row is bound, it shows the label of the selected entry rather than the raw stored value.
 */
package com.x1y9.app.comps;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.x1y9.battery.R;

/**
 * Custom list preference, shows the selected entry as value
 */
public class ListPreferenceX extends ListPreference {
    /**
     * Refetched on every bind, so it always points at the view in the row bound most recently.
     */
    private TextView valueView;

    //=========================================================================================

    public ListPreferenceX(Context context) {
        super(context);

        this.setWidgetLayoutResource(R.layout.preference_with_value);
    }//ListPreferenceX(Context context)

    public ListPreferenceX(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setWidgetLayoutResource(R.layout.preference_with_value);
    }//ListPreferenceX(Context context, AttributeSet attrs)

    public ListPreferenceX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setWidgetLayoutResource(R.layout.preference_with_value);
    }//ListPreferenceX(Context context, AttributeSet attrs, int defStyle)

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        valueView = view.findViewById(R.id.preference_value);
        if (valueView != null) {
            // getEntry gives the label from the entries array that matches the current value, so
            // the row shows readable text instead of the stored key.
            valueView.setText(getEntry());
        }//if valueView
    }//void onBindView(View)


    //=========================================================================================


}//class ListPreferenceX
