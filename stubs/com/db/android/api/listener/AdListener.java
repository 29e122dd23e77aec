// Stand-in for the ad listener of a TV ad SDK (com.db.android.api; not served by any registry).
// The stand-in shows no ads, so there are no ad events to listen to.
package com.db.android.api.listener;

public interface AdListener {
}
