package com.torlelio.hospital.photoview;

import android.view.View;

/**
 * Holds the listener of PhotoView's taps.
 */
public class PhotoViewAttacher {

	/**
	 * PhotoView calls it only for a single tap inside the picture.
	 */
	public interface OnPhotoTapListener {
		/** x and y are where the picture was tapped, as fractions (0 to 1) of its width and height. */
		void onPhotoTap(View view, float x, float y);
	}
}
