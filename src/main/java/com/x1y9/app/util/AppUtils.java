/*
 * Static helpers for the app's Android layer: dialogs, intents and drawables, small text icons
 * drawn into bitmaps, number formatting, a short device code built from hashed device traits,
 * JSON-to-collection conversion and a few activity shortcuts. The methods share no state. The icon
 * builders and openUrl reach resources and the context through App.getInstance(), so the
 * application instance must already exist. Most methods that can fail return null, false or a
 * caller-supplied default instead of throwing. parseJsonList hands the parsed array to
 * jsonArrayToList, which recurses with jsonObjectToMap through nested values.
 */
package com.x1y9.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.x1y9.app.App;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * The one cancelAble flag controls both back-key cancelling and cancelling by a touch outside
     * the dialog. The dialog is returned unshown.
     */
    public static ProgressDialog createProgressDialog(Context context, boolean cancelAble, int messageResId) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setCancelable(cancelAble);
        progress.setCanceledOnTouchOutside(cancelAble);
        progress.setMessage(context.getString(messageResId));
        return progress;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context such as the
     * application.
     */
    public static Intent createViewIntent(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Draws a large line near the top and a smaller line near the bottom, centred across a
     * transparent square 30 dp wide. Any exception, including a null line, gives null.
     */
    public static Bitmap createTwoLineIcon(String firstLine, String secondLine) {
        try {
            Resources resources = App.getInstance().getResources();
            float r = resources.getDisplayMetrics().density;
            float baseSize = 30f;

            int size = (int) (baseSize * r);
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Rect bounds = new Rect();
            Canvas canvas = new Canvas(bmp);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);

            // first line
            float textSize = 21;
            textPaint.setTextSize(textSize * r);
            // The bounds are measured from the baseline, so exactCenterY is negative. Subtracting
            // it places the text's visual centre, not its baseline, at 28% of the height. At
            // density 2 the square is 60 px and this line is centred at 16.8 px.
            textPaint.getTextBounds(firstLine, 0, firstLine.length(), bounds);
            canvas.drawText(firstLine, baseSize * r / 2, baseSize * r * 28 / 100 - bounds.exactCenterY(), textPaint);

            // second line
            textSize = 13;
            textPaint.setTextSize(textSize * r);
            // The same centring at 81% of the height, which is 48.6 px at density 2.
            textPaint.getTextBounds(secondLine, 0, secondLine.length(), bounds);
            canvas.drawText(secondLine,  baseSize * r / 2, baseSize * r * 81 / 100 - bounds.exactCenterY(), textPaint);
            return bmp;
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Draws the badge text inside a rounded frame, with a mark on the top edge. badge.length() is
     * read before the try, so a null badge throws instead of returning null.
     */
    public static Bitmap createBadgeIcon(String badge, boolean alarm) {
        Resources resources = App.getInstance().getResources();
        float r = resources.getDisplayMetrics().density;
        float baseSize = 30f;

        int size = (int) (baseSize * r);
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // "99" stays at 21 dp, while "100" drops to 17.
        int textSize = 21;
        if (badge.length() > 2) {
            textSize = 17;
        }

        try {
            Canvas canvas = new Canvas(bmp);

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize((int) (textSize * r));
            // Ascent is negative and descent positive, so subtracting their mean from the middle
            // centres the text vertically.
            canvas.drawText(badge, bmp.getWidth() / 2.0f,
                    bmp.getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f, textPaint);

            textPaint.setStyle(Paint.Style.STROKE);
            // One thirtieth of the height, about one density unit (2 px at density 2). The frame
            // and the marks below use these units on a 30-unit grid.
            float border = canvas.getHeight() / baseSize;
            textPaint.setStrokeWidth(border);
            // The frame spans 1 to 29 units across and 2 to 29 down, with 5-unit corners, which
            // leaves the top row free for the mark.
            canvas.drawRoundRect(new RectF(border, 2 * border, 29 * border, 29 * border),
                    5 * border, 5 * border, textPaint);

            // With alarm set, a one-unit circle is centred at unit 15 of the top row; otherwise a
            // line runs along that row from a quarter to three quarters of the width.
            if (alarm) {
                canvas.drawCircle(15 * border, border, border, textPaint);
            } else {
                canvas.drawLine(bmp.getWidth() / 4.0f, border, bmp.getWidth() * 3 / 4.0f, border, textPaint);
            }

            return bmp;
        } catch (Exception ex) {
            return null;
        }
    }

    public static GradientDrawable createRoundedDrawable(int shape, int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * 格式化数字保留小数点
     */
    public static String formatNumber(double d) {
        // The negated tests send NaN, which fails both comparisons, to the one-decimal branch,
        // along with values from -1 up to but not including 10. ".0" requires no integer digit, so
        // 0.5 gives ".5" and 3.14 gives "3.1". Values outside that range are rounded whole, so
        // 12.7 gives "13".
        DecimalFormat df;
        if (!(d >= 10) && !(d < -1)) {
            df = new DecimalFormat(".0");
        } else {
            df = new DecimalFormat("0");
        }

        return df.format(d);
    }

    public static String getIntentExtra(Activity activity, String name) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(name);
    }

    /**
     * Returns "b" plus the first hex digit of the MD5 of each of six traits, seven characters in
     * all. A trait whose hash fails contributes "x".
     */
    public static String getDeviceInfoCode(Context context) {

        // memory
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Whole GiB, truncated, so 5.6 GiB counts as 5.
        long totalMem = mi.totalMem / (1024 * 1024 * 1024);

        // storage, rounded up to a power of two
        StatFs statfs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long sdcardTotal = statfs.getBlockCountLong() * statfs.getBlockSizeLong();
        long sdcardTotalGb = sdcardTotal / (1024 * 1024 * 1024);
        int totalStorage;
        // This loop has an empty body: totalStorage doubles from 1 until it reaches the truncated
        // GiB figure. 100 GiB becomes 128, 64 stays 64, and under 1 GiB stays 1. The second bound
        // caps the value at 1048576.
        for (totalStorage = 1; totalStorage < sdcardTotalGb && totalStorage < 1024 * 1024; totalStorage *= 2) {
        }

        // screen size
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int maxSide = Math.max(metrics.heightPixels, metrics.widthPixels);
        int minSize = Math.min(metrics.heightPixels, metrics.widthPixels);
        // Long side over short side, to two decimals, so 2400 by 1080 gives 2.22. String.format
        // uses the default locale, so the decimal separator can differ. A zero dimension gives
        // "x".
        String screenRatio = (minSize == 0 ? "x" : String.format("%.2f", (maxSide * 1.0 / minSize)));

        // Maker, model and board are lowercased first, so a change of letter case does not change
        // the code.
        String result = 'b' +
                md5Hash(totalMem + "", false, "x").substring(0, 1) +
                md5Hash(totalStorage + "", false, "x").substring(0, 1) +
                md5Hash(Build.MANUFACTURER, true, "x").substring(0, 1) +
                md5Hash(Build.MODEL, true, "x").substring(0, 1) +
                md5Hash(Build.BOARD, true, "x").substring(0, 1) +
                md5Hash(screenRatio, false, "x").substring(0, 1);

        return result;
    }

    /**
     * Returns the digest as 32 lowercase hex digits. Any failure, a null string included, returns
     * defaultValue.
     */
    public static String md5Hash(String string, boolean lowerCase, String defaultValue) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            BigInteger hash = new BigInteger(1, md.digest((lowerCase ? string.toLowerCase() : string).getBytes("UTF-8")));
            String hashText = hash.toString(16);
            // toString(16) drops leading zeros, so a digest whose first byte is 0x0f comes out
            // with 31 digits. This loop pads it back to 32.
            while (hashText.length() < 32) {
                hashText = "0" + hashText;
            }
            return hashText;
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Each #n is replaced everywhere by values[n-1], so "#1 of #2" with "3" and "5" gives "3 of
     * 5". Blank or null input is returned unchanged.
     */
    public static String fillPlaceholders(String input, String... values) {
        if (ObjectUtils.isBlank(input)) {
            return input;
        }

        String template = input;
        for (int i = 1; i <= values.length; i++) {
            String placeHolderString = "#" + i;
            template = template.replace(placeHolderString, values[i - 1]);
        }
        return template;
    }

    public static String toJsonString(List value, String defaultValue) {
        try {
            return new JSONArray(value).toString();
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Keeps only top-level elements that are JSON objects, so '[{"a":1},2,[3]]' yields one map.
     * Invalid or null text returns defaultValue.
     */
    public static List<Map> parseJsonList(String text, List<Map> defaultValue) {
        try {
            List<Map> result = new ArrayList<>();
            List<Object> value = jsonArrayToList(new JSONArray(text));
            for (Object o : value) {
                if (o instanceof Map) {
                    result.add((Map) o);
                }
            }
            return result;
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Nested arrays and objects are converted recursively. Other values, JSONObject.NULL included,
     * are kept as get returns them.
     */
    private static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Values go into a HashMap, so key order is lost. JSONObject.NULL becomes a real null so
     * callers can test for == null.
     */
    private static Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }


    public static void startActivityWithExtra(Activity activity, Class<?> activityToStart, String extraName, String extraValue) {
        Intent intent = new Intent(activity, activityToStart);
        intent.putExtra(extraName, extraValue);
        activity.startActivity(intent);
    }

    /**
     * A value of -1 for titleResId or layoutResId skips that step. A failure to enable the home
     * button, such as getActionBar returning null when there is no action bar, is ignored.
     */
    public static void configureActivity(Activity activity, boolean enableHomeUp, int titleResId, int layoutResId) {
        if (enableHomeUp) {
            try {
                activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception ignore) {
            }
        }
        if (titleResId != -1) {
            activity.setTitle(titleResId);
        }
        if (layoutResId != -1) {
            activity.setContentView(layoutResId);
        }
    }

    /**
     * Shows nothing unless context is an activity that is not finishing, because the dialog needs
     * an activity window. The single button only closes the dialog.
     */
    public static void showMessageDialog(Context context, int msgResId) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(msgResId)
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }

    /**
     * getAppTasks exists only from Lollipop, so older versions return unchanged. Only the app's
     * first task is updated.
     */
    public static void setExcludeFromRecents(Context context, boolean exclude) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks != null && tasks.size() > 0) {
            tasks.get(0).setExcludeFromRecents(exclude);
        }
    }

    /**
     * Returns false for a null or empty url, and also when starting fails, such as when no app
     * handles the URI.
     */
    public static boolean openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                App.getInstance().startActivity(i);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
