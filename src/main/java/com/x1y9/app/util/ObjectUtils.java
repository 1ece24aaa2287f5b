/*
 * Lenient conversion and collection helpers that return a default instead of throwing on null or
 * bad input. Reflection copies public fields between objects and maps, and a small debug logger is
 * included. Only the logger keeps state: logLevel chooses which calls print, and lastLogTime holds
 * when the last line printed.
 */
package com.x1y9.app.util;

import android.util.AttributeSet;
import android.util.Log;

import com.x1y9.app.App;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectUtils {
    /**
     * Threshold for logIfLevel: at the default 0 nothing prints, and at 1 logInfo lines appear.
     */
    public static int logLevel = 0;

    public static String toStringSafe(Object o) {
        return toStringOr(o, "");
    }

    public static String toStringOr(Object o, String defaultValue) {
        try {
            return o.toString();
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    public static double toDouble(Object o) {
        return toDoubleOr(o, 0.0d);
    }

    /**
     * The text is trimmed first, so " 2.5 " gives 2.5. Null or unparsable input gives
     * defaultValue.
     */
    public static double toDoubleOr(Object o, double defaultValue) {
        try {
            return Double.parseDouble(o.toString().trim());
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    public static int toInt(Object o) {
        return parseIntOr(o, 0);
    }

    public static int parseIntOr(Object o, int defaultValue) {
        try {
            return Integer.parseInt(o.toString().trim());
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    public static Integer parseIntOrNull(Object o) {
        try {
            return Integer.parseInt(o.toString().trim());
        } catch (Exception ignore) {
            return null;
        }
    }

    public static <T> T getOrDefault(List<T> list, int index, T defaultValue) {
        if (index < 0 || list == null || index >= list.size()) {
            return defaultValue;
        }
        return list.get(index);
    }

    /**
     * A negative index counts from the end, so -1 gives the last element, and -4 on three elements
     * gives defaultValue. A null array throws.
     */
    public static <T> T getArrayOrDefault(T[] a, int index, T defaultValue) {
        if (index < 0) {
            index = a.length + index;
        }
        if (index < 0 || index >= a.length) {
            return defaultValue;
        }
        return a[index];
    }

    public static String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    /**
     * A resource reference wins: when the attribute names a resource, its string is loaded.
     * Otherwise the literal text is used, and defaultValue is used only when the attribute is
     * absent.
     */
    public static String resolveAttribute(AttributeSet attrs, String namespace, String attribute, String defaultValue) {
        String result = defaultValue;
        int resId = attrs.getAttributeResourceValue(namespace, attribute, 0);
        if (resId == 0) {
            String strVal = attrs.getAttributeValue(namespace, attribute);
            if (strVal != null) {
                result = strVal;
            }
        } else {
            result = App.getInstance().getResources().getString(resId);
        }
        return result;
    }

    /**
     * Blank and null entries are dropped, and the delimiter goes only between kept entries: ","
     * with ["a", " ", "b"] gives "a,b".
     */
    public static String joinCollection(String delimiter, Collection<String> list) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : list) {
            if (ObjectUtils.isBlank(s)) {
                continue;
            }
            if (!first) {
                s = delimiter + s;
            }
            sb.append(s);
            first = false;
        }
        if (first) {
            return "";
        }
        return sb.toString();
    }

    public static String joinStrings(String delimiter, String... list) {
        return joinCollection(delimiter, Arrays.asList(list));
    }

    public static String firstNonBlank(String... list) {
        for (int i = 0; i < list.length; i++) {
            if (!isBlank(list[i])) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * a must not be null, because its equals is called.
     */
    public static <T> boolean containsAny(T a, T... list) {
        for (int i = 0; i < list.length; i++) {
            if (a.equals(list[i])) {
                return true;
            }
        }
        return false;
    }


    public static <T> List<T> listOf(T... objs) {
        List<T> result = new ArrayList<>();
        for (T o : objs) {
            result.add(o);
        }
        return result;
    }


    /**
     * Reads public fields, inherited ones included. On a failure, the entries read so far are
     * returned.
     */
    public static Map<String, Object> fieldsToMap(Object obj) {
        Map<String, Object> result = new HashMap<>();

        try {
            Field[] fields = obj.getClass().getFields();
            for (Field f : fields) {
                result.put(f.getName(), f.get(obj));
            }
        } catch (Throwable ignore) {
        }

        return result;
    }


    /**
     * A new instance of template's class is made with its no-arg constructor, and each public
     * field is set from the map entry of the same name. A missing key sets a reference field to
     * null. A value that cannot be set leaves that field at its default. If the instance cannot be
     * created, template itself is returned.
     */
    public static <T> T fromMap(Map<String, Object> map, T template) {
        try {
            Object object = template.getClass().newInstance();

            Field[] fields = template.getClass().getFields();
            for (Field f : fields) {
                try {
                    f.set(object, map.get(f.getName()));
                } catch (Throwable ignore) {
                }
            }
            return (T)object;
        } catch (Throwable ex) {
        }
        return template;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static void logInfo(String s) {
        logIfLevel(s, 1);
    }

    /**
     * Starts at class load, so each printed line is prefixed with the milliseconds since the
     * previous printed line.
     */
    private static long lastLogTime = System.currentTimeMillis();
    public static void logIfLevel(String s, int level) {
        if (logLevel >= level) {

            long now = System.currentTimeMillis();

            Log.d("batterylog", "[" + (now - lastLogTime) + "]" + s);

            lastLogTime = now;
        }
    }

    /**
     * Arguments alternate key and value, as in mapOf("a", 1, "b", 2). A trailing odd argument is
     * ignored, and a key that is not a String throws.
     */
    public static Map<String, Object> mapOf(Object ... objs) {
        Map<String, Object> result = new HashMap<>();
        for (int i = 0; i < objs.length / 2; i++) {
            result.put((String)objs[2*i], objs[2*i+1]);
        }
        return result;
    }

    /**
     * With {k:"x"}, appending "y" under k with "," gives "x,y". A null key or value leaves the map
     * unchanged.
     */
    public static <T> Map<T, String> appendValue(Map<T, String> map, T key, String value, String delim) {
        if (value == null || key == null) {
            return map;
        }

        String old = map.get(key);
        if (old == null) {
            old = "";
        } else {
            old += delim;
        }
        map.put(key, old + value);
        return map;
    }

    /**
     * b and c may come in either order: clamp(15, 10, 0) and clamp(15, 0, 10) both give 10.
     */
    public static int clamp(int a, int b, int c) {
        int max = Math.max(b, c);
        int min = Math.min(b, c);
        if (a > max) {
            a = max;
        } else if (a < min) {
            a = min;
        }
        return a;
    }

    public static long clampLong(long a, long b, long c) {
        long max = Math.max(b, c);
        long min = Math.min(b, c);
        if (a > max) {
            a = max;
        } else if (a < min) {
            a = min;
        }
        return a;
    }
}
