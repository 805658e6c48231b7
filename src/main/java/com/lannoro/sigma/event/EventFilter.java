/*
 * Holds an event-type int plus an arbitrary payload object, and can be passed through a Parcel;
 * only the type int crosses the Parcel, so a copy rebuilt from one always has a null payload.
 */
package com.lannoro.sigma.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 事件过滤器
 *
 */
public class EventFilter implements Parcelable {

    private int eventTypes;
    /**
     * Kept only in memory: writeToParcel never writes it, so it does not survive parceling.
     */
    private Object payload;

    /**
     * Reads back the single int written by writeToParcel; payload stays null here.
     */
    protected EventFilter(Parcel in) {
        this.eventTypes = in.readInt();
    }

    public static final Creator<EventFilter> CREATOR = new Creator<EventFilter>() {
        @Override
        public EventFilter createFromParcel(Parcel in) {
            return new EventFilter(in);
        }

        @Override
        public EventFilter[] newArray(int size) {
            return new EventFilter[size];
        }
    };

    public int getEventTypes() {
        return eventTypes;
    }

    public Object getPayload() {
        return payload;
    }

    public EventFilter(int eventTypes, Object payload) {
        this.eventTypes = eventTypes;
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read in the Parcel constructor: one int and nothing else.
        dest.writeInt(this.eventTypes);
    }
}
