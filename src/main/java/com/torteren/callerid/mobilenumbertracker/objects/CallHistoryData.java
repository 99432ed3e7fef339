/*
 * Holds one call-log entry as plain strings: the number, date, duration and call type. Each field
 * is set and read through a paired accessor with no checks, so a field left unset reads back as
 * null.
 */
package com.torteren.callerid.mobilenumbertracker.objects;

public class CallHistoryData {
    String number;
    String date;
    String duration;
    // "OUTGOING", "INCOMING", "MISSED" or "Blocked"
    String calltype;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }
}
