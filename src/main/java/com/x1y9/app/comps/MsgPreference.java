/*
 * Preference row that acts as either a link or a message box. The tip and url attributes are read
 * once at construction, and binding makes the whole row clickable with a wrapping title. A click
 * opens the url directly when there is no tip; otherwise it shows the tip in a dialog whose
 * confirm button opens the url. A tip that holds an anchor tag is rendered as HTML with tappable
 * links.
 */
package com.x1y9.app.comps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ObjectUtils;

/**
 * Message box preference view, click to show message or url
 */
public class MsgPreference extends Preference implements View.OnClickListener {
    private String url;
    private String tip;

    //=========================================================================================
    public MsgPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(context, attrs);
    }//MsgPreference(Context context, AttributeSet attrs, int defStyle)

    public MsgPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);
    }//MsgPreference(Context context, AttributeSet attrs)

    //=========================================================================================

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Both attributes default to an empty string, so onClick can test the tip with isEmpty and
        // pass the url on as it is.
        this.tip = ObjectUtils.resolveAttribute(attrs, null, "tip", "");
        this.url = ObjectUtils.resolveAttribute(attrs, null, "url", "");
    }//void loadAttributes(Context context, AttributeSet attrs)

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The listener is set on the whole row view, so a tap anywhere in the row reaches onClick.
        view.setOnClickListener(this);

        TextView textView = view.findViewById(android.R.id.title);
        if (textView != null) {
            // Lets long titles wrap onto more lines instead of being cut to one line.
            textView.setSingleLine(false);
        }//if
    }//void onBindView(View view)


    //=========================================================================================

    @Override
    public void onClick(View view) {
        if (TextUtils.isEmpty(tip)) {
            AppUtils.openUrl(url);
            return;
        }//if tip

        // Only a tip containing an anchor tag is parsed as HTML. Any other markup in a tip is
        // shown as literal text.
        boolean isHtml = tip.indexOf("<a href") != -1;
        CharSequence message = isHtml ? Html.fromHtml(tip) : tip;
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openUrl(url);
                    }//void onClick(DialogInterface dialog, int which)
                })
                .show();
        // The message view exists only after show() has built the dialog, so link handling is set
        // afterwards. Without the movement method, the links would be drawn but would not respond
        // to taps.
        if (isHtml) {
            ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }//void onClick(View view)

}//public class MsgPreference extends Preference implements View.OnClickListener
