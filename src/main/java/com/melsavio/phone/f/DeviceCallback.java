/*
 * Callback through which an implementer is handed one TitledHomeItem.
 */
package com.melsavio.phone.f;

import com.melsavio.phone.core.TitledHomeItem;

public interface DeviceCallback {
    void notifyDevice(TitledHomeItem titledHomeItem);
}
