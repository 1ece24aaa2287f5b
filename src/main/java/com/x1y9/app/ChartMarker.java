/*
 * Fills a view inflated from R.layout.chart_marker with the text of an entry's a() value and hides
 * marker_root when that text is blank; getOffset returns minus half the view's width and minus its
 * height less another 10.
 */
package com.x1y9.app;

import a.a.a.a.b.h;
import a.a.a.a.c.m;
import a.a.a.a.e.c;
import a.a.a.a.k.e;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.x1y9.battery.R;

import static com.x1y9.app.util.ObjectUtils.isBlank;
import static com.x1y9.app.util.ObjectUtils.toStringSafe;

public class ChartMarker extends h {
    private final TextView markerText;
    private final RelativeLayout markerRoot;

    public ChartMarker(Context context) {
        super(context, R.layout.chart_marker);
        markerText = findViewById(R.id.marker_text);
        markerRoot = findViewById(R.id.marker_root);
    }

    // Shows the entry's data as marker text, hides the marker when there is none
    @Override
    public void a(m entry, c highlight) {
        String str = toStringSafe(entry.a());
        // Hiding the root rather than showing empty text keeps entries with no text from drawing
        // an empty box.
        if (isBlank(str)) {
            markerRoot.setVisibility(View.GONE);
        } else {
            markerText.setText(str);
            markerRoot.setVisibility(View.VISIBLE);
        }
        super.a(entry, highlight);
    }

    @Override
    public e getOffset() {
        // For a 200 by 80 view this gives (-100, -90).
        return new e(-(getWidth() / 2), -getHeight() - 10);
    }
}
