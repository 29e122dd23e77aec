package com.melsavio.phone.event.model;

/**
 * Event carrying a single public boolean selected flag set by its constructor.
 */
public class SelectedEvent {
    public boolean selected;

    public SelectedEvent(boolean selected) {
        this.selected = selected;
    }
}
