/*
 * Each constructor calls init, which swaps in the asset font but keeps the style, such as bold,
 * that the superclass set from attributes.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the app's own font (assets/Fonts/font.ttf). */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
		init();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Skipped in the layout editor's preview, so the preview renders with the default font.
		if (!isInEditMode()) {
			// Each view instance creates its own Typeface from the asset.
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Fonts/font.ttf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
		}
	}
}
