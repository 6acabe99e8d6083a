package com.torlelio.hospital.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes as bitmaps.
 */
public class MadeQRCode {

	private static Bitmap encode(String content, int size, ErrorCorrectionLevel level) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		// A one-module quiet zone leaves more of the square for the code itself.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		// The matrix can be larger than size when size is too small for the content, so the bitmap
		// takes the matrix's own dimensions.
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** A size x size QR code of the text. */
	public static Bitmap Create2DCode(String content, int size) throws WriterException {
		return encode(content, size, ErrorCorrectionLevel.L);
	}

	/**
	 * A size x size QR code with the portrait drawn in its middle at a fifth of its width; the
	 * high error correction keeps it readable. A null portrait gives the plain code.
	 */
	public static Bitmap createQRCodeBitmapWithPortrait(String content, int size, Bitmap portrait) throws WriterException {
		Bitmap qr = encode(content, size, ErrorCorrectionLevel.H);
		if (portrait == null)
			return qr;
		// For example, w = 500 gives p = 100 and a square from 200 to 300 on each axis.
		int w = qr.getWidth(), p = w / 5, left = (w - p) / 2, top = (qr.getHeight() - p) / 2;
		Canvas canvas = new Canvas(qr);
		// The null source rect scales the whole portrait into the square, whatever its aspect
		// ratio.
		canvas.drawBitmap(portrait, null, new Rect(left, top, left + p, top + p), null);
		return qr;
	}
}
