/*
 * Lists the stored sessions for the "source" extra, with icon and title picked by source
 * ("charge", "discharge", anything else as capacity). A SimpleAdapter is built with empty from and
 * to arrays, so it binds no fields itself. The getView override converts each row's map into a
 * Session and fills every text itself.
 */
package com.x1y9.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.x1y9.app.model.Session;
import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * getView reads this field, while the adapter counts rows from the list given at construction;
     * the two match only while the field is not reassigned after onCreate.
     */
    private List<Map> sessions = new ArrayList<>();
    private String source;
    private Drawable icon;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        source = AppUtils.getIntentExtra(this, "source");

        icon = getResources().getDrawable(
            "charge".equals(source) ? R.drawable.charge
            : "discharge".equals(source) ? R.drawable.icon
            : R.drawable.capacity);

        ((TextView) findViewById(R.id.title)).setText(
            "charge".equals(source) ? R.string.charge_and_efficiency
            : "discharge".equals(source) ? R.string.discharge_and_endurance
            : R.string.capacity);

        ((TextView) findViewById(R.id.subtitle)).setText(App.getSessionSummary(source));

        // bind to listView;
        ListView listView = findViewById(android.R.id.list);

        sessions = App.loadSessions(source, false);
        // With empty key and id arrays, super.getView only inflates or recycles session_item,
        // leaving all binding to the code below.
        listView.setAdapter(adapter = new SimpleAdapter(this, (List) sessions, R.layout.session_item, new String[] {},
                new int[] {}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // A fresh Session is filled from the row's map on every call, so no state carries
                // between rows.
                Session record = ObjectUtils.fromMap(sessions.get(position), new Session());

                ((ImageView) v.findViewById(R.id.session_icon)).setImageDrawable(icon);
                ((TextView) v.findViewById(R.id.session_title)).setText(
                        "" + record.sl + "% ~ " + record.el + "% = " +
                                Math.abs(record.el - record.sl) + "%"
                );
                // Discharge rows fill three placeholders; every other source adds the charged
                // capacity, e.g. "1500mAh", as a fourth.
                if ("discharge".equals(source)) {
                    ((TextView) v.findViewById(R.id.session_detail)).setText(
                            AppUtils.fillPlaceholders(getString(R.string.session_detail_discharge),
                                    record.fTime(), record.sDuration(),
                                    record.sScreenTime()));
                } else {
                    ((TextView) v.findViewById(R.id.session_detail)).setText(
                            AppUtils.fillPlaceholders(getString(R.string.session_detail_charge),
                                    record.fTime(), record.sDuration(),
                                    record.sScreenTime(), "" + record.ca + "mAh"));
                }
                ((TextView) v.findViewById(R.id.session_value)).setText("discharge".equals(source)
                    ? record.sEndurance()
                    : "charge".equals(source)
                        ? record.sChargePower()
                        : record.capacity() == 0 ? "" : ("" + record.capacity()));
                // The right-hand value is endurance for discharge, charge power for charge, and
                // otherwise capacity, which is left blank when it is zero.
                return v;
            }
        });

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards the index before reading the list.
        if (position < sessions.size()) {
            Session session = ObjectUtils.fromMap(sessions.get(position), new Session());
        }
    }
}
