/*
 * Stand-in for the TouchGallery library, which no registry serves. As its caller uses it, setUrl
 * is given the text of a QR code, and the view shows that QR code, drawn with ZXing.
 */
package com.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class FileTouchImageView extends ImageView {

	public FileTouchImageView(Context context) {
		super(context);
	}

	public FileTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			int[] pixels = new int[m.getWidth() * m.getHeight()];
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			setImageBitmap(Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			setImageBitmap(null);
		}
	}
}
