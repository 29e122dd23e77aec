package com.melsavio.phone.event.model;

/**
 * Event carrying a single public integer count set by its constructor.
 */
public class CountEvent {
    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
