/*
 * Holds the app's process-wide state and helpers as static members, which onCreate fills in once:
 * preferences, the battery, power and notification services, and the notification channels.
 * Battery readings come either from the sticky battery-changed broadcast or from BatteryManager
 * properties, and samples are packed into single longs by packRecord and read back by the unpack
 * methods. Per-day series are stored as comma-separated preference strings, indexed by days since
 * install, and that index depends on updateDayStart having set the local midnight offset. Events
 * and sessions are kept newest-first as JSON lists in files under the persist directory, and the
 * summary methods fill localized templates from these stores and from MainService's sample lists.
 * Speech goes through a queue that a lazily created TextToSpeech engine drains, and the engine is
 * shut down once the queue is empty.
 */
package com.x1y9.app;

import a.a.a.a.d.e;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.x1y9.app.model.Event;
import com.x1y9.app.model.Session;
import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.FileUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.app.util.ParseUtils;
import com.x1y9.battery.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class App extends Application {
  /**
   * Set in onCreate. Every static helper that uses getInstance, prefs, bm or pm needs onCreate to
   * have run first.
   */
  private static App instance;

  private static SharedPreferences prefs;
  private static BatteryManager bm;
  private static PowerManager pm;
  private static TextToSpeech tts;

  /**
   * Texts waiting to be spoken. speak adds to it, speakNext removes one per utterance, and
   * cleanupTts clears it.
   */
  private static Queue<String> speechQueue=new LinkedList<>();

  public static NotificationManager notificationManager;
  /**
   * TTS callbacks post through this handler, so speakNext and cleanupTts run on the main looper.
   */
  public static Handler mainHandler=new Handler(Looper.getMainLooper());

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // 配置默认偏好设置，记录安装时间和系统版本，获取电池、通知和电源服务，在 Android 8 及以上创建通知通道。
    Log.d("batterylog", "app start, android sdk:" + Build.VERSION.SDK_INT);

    // With readAgain false, the XML defaults are written only if they have not been applied
    // before, so values the user changed are kept.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // recordInstallOrVersion reads prefs, so prefs must be assigned before this call.
    App.recordInstallOrVersion();

    App.bm = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);

    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // The channel ids created here ("service", "alarm", "temp", "screen") are the ones
    // buildNotification passes to setChannelId.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//设置通道
      notificationManager.createNotificationChannel(new NotificationChannel(
        "service", getString(R.string.notify_service), NotificationManager.IMPORTANCE_LOW));
      notificationManager.createNotificationChannel(new NotificationChannel(
        "alarm", getString(R.string.notify_battery_alarm), NotificationManager.IMPORTANCE_DEFAULT));
      notificationManager.createNotificationChannel(new NotificationChannel(
        "temp", getString(R.string.notify_temp_alarm), NotificationManager.IMPORTANCE_DEFAULT));
      notificationManager.createNotificationChannel(new NotificationChannel(
        "screen", getString(R.string.notify_screen_alarm), NotificationManager.IMPORTANCE_DEFAULT));
    }
    pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Sets dayStartSeconds. getDayIndex, getDaysBetween and getSecondOfDay read it and would use
    // an offset of 0 if this had not run.
    updateDayStart();
    PayManager.initBilling();
  }

  // 根据当前电池温度更新近期最低温度（单位0.1℃）：10分钟内温度只小幅升高时不更新。
  private static int minTemperature = Integer.MIN_VALUE;

  /**
   * Time of the last update to minTemperature, in milliseconds. 0 makes the first call always take
   * the current reading.
   */
  private static long minTemperatureTime = 0;

  /**
   * Example: the minimum was set to 300 two minutes ago. A reading of 295 is kept out because it
   * is neither 2 above nor 10 below. 290 replaces it (10 below), and so does 302 (2 above). Once
   * 10 minutes have passed, any reading replaces it.
   */
  public static int getRecentMinTemperature() {
    // With a null receiver, registerReceiver returns the last sticky ACTION_BATTERY_CHANGED intent
    // without registering anything. EXTRA_TEMPERATURE is in tenths of a degree Celsius.
    int t=registerReceiverCompat(App.getInstance(), null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).
      getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

    long now = System.currentTimeMillis();
    if (now - minTemperatureTime > 10 * 60 * 1000L) {
      minTemperature = t;
      minTemperatureTime = now;
    } else if (t < minTemperature + 2) {
      if (t <= minTemperature - 10) {
        minTemperature = t;
        minTemperatureTime = now;
      }
    } else {
      minTemperature = t;
      minTemperatureTime = now;
    }
    return minTemperature;
  }

  /**
   * Reads today's entry of the "temper" per-day series, a range stored as text, and splits it with
   * parseRange. Either element may be null. readCsvValues pads the list to index+1, so
   * list.get(index) exists.
   */
  public static Integer[] getTemperatureThresholds() {
    long now = System.currentTimeMillis() / 1000;
    int index = getDayIndex(now);
    List<String> list = readCsvValues("temper", index);
    return parseRange(list.get(index));
  }

  // 温度告警阈值，单位0.1℃
  public static int getTempThreshold() {
    // The preference is stored as a string, and 40.0 is passed to toFloatOr as the fallback.
    // Example: "41.5" gives 415.
    return (int) (ParseUtils.toFloatOr(prefs.getString("thresh_temp", ""),
      40.0F) * 10);
  }

  // 亮屏时长告警阈值
  public static float getScreenThreshold() {
    return ParseUtils.toFloatOr(prefs.getString("thresh_screen", ""),
      40.0F);
  }

  // 会话阈值
  public static int getSessionThreshold() {
    // 30 is passed to parseIntOr as the fallback when the stored string does not parse.
    return ObjectUtils.parseIntOr(getPrefs().getString("thresh_session", ""), 30);
  }
  
  // 电量过高告警阈值（%）
  public static int getHighThreshold() {
    // A stored value of -1 turns this alarm off, as isLevelAlarm checks.
    return ParseUtils.toIntOr(prefs.getString("thresh_high", ""),
      90);
  }

  // 电量过低告警阈值（%）
  public static int getLowThreshold() {
    return ParseUtils.toIntOr(prefs.getString("thresh_low", ""),
      20);
  }

  // At or above the high threshold while charging, or at or below the low one while not; a
  // threshold of -1 is off.
  public static boolean isLevelAlarm(int level, boolean charging) {
    int high = getHighThreshold();
    int low = getLowThreshold();
    // Example: with high 90, level 92 while charging gives true. The same level on battery gives
    // true only if low is 92 or more.
    return (level >= high && high != -1 && charging) || (level <= low && low != -1 && !charging);
  }

  public static int getVoltage() {
    // EXTRA_VOLTAGE is in millivolts, so dividing by 10 gives hundredths of a volt: 4200 becomes
    // 420. That value fits the 0-2000 voltage field of packRecord.
    return registerReceiverCompat(App.getInstance(), null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).
                                                       getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 10;
  }

  public static boolean isCharging() {
    // EXTRA_PLUGGED is 0 on battery, and -1 here when absent. Both therefore count as not
    // charging.
    int plugState = getPlugState();
    return plugState == BatteryManager.BATTERY_PLUGGED_AC
      || plugState == BatteryManager.BATTERY_PLUGGED_USB
      || plugState == BatteryManager.BATTERY_PLUGGED_WIRELESS;
  }

  public static boolean isScreenOn(){
    // isInteractive reports whether the device is in an interactive state, which is what this
    // treats as screen on.
    return pm.isInteractive();
  }

  // 两个电量百分比对应的多项式值之差的绝对值，再除以200
  public static double getCapacityRatio(int percentNew, int percentOld) {
    // The argument order does not matter because of the absolute value. Example:
    // polynomialValue(0) is about 0.5000 and polynomialValue(100) is about 98.9325, so
    // getCapacityRatio(100, 0) is about 98.4325 / 200, or roughly 0.492.
    double v1 = polynomialValue(percentOld), v2 = polynomialValue(percentNew);
    return Math.abs(v2 - v1) / 200.0;
  }

  public static double polynomialValue(int percent) {
    double p = percent;
    return 0.5000284001396 -
          0.238343880618355 * p +
          0.0370753150138719 * p * p -
          0.000903622236942071 * p * p * p +
          0.00000655135945157162 * p * p * p * p;
  }

  public static int getChargeCounter() {
    return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
  }

  // 对列表中[start, end)区间的值求和，区间会被限制在列表范围内
  public static double sumRange(List<Double> list, int startInclude, int endExclude) {
    double sum = 0;
    int len = list.size();
    // Both bounds are clamped to [0, size], so bounds out of range or reversed give a smaller or
    // empty sum, not an exception. Example: size 5, start -2, end 10 sums indices 0-4.
    for (int i = ObjectUtils.clamp(startInclude, 0, len); i < ObjectUtils.clamp(endExclude, 0, len); i++) {
      sum += ObjectUtils.toDouble(list.get(i));
    }
    return sum;
  }

  public static double sumAll(List<Double> list) {
    return sumRange(list, 0, list.size());
  }

  // 两个毫秒时间戳之间相差的月数
  public static int getMonthsBetween(long t1, long t2) {
    // Counts calendar month boundaries, not 30-day spans: the last day of one month to the first
    // day of the next gives 1.
    return getMonthIndex(t2) - getMonthIndex(t1);
  }

  public static int getMonthIndex(long milli) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(milli);
    // Calendar.MONTH is zero-based, so January of year Y gives Y*12, and each later month adds 1.
    // Differences of these indices cross years correctly.
    return cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
  }

  public static int getWeeksBetween(long t1, long t2) {
    // Whole weeks between the two week starts, rounded so that a daylight-saving hour between them
    // does not cost a week.
    return (int) Math.round((getWeekStart(t2) - getWeekStart(t1)) / (1000.0 * 60 * 60 * 24 * 7));
  }

  public static long getWeekStart(long milli) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(milli);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    int first = cal.getFirstDayOfWeek();
    // Steps back to the locale's first day of the week. Example: with Sunday first (1), a
    // Wednesday (4) goes back (4-1+7)%7 = 3 days. A Sunday goes back 0 days.
    cal.add(Calendar.DAY_OF_WEEK, -((cal.get(Calendar.DAY_OF_WEEK) - first + 7) % 7));
    return cal.getTimeInMillis();
  }

  public static Notification buildNotification(String text, String channel, Bitmap icon, boolean fullScreen,
                                               boolean foreground) {
    // Tapping any of these notifications opens MainActivity.
    Notification.Builder builder = new Notification.Builder(getInstance()).setSmallIcon(R.drawable.app_status)
      .setContentText(text)
      .setContentIntent(PendingIntent.getActivity(getInstance(), 0, new Intent(getInstance(), MainActivity.class),
        PendingIntent.FLAG_IMMUTABLE));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Channels exist only from Android 8, so the id is set only there.
      builder.setChannelId(channel);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && foreground) {
      // On Android 12 and later this asks for a foreground-service notification to be shown at
      // once instead of deferred.
      builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
    if ("service".equals(channel)) {
      // The service notification is ongoing and updated repeatedly, so setOnlyAlertOnce stops each
      // update from alerting again.
      builder.setOnlyAlertOnce(true).setOngoing(true);
      // Icon.createWithBitmap needs Android 6. On older versions the static app_status icon stays.
      if (icon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        builder.setSmallIcon(Icon.createWithBitmap(icon));
        builder.setColor(getInstance().getResources().getColor(R.color.primary));
        // 子标题说明状态栏图标显示的是哪项数据
        String subText = "";
        String statusIcon = getPrefs().getString("status_icon", "");
        if ("level".equals(statusIcon)) {
          subText = getLocalizedString(R.string.battery_level);
        } else if ("cycle_today".equals(statusIcon)) {
          subText = getLocalizedString(R.string.cycle_today);
        } else if ("temperature".equals(statusIcon)) {
          subText = getLocalizedString(R.string.battery_temperature);
        } else if ("screen_today".equals(statusIcon)) {
          subText = getLocalizedString(R.string.screen_today);
        }
        builder.setSubText(subText);
      }
    } else {
      // Alarm channels other than "service" play the default sound.
      builder.setDefaults(Notification.DEFAULT_SOUND);
      if (fullScreen) {
        // PopupAlarm receives the text as "title" and the channel, so it can show which alarm
        // fired.
        Intent intent = new Intent(getInstance(), PopupAlarm.class);
        intent.putExtra("title", text);
        intent.putExtra("channel", channel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means a newer alarm replaces the extras of one
        // still pending, and FLAG_ONE_SHOT lets it fire only once.
        builder.setFullScreenIntent(PendingIntent.getActivity(getInstance(), 0, intent,
          PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), true);
      }
    }
    return builder.build();
  }

  public static Intent registerReceiverCompat(Context cxt, BroadcastReceiver receiver, IntentFilter filt) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // From Android 8 the three-argument overload is used with RECEIVER_EXPORTED. Every call in
      // this class passes a null receiver just to read the sticky battery intent.
      return cxt.registerReceiver(receiver, filt, Context.RECEIVER_EXPORTED);
    } else {
      return cxt.registerReceiver(receiver, filt);
    }
  }

  public static int getBatteryLevelPercent() {
    Intent intent = registerReceiverCompat(App.getInstance(), null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    // Example: level 45 and scale 50 give 90. If either extra is missing, the BatteryManager
    // capacity property is used instead.
    int percent = (level >= 0 && scale > 0) ? ((level * 100) / scale) : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    return percent;
  }

  public static String getChargeStateLabel() {
    // When charging, the label is "charging"; otherwise it refers to the last charge.
    // getDischargeStateLabel mirrors this.
    return getLocalizedString(App.isCharging() ? R.string.charging : R.string.last_charge);
  }

  public static String getDischargeStateLabel() {
    return getLocalizedString(App.isCharging() ? R.string.last_discharge : R.string.discharging);
  }

  public static boolean isChargingFlag(long value) {
    // Bit 0 is where packRecord stores its flag.
    return extractBits(value, 0, 1) != 0;
  }

  /**
   * -1 means not looked up yet. getDesignCapacity replaces it with a positive value or 0 on the
   * first call.
   */
  private static int designCapacity = -1;

  // 通过反射读取系统 PowerProfile 中的电池设计容量，结果缓存
  public static int getDesignCapacity() {
    // A failed lookup caches 0, which callers treat as unknown.
    if (designCapacity < 0) {
      try {
        // PowerProfile is a hidden platform class, reached through reflection with a Context
        // constructor and getBatteryCapacity returning a Double.
        Class<?> clazz = Class.forName("com.android.internal.os.PowerProfile");

        Object pp = clazz.getDeclaredConstructor(Context.class).newInstance(App.getInstance());
        double c = ((Double) clazz.getMethod("getBatteryCapacity").invoke(pp));
        designCapacity = (int) Math.round(c);
      } catch (Exception e) {
        designCapacity = 0;
      }
    }
    return designCapacity;
  }

  public static int getPlugState() {
    return registerReceiverCompat(App.getInstance(), null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).
      getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
  }

  public static int getAverageCurrent() {
    int factor = getPrefs().getInt("current_factor", 0);
    // Example: a current of 1500000 with current_factor 1000 gives 1500000/1000/10 = 150. A factor
    // of 0 (the default) returns 0 and so avoids dividing by zero.
    return factor != 0 ? (getCurrentNow() / factor / 10) : 0;
  }

  // Instantaneous battery current in microamperes.
  public static int getCurrentNow() {
    return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
  }

  public static App getInstance() {
    return instance;
  }

  public static String getChargeSummary() {
    String dash = "-";
    // chargeValues holds packed records, read here with unpackLevel, and chargeTimes holds the
    // matching millisecond timestamps, index for index. With one sample or none, no span exists,
    // so every field shows a dash.
    int n = MainService.chargeValues.size();
    if (n <= 1) {
      return AppUtils.fillPlaceholders(getLocalizedString(R.string.charge_summary), dash, dash, dash, dash);
    }

    float hours = (MainService.chargeTimes.get(n - 1) - MainService.chargeTimes.get(0)) / 3600000.0f;
    // The level gained between the first and last sample, shown as a percentage.
    int diff = unpackLevel(MainService.chargeValues.get(n - 1)) - unpackLevel(MainService.chargeValues.get(0));
    float pluggedHours = sumActiveDuration(MainService.chargeValues, MainService.chargeTimes) / 3600000.0f;
    int watts = 0;
    int capacity = getDesignCapacity();
    if (hours > 0) {
      // Example: capacity 4000, diff 50 and 1 hour give 4000*50*4/100000/1 = 8, shown as "8w". An
      // unknown capacity (0) or a level that does not rise gives 0 or less, which is shown as a
      // dash.
      watts = (int) (capacity * diff * 4.0F / 100000.0F / hours);
    }
    return AppUtils.fillPlaceholders(getLocalizedString(R.string.charge_summary),
            formatPercent(diff, true),
            formatHoursOrMinutes(hours),
            formatHoursOrMinutes(pluggedHours),
            watts > 0 ? (watts + "w") : dash);
  }

  public static String getCycleSummary() {
    int dayIdx = getDayIndex(System.currentTimeMillis() / 1000);
    // Padded to today's index, so list.get(dayIdx) exists. The second figure sums every stored
    // day.
    List<Double> list = loadDoubleSeries("cycle", dayIdx);
    return AppUtils.fillPlaceholders(getLocalizedString(R.string.cycle_summary),
            formatDecimal(ObjectUtils.toDouble(list.get(dayIdx)), false), formatDecimal(sumAll(list), false));
  }

  public static String getTemperatureSummary() {
    int minTemp = getRecentMinTemperature();
    Integer[] temps = getTemperatureThresholds();

    // Values are in tenths of a degree, so they are divided by 10. The low and high shown widen
    // the stored range for today to include the current recent minimum, and they fall back to that
    // minimum where the range half is null.
    return AppUtils.fillPlaceholders(getLocalizedString(R.string.temper_summary),
      (minTemp / 10.0f) + "",
      temps[0] == null ? ((minTemp / 10.0f) + "") : ((Math.min(minTemp, temps[0]) / 10.0f) + ""),
      temps[1] == null ? ((minTemp / 10.0f) + "") : ((Math.max(minTemp, temps[1]) / 10.0f) + ""));
  }

  public static String getDischargeSummary() {
    List<Long> values = MainService.dischargeValues;
    List<Long> times = MainService.dischargeTimes;

    int n = values.size();
    String duration="-";
    // Duration is the span from first to last sample, so it needs at least two samples.
    if (n > 1) {
        long b = times.get(n - 1), a = times.get(0);
        duration = formatHoursOrMinutes((b - a) / 3600000.0f);
    }
    String percent="-";
    if(n > 1) {
        // The reverse of the charge summary, first minus last, so a falling level gives a positive
        // figure.
        int b = unpackLevel(values.get(0)), a = unpackLevel(values.get(n - 1));
        percent = formatPercent(b - a, false);
    }
    String plugged="-";
    // One sample is enough here, but it gives 0 because sumActiveDuration needs a following
    // timestamp.
    if(n > 0) {
        plugged = formatHoursOrMinutes(sumActiveDuration(values, times) / 3600000.0f);
    }
    return AppUtils.fillPlaceholders(getLocalizedString(R.string.discharge_summary), percent, duration, plugged);
  }

  public static long sumActiveDuration(List<Long> values, List<Long> times) {
    long ms = 0;
    // Each interval i to i+1 counts when record i has its flag bit set. With fewer than two values
    // the loop does not run, and 0 is returned. times must be at least as long as values.
    for (int i = 0; i < values.size() - 1; i++) {
      long word = values.get(i);
      if (isChargingFlag(word)){
        ms += times.get(i + 1) - times.get(i);
      }
    }
    return ms;
  }

  /**
   * Seconds past a multiple of 86400 (counted from the epoch) at which local midnight falls, set
   * by updateDayStart.
   */
  private static long dayStartSeconds;

  public static void updateDayStart() {
	Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    long ms = cal.getTimeInMillis();
    // Example: in UTC+8, local midnight is 16:00 UTC, so the remainder is 57600000 ms and
    // dayStartSeconds is 57600. The value is computed once, so a later change of offset needs
    // another call.
    long secondsOfDay = (ms % (3600L * 1000 * 24)) / 1000;
	dayStartSeconds = secondsOfDay;
  }


  // 从安装当天起算的天数序号，参数为秒
  public static int getDayIndex(long second) {
    long dayStart = dayStartSeconds;
    // Both the install time and the argument are shifted by dayStartSeconds before dividing by
    // 86400, so days roll over at local midnight. Example: install day 0, and a time two local
    // midnights later gives 2.
    int installDay = (int) ((getPrefs().getLong("install_time", 0) / 1000 - dayStart) / (3600L * 24));
    return (int) ((second - dayStart) / (3600L * 24)) - installDay;
  }

  // 两个毫秒时间戳之间相差的天数
  public static int getDaysBetween(long t1, long t2) {
    long dayStart = dayStartSeconds;
    // Uses the same local-midnight day boundaries as getDayIndex, so 23:59 and 00:01 of the next
    // day differ by 1.
    int day1 = (int) ((t1 / 1000 - dayStart) / (3600L * 24));
    return (int) ((t2 / 1000 - dayStart) / (3600L * 24)) - day1;
  }

  // 将一条记录的各字段按位打包进一个long
  public static long packRecord(boolean flag, int current, int level, int temper, int voltage, int capacity) {
    // Bit layout from low to high: bit 0 is the flag, bits 1-7 level (clamped 0-100, fits 7
    // bits), bits 8-18 current+500 (0-2000 in 11 bits), bits 19-31 temper+4000 (0-8000 in 13
    // bits), bits 32-42 voltage (0-2000 in 11 bits), and bits 43 and up capacity (0-20000).
    // Clamping keeps each field out of its neighbours. The offsets let current down to -500 and
    // temper down to -4000 be stored.
    // Example: flag true, current 80, level 3, temper 250, voltage 0 and capacity 0 give
    // 4250<<19 | 580<<8 | 3<<1 | 1. unpackCurrent then returns 80 and unpackTemperature returns 250.
    return ObjectUtils.clamp(level, 0, 100) << 1 | ObjectUtils.clampLong(voltage, 0L, 2000L) << 32
      | ObjectUtils.clampLong(capacity, 0L, 20000L) << 43 | ObjectUtils.clampLong(temper + 4000, 0L, 8000L) << 19
      | ObjectUtils.clamp(current + 500, 0, 2000) << 8 | (flag ? 1 : 0);
  }

  public static int unpackLevel(long value) {
    // Bits 1-7 hold the level clamped to 0-100.
    return (int) extractBits(value, 1, 7);
  }

  public static int unpackCurrent(long value) {
    // Subtracts the 500 offset that packRecord added before storing.
    return (int) extractBits(value, 8, 11) - 500;
  }

  /**
   * Reads the 11-bit field at bits 32-42, where packRecord stores voltage.
   */
  public static int unpackVoltage(long value) {
    return (int) extractBits(value, 32, 11);
  }

  public static int unpackTemperature(long value) {
    // Subtracts the 4000 offset that packRecord added, which brings back negative temperatures.
    return (int) extractBits(value, 19, 13) - 4000;
  }

  /**
   * A signed shift works here because packRecord clamps capacity to be non-negative.
   */
  public static int unpackCapacity(long value) {
    return (int) (value >> 43);
  }

  /**
   * show 0 gives a compact duration, show 1 gives decimal hours, and any other value gives a clock
   * time of baseMs plus the seconds. Example for show 0: 3725 s gives "1m..." below an hour, so
   * 125 s gives "2m5s", and 3725 s gives "1h2m".
   */
  public static String formatTime(float seconds_f, long baseMs, int show) {
    long seconds = Math.round(seconds_f);
    if(show==0){
      if(seconds<60l*60){
        StringBuilder sb=new StringBuilder();
        sb.append(seconds/60);
        sb.append("m");
        sb.append(seconds%60);
        sb.append("s");
        return sb.toString();
      }else
      if(seconds<60l*60*24){
        StringBuilder sb=new StringBuilder();
        sb.append(seconds/60/60);
        sb.append("h");
        sb.append(seconds%(60*60)/60);
        sb.append("m");
        return sb.toString();
      }else{
        // From one day up only whole hours are shown: 90000 s gives "25h".
        return new DecimalFormat("0h").format(seconds_f/3600);
      }
    }else
    if(show==1){//hr
      // Example: 5400 s gives "1.5h", and 7200 s gives "2h" because the # digit is dropped when
      // zero.
      return new DecimalFormat("0.#h").format(seconds_f/3600);
    }else{//00:00
      // SimpleDateFormat uses the default time zone and locale here.
      return new SimpleDateFormat("HH:mm").format(new Date(baseMs+seconds*1000));
    }
  }

  public static String formatDecimal(double val, boolean shortUnit) {
    if(shortUnit){
      return val+"";
    }
    // Smaller values keep more decimals so they do not round to 0. Example: 0.004567 gives
    // "0.005", 0.456 gives "0.46", 12.34 gives "12.3" and 123.4 gives "123". Negative values take
    // the first branch.
    if (val < 0.01) {
      return new DecimalFormat("0.###").format(val);
    } else if (val < 1) {
      return new DecimalFormat("0.##").format(val);
    } else if (val < 100) {
      return new DecimalFormat("0.#").format(val);
    } else {
      return new DecimalFormat("0").format(val);
    }
  }

  public static String formatSmallDecimal(double val, boolean shortUnit) {
    if(shortUnit){
      return val+"";
    }
    // The same scheme as formatDecimal with lower cut-offs: 0.0456 gives "0.05", 2.34 gives "2.3"
    // and 12.3 gives "12".
    if (val < 0.1) {
      return new DecimalFormat("0.##").format(val);
    } else if (val < 10) {
      return new DecimalFormat("0.#").format(val);
    } else {
      return new DecimalFormat("0").format(val);
    }
  }

  public static String formatHoursOrMinutes(float hours) {
    // Example: 1.25 gives the hour template with "1.2" (DecimalFormat rounds half-even), and 0.5
    // gives the minute template with "30".
    if (hours >= 1) {
      return AppUtils.fillPlaceholders(getLocalizedString(R.string.hour), new DecimalFormat("0.#").format(hours));
    } else {
      return AppUtils.fillPlaceholders(getLocalizedString(R.string.minute), "" + Math.round(hours * 60));
    }
  }

  public static e getWeekFormatter() {
    // The install time is read once, when the formatter is built. The override maps an axis value
    // x to the date of the install week's start plus 7*x days, with x truncated to an int.
    long ms = getPrefs().getLong("install_time", 0);

    return new e() {
      @Override
      public String a(float val) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getWeekStart(ms));
        cal.add(Calendar.DAY_OF_MONTH, 7 * (int) val);
        return sdfTime.format(cal.getTime());
      }
    };
  }

  public static e getMonthFormatter() {
    // The install time is read once. The override moves to the first day of the install month and
    // adds x months, then formats year and month.
    long ms = getPrefs().getLong("install_time", 0);

    return new e() {
      @Override
      public String a(float val) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMM");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, (int) val);
        return sdfTime.format(cal.getTime());
      }
    };
  }

  public static e getDayFormatter() {
    // The install time is read once. The override adds x days to it, so x matches the indices from
    // getDayIndex.
    long ms = getPrefs().getLong("install_time", 0);

    return new e() {
      @Override
      public String a(float val) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        cal.add(Calendar.DAY_OF_MONTH, (int) val);
        return sdfTime.format(cal.getTime());
      }
    };
  }

  public static long extractBits(long value, int pos, int len) {
    // The unsigned shift keeps the sign bit out of the field. Example: extractBits(v, 8, 11)
    // shifts right by 8 and masks with 0x7FF.
    return (value >>> pos) & ((1L << len) - 1);
  }

  public static List<String> readCsvValues(String key, long maximumIndexAsSize) {
      List<String> list=new ArrayList<>();
      // String.split drops trailing empty strings, so "1,2,," yields only two elements. The
      // padding below makes up for this.
      list.addAll(Arrays.asList(getPrefs().getString(key, "").split(",")));
      // Pads with nulls until the list has at least maximumIndexAsSize+1 entries, so
      // get(maximumIndexAsSize) is always valid.
      for(int i=list.size(); i<=maximumIndexAsSize; i++){
        list.add(null);
      }
    return list;
  }

  public static void saveCsvValues(String key, List<String> list) {
	StringBuilder sb = new StringBuilder();
	long now = System.currentTimeMillis() / 1000;
	int dayIdx = getDayIndex(now);
	// Only entries up to today's index are written, so any later entries are dropped. Nulls are
	// stored as empty fields, which keeps the positions.
	for(int i=0; i<=dayIdx && i<list.size(); i++){
        sb.append((i==0?"":",")+ObjectUtils.nullToEmpty(list.get(i)));
    }
    getPrefs().edit().putString(key, sb.toString()).apply();
  }

  public static List<Double> loadDoubleSeries(String key, long maximumIndexAsSize) {
    List<Double> dest=new ArrayList<>();
    for(String w:readCsvValues(key, maximumIndexAsSize)){
      // Blank fields and padding nulls become null, not 0, so an empty day can be told from a zero
      // day.
      dest.add(ObjectUtils.isBlank(w)?null:ObjectUtils.toDouble(w));
    }
    return dest;
  }

  public static int getSecondOfDay(long second) {
	// Example: with dayStartSeconds 57600 (UTC+8), a time 3600 seconds after local midnight
	// returns 3600.
	long diff = (second - dayStartSeconds) % 86400;
    return (int) diff;
  }

  // 解析 "min~max" 或 "min-max" 形式的范围，无法解析时两项均为null
  public static Integer[] parseRange(String value) {
    Integer[] d = new Integer[2];
    value=ObjectUtils.nullToEmpty(value);
    int idx = value.indexOf("~");
    // The "~" form needs at least one character after the separator. Each side goes through
    // parseIntOrNull.
    if (idx != -1 && value.length() > idx + 1) {
      d[0] = ObjectUtils.parseIntOrNull(value.substring(0, idx));
      d[1] = ObjectUtils.parseIntOrNull(value.substring(idx + 1));
    } else {
      // The "-" form accepts two integers joined by a dash, where the second dash allows a
      // negative first number. Example: "250-300" gives 250 and 300, because the first replace
      // removes the trailing "-300" and the second removes the leading "250-".
      if (!ObjectUtils.nullToEmpty(value).matches("-?[0-9]+-?-[0-9]+")) {
        d[0] = null;
        d[1] = null;
      } else {
          d[0] = ObjectUtils.toInt(value.replaceFirst("-?[0-9]+$", ""));
          d[1] = ObjectUtils.toInt(value.replaceFirst("-?[0-9]+-", ""));
      }
    }
    return d;
  }

  public static void addEvent(Event e) {
	  // Loads raw maps, not Events, so the list can be written back unchanged apart from the new
	  // entry.
	  List list = loadEvents(false);
	  // Inserting at index 0 keeps the file newest-first.
	  list.add(0, ObjectUtils.fieldsToMap(e));
	  saveEvents(list);
  }

  public static void saveEvents(List list) {
    String json = AppUtils.toJsonString(list, "");
    File eventFile = new File(getPersistDir(), "event.json");
    // The whole list is rewritten on every call.
    FileUtils.writeFileSafely(eventFile, json, false);
  }

  // asObjects为true时返回Event对象，否则返回原始Map
  public static List loadEvents(boolean asObjects) {
    File eventFile = new File(getPersistDir(), "event.json");
    // An empty list is passed to parseJsonList as the fallback for a missing or unreadable file.
    List<Map> events = AppUtils.parseJsonList(FileUtils.readFileOrNull(eventFile), new ArrayList());
    List dest = new ArrayList<>();
    for (Map event : events) {
      dest.add(asObjects ? ObjectUtils.fromMap(event, new Event()) : event);
    }	
    return dest;
  }

  // 返回指定类别的会话，asObjects为true时返回Session对象，否则返回原始Map
  public static List loadSessions(String cate, boolean asObjects) {
    File sessionFile = new File(getPersistDir(), "capacity.json");
    List<Map> sessions = AppUtils.parseJsonList(FileUtils.readFileOrNull(sessionFile), new ArrayList());
    List dest = new ArrayList<>();
    for (Map map : sessions) {
      // Each map is turned into a Session only to test its category. With asObjects false, the
      // original map is returned.
      Session session =ObjectUtils.fromMap(map, new Session());
      if (session.isCatagory(cate)) {
        dest.add(asObjects ? session : map);
      }
    }
    return dest;
  }

  public static void addSession(Session session) {
	File sessionFile = new File(getPersistDir(), "capacity.json");
    List<Map> list=AppUtils.parseJsonList(FileUtils.readFileOrNull(sessionFile), new ArrayList());
    // Newest first, so getCapacitySummary takes the latest capacity session from index 0.
    list.add(0, ObjectUtils.fieldsToMap(session));
	FileUtils.writeFileSafely(sessionFile, AppUtils.toJsonString(list, ""), false);
  }

  public static String getSessionSummary(String category) {
    if ("charge".equals(category)) {
      List list = loadSessions("charge", true);
      return AppUtils.fillPlaceholders(getLocalizedString(R.string.session_charge_summary), "" + list.size());
    }
    if ("capacity".equals(category)) {
      List list = loadSessions("capacity", true);
      return AppUtils.fillPlaceholders(getLocalizedString(R.string.session_capacity_summary), "" + list.size());
    }
    // Any category other than "charge" and "capacity" is counted as discharge.
    List list = loadSessions("discharge", true);
    return AppUtils.fillPlaceholders(getLocalizedString(R.string.session_discharge_summary), "" + list.size());
  }

  public static String getEventSummary(List events) {
    return AppUtils.fillPlaceholders(App.getLocalizedString(R.string.event_summary), events.size() + "");
  }

  public static synchronized void speak(String text) {
    ObjectUtils.logInfo("speak:"+text);
    // Blank text is logged but never queued.
    if (ObjectUtils.isBlank(text)) return;
    speechQueue.add(text);
    // If an engine already exists, the text waits in the queue and is spoken when the current
    // utterance's onDone calls speakNext.
    if(tts == null){
      ObjectUtils.logInfo("init TTS");
      // 初始化成功后开始播放队列，失败则清理
      tts = new TextToSpeech(App.getInstance(), status -> {
        if (status == TextToSpeech.SUCCESS && tts!=null) {
          ObjectUtils.logInfo("set TTS Listener");
          tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
              // Each finished utterance starts the next one, so the queue is spoken one item at a
              // time.
              mainHandler.postDelayed(()->{
                speakNext();
              }, 0);
            }
            @Override
            public void onError(String utteranceId) {
              mainHandler.postDelayed(()->{
                cleanupTts();
              }, 0);
            }
            @Override
            public void onStart(String utteranceId) {}
          });
          // Starts draining the queue only after the listener is set, so every utterance reports
          // onDone.
          mainHandler.postDelayed(()->speakNext(), 0);
        } else {
          mainHandler.postDelayed(()->cleanupTts(), 0);
        }
      });
    }
  }

  public static void cleanupTts() {
    if (tts != null) {
      // While speech is still playing, the check is repeated every 1000 ms instead of cutting it
      // off.
      if(tts.isSpeaking()){
        ObjectUtils.logInfo("cleanTTS,wait...");
        mainHandler.postDelayed(()->{
          cleanupTts();
        }, 1000);
      }else {
        ObjectUtils.logInfo("cleanTTS");
        try {
          speechQueue.clear();
          tts.shutdown();
        }finally {
          // tts is cleared even if shutdown throws, so the next speak creates a fresh engine.
          tts=null;
        }
      }
    }
  }

  public static void speakNext() {
    // An empty queue ends the session and releases the engine.
    if(speechQueue.isEmpty()){
      cleanupTts();
    }else {
      try {
        String msg = speechQueue.remove();
        ObjectUtils.logInfo("speakVoice:" + msg);
        final String utteranceId = "batterylog";
        Bundle bundle = new Bundle();
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        // QUEUE_FLUSH replaces whatever the engine holds. That causes no loss here because items
        // are handed over one at a time.
        tts.speak(msg,
          TextToSpeech.QUEUE_FLUSH,
          bundle,
          utteranceId);
      }catch (Exception e) {
        ObjectUtils.logInfo("speakVoice fail:" + e.getMessage());
      }
    }
  }

  private static boolean justInstalled = false;

  // 首次运行时记录安装时间；系统增量版本变化时记录一条事件
  public static void recordInstallOrVersion(){
    // A stored 0 means no install time yet. commit writes synchronously.
    if(prefs.getLong("install_time", 0)==0){
      justInstalled = true;
      prefs.edit().putLong("install_time", System.currentTimeMillis()).commit();
    }

    String lastIncVer = prefs.getString("increment_ver", "");
    // An event is added only when a previous version was recorded and differs. The first run
    // stores the version without an event.
    if (!ObjectUtils.isBlank(lastIncVer) && !lastIncVer.equals(Build.VERSION.INCREMENTAL)) {
      addEvent(new Event(Build.VERSION.INCREMENTAL));
    }
    prefs.edit().putString("increment_ver", Build.VERSION.INCREMENTAL).commit();
  }
  
  public static boolean consumeInstallFlag() {
    // Returns true at most once per process, and only in the run that recorded the install.
    boolean flag=App.justInstalled;
    App.justInstalled=false;
    return flag;
  }

  private static boolean firstCall = true;

  /**
   * Set when the class is initialized. isFirstCallRecent measures from here.
   */
  private static long startTime = System.currentTimeMillis();

  /**
   * @return true only on the first call, and only if it happens within 500ms of class initialization.
   */
  public static boolean isFirstCallRecent() {
    boolean flag = firstCall && System.currentTimeMillis() - startTime < 500;
    firstCall = false;
    return flag;
  }

  public static File getPersistDir() {
    File dir = new File(getInstance().getFilesDir(), "persist");
    // mkdirs runs on every call, so callers can write into the directory right away.
    dir.mkdirs();
    return dir;
  }

  public static SharedPreferences getPrefs() {
    return prefs;
  }

  /**
   * lastScreenTime is in seconds, as it is passed to getDayIndex. Stored hours do not include the
   * current screen-on interval, so it is added here.
   */
  public static List<Double> getScreenHours() {
    long t2 = System.currentTimeMillis() / 1000;
    int day0 = App.getDayIndex(System.currentTimeMillis() / 1000);
    List<Double> hours = App.loadDoubleSeries("screen", day0);
    if (MainService.screenOn) {
      int day1 = App.getDayIndex(MainService.lastScreenTime);
      // Example: the screen came on at 23:00 on day 5 and it is now 01:00 on day 7. Day 7 gets +1
      // h, day 5 gets its stored value +1 h, and day 6 is set to 24.
      if (day0 != day1) {
          hours.set(day0, ObjectUtils.toDouble(hours.get(day0)) + App.getSecondOfDay(t2) / 3600.0F);
        double h = ObjectUtils.toDouble(hours.get(day1)) + (24 * 3600 - App.getSecondOfDay(MainService.lastScreenTime)) / 3600.0F;
        int i = day1;
        // The do-while writes day1 first, then sets every day strictly between day1 and day0 to
        // 24. Today was already updated above.
        do {
          hours.set(i, h);
          h = 24.0;
        } while (++i < day0);
      } else {
          hours.set(day0, ObjectUtils.toDouble(hours.get(day0)) + (t2 - MainService.lastScreenTime) / 3600.0F);
      }
    }
    return hours;
  }

  public static String getLocalizedString(int resource) {
    return instance.getString(resource);
  }

  public static String getScreenSummary() {
    int today = App.getDayIndex(System.currentTimeMillis() / 1000);
    // getScreenHours includes the current screen-on interval, so today's figure is live.
    List<Double> list = App.getScreenHours();
    return AppUtils.fillPlaceholders(getLocalizedString(R.string.screen_summary),
      App.formatSmallDecimal(ObjectUtils.toDouble(list.get(today)), false), App.formatSmallDecimal(App.sumAll(list), false));
  }

  public static String getCapacitySummary() {
    int pdc = 0;
    if (!App.getPrefs().getBoolean("hide_capacity", false)) {
      // Sessions are newest first, so index 0 is the latest capacity measurement. hide_capacity
      // leaves pdc at 0, which is shown as a dash.
      List<Session> sessions = App.loadSessions("capacity", true);
      if (sessions.size() > 0){
        Session s = sessions.get(0);
        pdc = s.capacity();
      }
    }
    // 0 means the reflective lookup failed, and that is shown as a dash.
    int cdc = App.getDesignCapacity();
    return AppUtils.fillPlaceholders(getLocalizedString(R.string.capacity_summary),
      pdc == 0 ? "-" : (pdc + "mAh"), cdc <= 0 ? "-" : (cdc + "mAh"));
  }

  private static String formatPercent(int value, boolean shortUnit) {
    // shortUnit has no effect. Example: 35 gives "35%".
    return value + "%";
  }

  public static String getThresh1Key(String column) {
    // Example: column "temper" gives "temper_thresh1". getShowValueKey and getThresh2Key build
    // keys the same way.
    return column+"_thresh1";
  }

  public static String getShowValueKey(String column) {
	return column+"_show_value";
  }

  public static String getThresh2Key(String column) {
    return column+"_thresh2";
  }

}
