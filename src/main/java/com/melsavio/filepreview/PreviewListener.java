/*
 * Callbacks reporting a preview's original content size and the start and finish of loading.
 */
package com.melsavio.filepreview;

public interface PreviewListener {
	void onSizeChanged(int originalWidth, int originalHeight);
	void onLoadStart();
	void onLoadFinish();
}
