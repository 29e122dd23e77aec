package com.melsavio.feedbacklib.config;

/**
 * Process-wide switch of the feedback library. It is off unless something turns it on; nothing in
 * this app does.
 */
public class FeedbackSwitch {
    private static final FeedbackSwitch INSTANCE = new FeedbackSwitch();

    private final boolean enabled = false;

    private FeedbackSwitch() {
    }

    public static FeedbackSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
