/*
 * Feedback screen that inherits the library FeedbackActivity's behaviour, adding nothing to its
 * persistable-state onCreate.
 */
package com.melsavio.filemanager.activities;

import android.os.Bundle;
import android.os.PersistableBundle;

public class NewFeedbackActivity extends com.melsavio.feedbacklib.FeedbackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
