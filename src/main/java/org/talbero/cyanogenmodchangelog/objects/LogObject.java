/*
 * Common base for changelog entries and nightly builds. Chained setters fill in the title,
 * subtitle, date and id, and entries sort by their numeric date. Subclasses supply getURL, and
 * this base version logs an error and returns null.
 */
package org.talbero.cyanogenmodchangelog.objects;

import android.support.annotation.NonNull;
import android.util.Log;

public class LogObject implements Comparable<LogObject> {
    String title;
    String subTitle;
    /**
     * Boxed, so getDate and compareTo throw NullPointerException when setDate was never called.
     */
    Double date;
    String id;

    public LogObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public LogObject setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public LogObject setDate(double date) {
        this.date = date;
        return this;
    }

    public LogObject setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public double getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getURL() {
        Log.e("Changelog", "Do not call getURL() method from LogObject superclass");
        return null;
    }

    @Override
    public int compareTo(@NonNull LogObject logObject) {
        // Sorts ascending by date, and ParseHandler reverses the sorted list to put the newest
        // first.
        return date.compareTo(logObject.date);
    }
}
