/*
 * The whole record string is split once in the constructor, and ArrayAdapter holds the pieces.
 * getView reuses rows and fills three text views from fields.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import tr.brirovex.gaziantep.zbkuafor.R;

/** Records "title[#]text[#]date", split on "[##]", one bildirim_row each. */
public class RecordAdapter extends ArrayAdapter<String> {

	public RecordAdapter(Context context, String records) {
		// An empty string gives no rows; without this check, split would yield one empty record.
		super(context, 0, records.contentEquals("") ? new String[0] : records.split("\\[##\\]"));
	}

	/** The record's fields; missing ones are "". */
	public String[] fields(int position) {
		// Appending two empty fields and using limit -1 gives at least three entries. For example,
		// "A[#]B" becomes A, B, "", "", so f[2] always exists.
		return (getItem(position) + "[#][#]").split("\\[#\\]", -1);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.bildirim_row, parent, false);
		}
		String[] f = fields(position);
		((MyTextView) view.findViewById(R.id.title)).setText(f[0]);
		((MyTextView) view.findViewById(R.id.text)).setText(f[1]);
		((MyTextView) view.findViewById(R.id.date)).setText(f[2]);
		return view;
	}
}
