/*
 * Fetches a help page on a background task and shows it: the first reply part replaces the screen
 * title, and the second is loaded as HTML into a transparent WebView. A progress dialog is shown
 * while waiting. On failure connectionError gets a retry action that shows the dialog again and
 * starts a new fetch.
 */
package tr.brirovex.gaziantep.zbkuafor.app.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import tr.brirovex.extras.BackendRequest;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/** The help page, loaded from get_help.php (part1 its title, part2 its HTML). */
public class Yardim extends Activity {

	private TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_new);
		((MyTextView) findViewById(R.id.tv_baslik)).setText("YARDIM");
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

	private class Connection extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... args) {
			return BackendRequest.call("/get_help.php", 2, StartMain.main_user.id, "A");
		}

		@Override
		protected void onPostExecute(String[] parts) {
			pd.dismiss();
			if (parts != null) {
				((MyTextView) findViewById(R.id.tv_baslik)).setText(parts[0]);
				WebView webView = (WebView) findViewById(R.id.webView1);
				webView.setBackgroundColor(0);
				webView.loadDataWithBaseURL("", parts[1], "text/html", "UTF-8", "");
			} else {
				BackendRequest.connectionError(Yardim.this, new Runnable() {
					public void run() {
						pd.show();
						// A new task, since one AsyncTask instance runs only once.
						new Connection().execute("");
					}
				});
			}
		}
	}
}
