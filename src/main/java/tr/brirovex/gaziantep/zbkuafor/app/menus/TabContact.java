/*
 * Fetches the salon's contact details on a background task and fills four text views with them,
 * with a progress dialog shown while it waits. The task stores the reply in the public parts array
 * and reduces success to the string "true" or "false" for the UI thread. On failure it hands
 * connectionError a retry action that restarts the whole fetch.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import tr.brirovex.extras.BackendRequest;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/** The salon's contact details (address, phone, e-mail, opening hours) from get_contact.php. */
public class TabContact extends Activity {

	private TransparentProgressDialog pd;
	public String[] parts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_contact);
		((MyTextView) findViewById(R.id.tv_baslik)).setText(getIntent().getStringExtra("baslik"));
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("");
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			// Four parts are read afterwards, in the order address, phone, mail, hours; a null
			// reply counts as failure.
			parts = BackendRequest.call("/get_contact.php", 4, StartMain.main_user.id, "A");
			return parts != null ? "true" : "false";
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result.contentEquals("true")) {
				((MyTextView) findViewById(R.id.tv_address)).setText(parts[0]);
				((MyTextView) findViewById(R.id.tv_phone)).setText(parts[1]);
				((MyTextView) findViewById(R.id.tv_mail)).setText(parts[2]);
				((MyTextView) findViewById(R.id.tv_hours)).setText(parts[3]);
			} else {
				BackendRequest.connectionError(TabContact.this, new Runnable() {
					public void run() {
						pd.show();
						// A fresh Connection is needed because an AsyncTask instance can be
						// executed only once.
						new Connection().execute("");
					}
				});
			}
		}
	}
}
