/*
 * Plain record that pairs an event name with a timestamp in milliseconds, using the current time
 * when none is given.
 */
package com.x1y9.app.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Event {
    public String name;
    public long time;

    //=========================================================================================

    public Event() {
        this("");
    }//Event()


    public Event(long time, String name) {
        this.time = time;
        this.name = name;
    }//Event(long time, String name)


    //=========================================================================================
    public Event(String name) {
        this(System.currentTimeMillis(), name);
    }//constructor


    public String fTime() {
        // Creates a new formatter on each call and renders year/month/day with 24-hour time, in
        // the default time zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time));
    }//String fTime()

    public String getName() { return name; }
    public long getTime() { return time; }

}//Event
