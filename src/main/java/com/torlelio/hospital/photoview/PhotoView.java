package com.torlelio.hospital.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture, first fitted into the view, can be zoomed from 1 to 3 times (pinch,
 * double tap, zoomTo) and dragged while zoomed. A single tap on the picture is reported to the
 * OnPhotoTapListener.
 */
public class PhotoView extends ImageView {
	/**
	 * Scales of suppMatrix, relative to the fitted size: 1 is the fitted picture.
	 */
	private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;
	private final Matrix baseMatrix = new Matrix();// fits the picture into the view
	private final Matrix suppMatrix = new Matrix();// the user's zoom and drag
	/**
	 * Built again on every apply and lookup; it also serves as scratch for getDisplayRect.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Asks for the current scale times the detector's step; zoomTo clamps it, e.g. 2.5
				// times 1.5 asks for 3.75 and stops at 3.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Moves with the finger; applyMatrix then pulls the picture back to its edges or
				// the centre.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2 it zooms to 2, otherwise back to 1, around the tapped point.
				zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// Fractions of the picture as it is shown now: a tap a quarter of the way
					// across gives x 0.25 at any zoom.
					photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** Zooms to scale (kept between 1 and 3) times the fitted size around the view point (focalX, focalY). */
	public void zoomTo(float scale, float focalX, float focalY) {
		// factor is relative to the current scale: from 2 to a clamped 3 it is 1.5, so postScale
		// lands on 3.
		float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)) / getScale();
		suppMatrix.postScale(factor, factor, focalX, focalY);
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			// Without a picture the plain ImageView handles the touch.
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// Drags and taps are not passed on while a pinch runs, so a pinch does not also scroll.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Every event is consumed while a picture is shown.
		return true;
	}

	/** A new picture starts fitted, unzoomed. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets a picture before this class's fields exist.
		if (suppMatrix != null) {
			suppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Resets the zoom and fit for a picture set by resource as well.
		setImageDrawable(getDrawable());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so it is redone after every size change.
		updateBaseMatrix();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		baseMatrix.reset();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Without a picture, a size or a positive intrinsic size, the base stays identity.
		if (d != null && width > 0 && height > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * Shows the picture with both matrices. A side smaller than the view is centred; a larger one is
	 * not dragged past its edges.
	 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null && getWidth() > 0 && getHeight() > 0) {
			// The correction goes into suppMatrix, so the next zoom or drag starts from the
			// corrected place.
			suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			// Side no larger than the view: centred, e.g. a 600 px side starting at 50 in a 1000
			// px view moves by (1000 - 600) / 2 - 50 = 150.
			return (size - (end - start)) / 2 - start;
		}
		// Larger side: a gap at the start or end is closed, e.g. a left edge at 30 moves by -30;
		// otherwise it stays.
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	/** Where the picture is drawn in the view, or null without a picture. */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// Uses the same matrices as applyMatrix, so the rectangle is where the picture is drawn.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Read from suppMatrix only; zoom scales x and y by the same factor, so x stands for both.
		return values[Matrix.MSCALE_X];
	}
}
