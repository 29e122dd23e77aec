package com.melsavio.phone.event.model;

/**
 * Event carrying a single public boolean enabled flag set by its constructor.
 */
public class EnabledEvent {
    public boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
