package com.x1y9.app.model;

import com.x1y9.app.App;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Session {
    public int md;                  //mode: 0 charge, 1 discharge
    public long st;                 //start time in ms(timestamp)
    public long et;                 //end time in ms(timestamp)
    public long sc;                 //screen-on time in ms
    public int sl;                  //start level, percentage
    public int el;                  //end level, percentage
    public int ca;                  //capacity used in this session, could be 0

    //=========================================================================================

    public Session() {
    }//Session()


    public Session(int mode, long startTime, long endTime, long screenTime, int startLevel, int endLevel, int capacityUsed) {
        this.md = mode;
        this.st = startTime;
        this.et = endTime;
        this.sc = screenTime;
        this.sl = startLevel;
        this.el = endLevel;
        this.ca = capacityUsed;
    }//Session(int mode, long startTime, long endTime, long screenTime, int startLevel, int endLevel, int capacityUsed)


    //=========================================================================================

    /**
     * Guess the calibration level(capacity_factor) of a session:<br>
     * 1 if more than 60% of the expected capacity was used, 2 if more than 30%, else 0.
     */
    public int calcuCapacityFactor() {
        // Only sessions that gained at least 50 points with a nonzero ca are judged. Example:
        // design 4000 mAh, sl 20, el 80 gives designedCapacity 2400. ca 1500 (over 1440) gives 1,
        // ca 900 (over 720) gives 2, and ca 700 gives 0.
        int result = 0;

        int actualPercent = el - sl;
        if (actualPercent >= 50 && ca > 0) {
            // Multiplies before dividing so the integer result keeps its precision.
            int designedCapacity = App.getDesignCapacity() * actualPercent / 100;
            if (ca > designedCapacity * 0.6f) {
                result = 1;
            } else if (ca >  designedCapacity * 0.3f) {
                result = 2;
            }//if actualCapacity
        }//if session

        return result;
    }//int calcuCapacityFactor()


    //=========================================================================================
    public int capacity() {
        // A stored factor of 0 means no calibration yet, so capacity stays 0.
        int factor = App.getPrefs().getInt("capacity_factor", 0);
        if (el - sl >= 30 && ca > 0 && sc < 5 * 60 * 1000 && factor != 0) {
            // Example: ca 1200, el - sl 40, factor 1 gives 1200 * 100 / 40 = 3000. The division is
            // integer and happens before the factor is applied.
            int capacity = ca * 100 / (el - sl) * factor;
            // Estimates at or above 130% of design capacity are discarded.
            if (capacity > 0 && capacity < App.getDesignCapacity() * 130 / 100) {
                return capacity;
            }//if
        }//if level

        return 0;
    }//int capacity()

    public float fDuration() {
        // Converts milliseconds to hours. The float literal keeps the division from truncating.
        return (et - st) / (1000 * 60 * 60f);
    }

    public float fScreenTime() {
        return sc / (1000 * 60 * 60f);
    }
    public String fTime() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(st));
    }//String fTime()

    public boolean isCatagory(String catagoryName) {
        if ("capacity".equals(catagoryName)) {
            return md == 0 && capacity() > 0;
        } else if ("charge".equals(catagoryName)) {
            return md == 0;
        } else if ("discharge".equals(catagoryName)) {
            return md == 1;
        } else {
            return false;
        }//if
    }//boolean isCatagory(String catagoryName)

    public boolean isSave() {
        // Uses the absolute value, so charging and discharging sessions are measured alike.
        return Math.abs(el - sl) >= App.getSessionThreshold();
    }//boolean isSave()

    public String sChargePower() {
        float duration = fDuration();
        int levelDelta = Math.abs(el - sl);
        int mAh = App.getDesignCapacity();
        if (mAh <= 0 || levelDelta <= 0 || duration <= 0f) {
            return "";
        }//if

        // Treats the cell as 4 V. Example: 4000 mAh over 50 points gives 8 Wh, and across 2 h that
        // reports "4w".
        float wattHour = mAh * levelDelta * 4f / 100000f;
        float power = wattHour / duration;
        return (new DecimalFormat("0")).format(power) + "w";
    }//String sChargePower()

    public String sDuration() {
        return App.formatHoursOrMinutes(fDuration());
    }//String sDuration()

    public String sEndurance() {
        float screenTime = fScreenTime();
        int levelDelta = Math.abs(el - sl);
        if (levelDelta == 0) {
            return "";
        }//if levelDelta

        // Gives screen-on hours per full 100%. Example: 3 h across 30 points gives "10h".
        float endurance = screenTime * 100 / levelDelta;
        return (new DecimalFormat("0.#")).format(endurance) + "h";
    }//String sEndurance()

    public String sScreenTime() {
        return App.formatHoursOrMinutes(fScreenTime());
    }//String sScreenTime()

}//class Session
