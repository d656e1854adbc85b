package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that zooms with two fingers (1x to 4x) and pans with one while zoomed. */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		void onMove();
	}

	private float zoom = 1f, transX, transY, lastX, lastY;
	private OnTouchImageViewListener listener;
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
				apply();
				return true;
			}
		});
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && isZoomed()) {
			transX += event.getX() - lastX;
			transY += event.getY() - lastY;
			apply();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	private void apply() {
		float w = getWidth(), h = getHeight();
		// keep the zoomed picture over the whole view: no pan past its edges
		transX = Math.min(0, Math.max(w - w * zoom, transX));
		transY = Math.min(0, Math.max(h - h * zoom, transY));
		if (getDrawable() != null && w > 0 && h > 0) {
			Matrix m = new Matrix();
			m.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			m.postScale(zoom, zoom);
			m.postTranslate(transX, transY);
			setImageMatrix(m);
		}
		if (listener != null) {
			listener.onMove();
		}
	}

	public float getCurrentZoom() {
		return zoom;
	}

	public boolean isZoomed() {
		return zoom > 1f;
	}

	/** The visible part of the picture, in fractions of its width and height. */
	public RectF getZoomedRect() {
		float w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		float left = -transX / (w * zoom), top = -transY / (h * zoom);
		return new RectF(left, top, left + 1 / zoom, top + 1 / zoom);
	}

	/** The centre of the visible part, in fractions of the picture's width and height. */
	public PointF getScrollPosition() {
		RectF r = getZoomedRect();
		return new PointF(r.centerX(), r.centerY());
	}
}
