package com.melsavio.phone.event.model;

/**
 * Event carrying one public integer position set by its constructor.
 */
public class PositionEvent {
    public int position = -1;

    public PositionEvent(int position) {
        this.position = position;
    }
}
