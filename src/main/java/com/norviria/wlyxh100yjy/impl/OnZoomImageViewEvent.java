package com.norviria.wlyxh100yjy.impl;

/**
 * Gestures on a zoomable picture (SimpleZoomImageView) that its page (PicsShowActivity) answers.
 */
public interface OnZoomImageViewEvent {

	/** A double tap zoomed in on the picture. */
	void onZoom();

	/** A double tap put the zoomed picture back to its first scale. */
	void onScale();

	/** A single tap. */
	void onCliked();

	/** A long press. */
	void onLongCliked();
}
