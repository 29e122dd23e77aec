/*
 * Callback through which an implementer is handed one SmbCategoryItem.
 */
package com.melsavio.phone.f;

import com.melsavio.phone.core.SmbCategoryItem;

public interface FileCallback {
    void notifyFile(SmbCategoryItem categoryItem);
}
