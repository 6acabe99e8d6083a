package com.torlelio.hospital.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.torlelio.hospital.adapter.GridViewFaceAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bitmap helpers: decoding, thumbnails, saving, and face codes shown as images.
 */
public class ImageUtils {
	/**
	 * A word in square brackets, e.g. "[aini]"; group 1 is the key into
	 * GridViewFaceAdapter.hashMap.
	 */
	private static final Pattern FACE = Pattern.compile("\\[(\\w+)\\]");

	/** A drawable resource as a Bitmap. */
	public static Bitmap display(Context context, int resId) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
		// decodeResource gives null for a drawable that is no bitmap, such as a shape; that one is
		// drawn onto a new bitmap.
		return bm != null ? bm : drawableToBitmap(context.getResources().getDrawable(resId));
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// At least 1 x 1: a drawable without an intrinsic size reports -1, and createBitmap
		// refuses a size below 1.
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bm;
	}

	/** The file path of a file:// uri, or null for other uris. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/** The file path behind a content uri of the media store; the uri's path when there is none. */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
				if (path != null)
					return path;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// No media row or no path: the uri's own path is the best guess.
		return uri.getPath();
	}

	/** Sample size that brings w x h down to fit maxW x maxH. */
	private static int sampleSize(int w, int h, int maxW, int maxH) {
		int sample = 1;
		// Powers of two only. E.g. 4000 x 3000 into 800 x 800: 4000 / 2 and 4000 / 4 are still at
		// least 800, 4000 / 8 = 500 and 3000 / 8 = 375 are not, so sample is 4.
		while (maxW > 0 && maxH > 0 && (w / (sample * 2) >= maxW || h / (sample * 2) >= maxH))
			sample *= 2;
		return sample;
	}

	/** The image file decoded small enough to fit width x height; null when it cannot be read. */
	public static Bitmap loadImgThumbnail(Context context, String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the size, without loading the pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		// Returned as decoded when it already fits or when no bound is given.
		if (bm == null || width <= 0 || height <= 0 || (bm.getWidth() <= width && bm.getHeight() <= height))
			return bm;
		// One factor for both sides keeps the shape: 1000 x 750 into 800 x 800 scales by 0.8 to
		// 800 x 600.
		float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
		return Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)), Math.max(1, (int) (bm.getHeight() * scale)), true);
	}

	/** Writes a copy of the image, scaled so its longer side is at most size, as JPEG of the given quality. */
	public static void createImageThumbnail(Context context, String largePath, String thumbPath, int size, int quality) throws IOException {
		Bitmap bm = loadImgThumbnail(context, largePath, size, size);
		if (bm == null)
			throw new IOException("cannot decode " + largePath);
		saveImageToSD(thumbPath, bm, quality);
	}

	/** Saves the bitmap as JPEG, creating the folder when needed. */
	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** The text with every face code such as "[aini]" shown as its face image. */
	public static SpannableStringBuilder parseFaceByText(Context context, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder(content == null ? "" : content);
		// The face map is filled on first use.
		if (GridViewFaceAdapter.hashMap == null || GridViewFaceAdapter.hashMap.isEmpty())
			GridViewFaceAdapter.initFaceHashMap();
		// Faces are drawn 20 dp square, about the height of a text line.
		int size = Tools.dip2px(context, 20);
		Matcher m = FACE.matcher(builder);
		while (m.find()) {
			Integer index = GridViewFaceAdapter.hashMap.get(m.group(1));
			// A bracketed word that is no known face stays as text.
			if (index == null)
				continue;
			Drawable d = context.getResources().getDrawable(GridViewFaceAdapter.getImageIds()[index]);
			d.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE, so text typed right at either edge of a face does not take on
			// its image.
			builder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
