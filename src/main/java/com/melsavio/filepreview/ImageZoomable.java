package com.melsavio.filepreview;

/**
 * Marks the views a {@link FilePreview} creates: the zoomable image, the PDF pager and the
 * document text view. FilePreview.getView hands the same object on as a View.
 */
public interface ImageZoomable {
}
