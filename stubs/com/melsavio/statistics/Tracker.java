/*
 * Stand-in for the maker's usage-statistics (analytics) service: a tracker that keeps and sends
 * nothing.
 */
package com.melsavio.statistics;

public class Tracker {

    Tracker() {
    }

    public void sendEvent(String category, String action, String label, int value) {
    }

    public void dispatch() {
    }
}
