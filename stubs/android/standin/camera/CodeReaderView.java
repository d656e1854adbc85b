/*
 * Stand-in for the camera's QR code reader, which cannot be had here: there is no camera, so
 * each frame is handed in as a Bitmap (onFrame); it is read with ZXing and, when it holds a QR
 * code, the listener gets its text.
 */
package standin.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CodeReaderView extends View {

	public interface OnCodeReadListener {
		void onCodeRead(String text);
	}

	private OnCodeReadListener listener;

	public CodeReaderView(Context context) {
		super(context);
	}

	public CodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCodeReadListener(OnCodeReadListener listener) {
		this.listener = listener;
	}

	/** Reads one camera frame; frames without a readable QR code are passed over. */
	public void onFrame(Bitmap frame) {
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels)))).getText();
			if (listener != null) {
				listener.onCodeRead(text);
			}
		} catch (Exception e) {
			// no code in this frame
		}
	}
}
