/*
 * The three constructors only forward to EditText. The one change is in onCreateInputConnection,
 * which edits the EditorInfo after the superclass has filled it in.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/** A multi-line EditText whose keyboard shows its action key instead of a new-line key. */
public class ActionEditText extends EditText {

	public ActionEditText(Context context) {
		super(context);
	}

	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);
		// This runs after super has set outAttrs. Clearing IME_FLAG_NO_ENTER_ACTION, which
		// multi-line fields get, lets the keyboard show the imeOptions action in place of Enter.
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		return conn;
	}
}
