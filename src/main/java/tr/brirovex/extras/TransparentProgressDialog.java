/*
 * Builds all its content in code: a vertical, centred layout with a default ProgressBar above a
 * white TextView. It sits on a title-less window with a transparent background.
 */
package tr.brirovex.extras;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner with a message on a see-through window, shown while a request runs. */
public class TransparentProgressDialog extends Dialog {

	public TransparentProgressDialog(Context context, String message, boolean cancelable) {
		super(context);
		// requestWindowFeature must run before setContentView, or the dialog throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(cancelable);
		// Back can dismiss the dialog when cancelable is true, but touches outside it never do.
		setCanceledOnTouchOutside(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		layout.addView(text);
		setContentView(layout);
	}
}
