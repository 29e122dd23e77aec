/*
 * Stand-in for the maker's usage-statistics (analytics) service. It records nothing and sends
 * nothing anywhere; it only lets EventStatistics run.
 */
package com.melsavio.statistics;

import android.content.Context;

public class StatisticsManager {
    private static StatisticsManager instance;

    private final Tracker tracker = new Tracker();

    private StatisticsManager() {
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /** The tracker for one tracking id (this stand-in has one tracker for all). */
    public static Tracker getTracker(Context context, int trackerId) {
        return getInstance(context).tracker;
    }

    /** Would send the queued events: there is no service, so nothing is sent. */
    public void dispatch() {
    }
}
