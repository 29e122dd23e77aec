/*
 * Previews an image file in a ZoomImageView, which createView returns immediately while a
 * background thread decodes the bitmap and hands it back later.
 */
package com.melsavio.filepreview.zoom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.melsavio.filepreview.FilePreview;
import com.melsavio.filepreview.ImageZoomable;
import com.melsavio.filepreview.utils.FilePreviewChecker;

public class ImagePreviewer extends FilePreview{

	ZoomImageView imageView;
	
	public ImagePreviewer(Context context, String path) {
		super(context, path);
	}


	@Override
	protected ImageZoomable createView(final Context context) {
		imageView = new ZoomImageView(context);
		// Load start is reported before decoding begins, so listeners see start and then finish.
		notifyLoadStart();
		// Decode the image off the UI thread, then show it on the UI thread
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = FilePreviewChecker.decodeBitmap(path);
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
						notifyLoadFinish();
					}
				});
			}
		}.start();
		return imageView;
	}
	
}
