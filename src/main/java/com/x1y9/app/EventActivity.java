/*
 * Lists user-recorded events and lets the user create, edit or delete them through a dialog.
 * Events live as field maps in the events list, which is both the adapter's backing data and the
 * list passed to App.saveEvents. Every edit therefore mutates that list, saves it and notifies the
 * adapter. Rows are bound by hand in getView because the adapter is given no column mapping.
 */
package com.x1y9.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.x1y9.app.model.Event;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EventActivity extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private List<Map> events = new ArrayList<>();
    private SimpleAdapter adapter;
    private Drawable eventIcon;

    /**
     * A negative pos opens the dialog for a new event; a valid index edits that row and also
     * offers delete.
     */
    private void showEditDialog(final int pos) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.event_edit, null);
        final EditText startInput = view.findViewById(R.id.event_time);
        // Existing rows pass their stored map; a new event passes null along with an Event("") as
        // the target.
        Event event = ObjectUtils.fromMap(
                pos >= 0 ? events.get(pos) : null,
                new Event("")
        );
        startInput.setText(event.fTime());
        final EditText nameInput = view.findViewById(R.id.event_name);
        nameInput.setText(event.name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(
                        android.R.string.ok,
                        (dialogInterface, i) -> {
                            long time = event.time;
                            try {
                                // Input must match the year/month/day hour:minute pattern;
                                // SimpleDateFormat parses it in the default time zone.
                                Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(
                                        startInput.getText().toString());
                                time = date.getTime();
                            } catch (ParseException e) {
                                // keep the previous time on unparsable input
                            }
                            Map eventMap = ObjectUtils.fieldsToMap(new Event(time, nameInput.getText().toString()));
                            // New events go to index 0 so they appear at the top; edits replace
                            // the map in place.
                            if (pos < 0) {
                                events.add(0, eventMap);
                            } else {
                                events.set(pos, eventMap);
                            }
                            App.saveEvents(events);
                            adapter.notifyDataSetChanged();
                        }
                );
        if (pos >= 0) {
            builder.setNegativeButton(
                    R.string.delete,
                    (dialogInterface, i) -> {
                        // pos is the index captured when the dialog opened.
                        events.remove(pos);
                        adapter.notifyDataSetChanged();
                        App.saveEvents(events);
                    }
            );
        }
        builder.show();
    }

    @Override
    public void onClick(View v) {
        showEditDialog(-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must be loaded before the adapter is built, because the adapter holds this list object
        // and later edits mutate it.
        events = App.loadEvents(false);
        eventIcon = getResources().getDrawable(R.drawable.event);
        ((TextView) findViewById(R.id.upper_button)).setText(R.string.create);
        findViewById(R.id.upper_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.event);
        ((TextView) findViewById(R.id.subtitle)).setText(App.getEventSummary(events));
        ListView list = findViewById(android.R.id.list);
        // Empty from and to arrays mean SimpleAdapter binds nothing itself; getView fills every
        // field.
        adapter = new SimpleAdapter(
                this,
                (List) events,
                R.layout.session_item,
                new String[0],
                new int[0]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Converts the stored map back to an Event for each row shown.
                Event event = ObjectUtils.fromMap(events.get(position), new Event());
                ((ImageView) row.findViewById(R.id.session_icon)).setImageDrawable(eventIcon);
                ((TextView) row.findViewById(R.id.session_title)).setText(event.name);
                ((TextView) row.findViewById(R.id.session_detail)).setText(event.fTime());
                ((TextView) row.findViewById(R.id.session_value)).setText("");
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside events are ignored rather than opening the editor.
        if (position < events.size()) {
            showEditDialog(position);
        }
    }
}
