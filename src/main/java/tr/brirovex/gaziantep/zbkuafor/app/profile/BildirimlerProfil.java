/*
 * Loads the user's notification list on a background task and hands the first reply part to
 * RecordAdapter for a JazzyListView. mActivity picks which activity owns the dialogs: this one
 * when standalone, the hosting group's activity otherwise. Back, from the top-left button or the
 * device, either finishes the screen or asks ParentProfil.group to step back, decided by the same
 * call_type test.
 */
package tr.brirovex.gaziantep.zbkuafor.app.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.twotoasters.jazzylistview.JazzyListView;

import tr.brirovex.extras.BackendRequest;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.RecordAdapter;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/**
 * The user's notifications from get_notifications.php, each "title[#]text[#]date", newest first. A
 * call_type of "0" means it runs on its own; "1" means it is hosted in ParentProfil.group.
 */
public class BildirimlerProfil extends Activity {

	private String call_type;
	private Activity mActivity;
	private TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		call_type = getIntent().getExtras().getString("call_type");
		// getExtras() is read without a check, so the starting intent must carry call_type.
		mActivity = call_type.contentEquals("0") ? this : getParent();
		setContentView(R.layout.list_layout);
		((MyTextView) findViewById(R.id.tv_baslik)).setText("BİLDİRİMLERİM");
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		pd = new TransparentProgressDialog(mActivity, "Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("");
	}

	@Override
	public void onBackPressed() {
		if (call_type.contentEquals("0")) {
			finish();
		} else {
			ParentProfil.group.back();
		}
	}

	private class Connection extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... args) {
			return BackendRequest.call("/account_panel/get_notifications.php", 1, StartMain.main_user.id, StartMain.android_id, "A");
		}

		@Override
		protected void onPostExecute(String[] result) {
			pd.dismiss();
			if (result == null) {
				// The first Runnable retries with a new task; the second is handed over as the
				// other choice and leaves the screen through onBackPressed.
				BackendRequest.connectionError(mActivity, new Runnable() {
					public void run() {
						pd.show();
						new Connection().execute("");
					}
				}, new Runnable() {
					public void run() {
						onBackPressed();
					}
				});
				return;
			}
			JazzyListView list = (JazzyListView) findViewById(R.id.list);
			list.setTransitionEffect(4);
			list.setAdapter(new RecordAdapter(mActivity, result[0]));
		}
	}
}
