/*
 * One appointment proposed in a conversation: id, title, mode (meet, video or phone), contact,
 * address, date, time, status, message and description. The date is one "yyyy-MM-dd HH:mm" value;
 * date_day and date_min read and replace its day part and its hour:minute part.
 */
package com.garvirel.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Apart from plain fields, the class derives two views of date, and every accessor for those views
 * carries JsonIgnore, so Jackson reads and writes only the stored date and never a date_day or
 * date_min property.
 */
public class Appointment implements Serializable {

    private String id;
    private String title;
    private String mode;
    private String contact;
    private String address;
    /**
     * Holds the day part and the hour:minute part joined by one space; the accessors below split
     * it at the first space only.
     */
    private String date;
    private String time;
    private String status;
    private String message;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the text before the first space, the whole date when it has no space, or an empty
     * string when date is null; for "d 09:15" it gives "d".
     */
    @JsonIgnore
    public String getDate_day() {
        if (date == null) {
            return "";
        }
        int space = date.indexOf(' ');
        return space >= 0 ? date.substring(0, space) : date;
    }

    /**
     * Reads the current minute part first so it survives the change: setDate_day("e") on "d 09:15"
     * stores "e 09:15".
     */
    @JsonIgnore
    public void setDate_day(String day) {
        date = join(day, getDate_min());
    }

    /**
     * Returns the text after the first space; a date with no space has no minute part, so "d"
     * gives an empty string, and so does a null date.
     */
    @JsonIgnore
    public String getDate_min() {
        if (date == null) {
            return "";
        }
        int space = date.indexOf(' ');
        return space >= 0 ? date.substring(space + 1) : "";
    }

    /**
     * Keeps the current day part; an empty or null min drops the time, turning "d 09:15" into "d".
     */
    @JsonIgnore
    public void setDate_min(String min) {
        date = join(getDate_day(), min);
    }

    private static String join(String day, String min) {
        // A null day counts as empty, so setting only the minute on a null date stores " 09:15",
        // whose day part then reads as empty and whose minute part reads "09:15".
        String d = day == null ? "" : day;
        if (min == null || min.isEmpty()) {
            return d;
        }
        return d + " " + min;
    }
}
