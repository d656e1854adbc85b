package tr.brirovex.gaziantep.zbkuafor.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import tr.brirovex.extras.BackendRequest;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.Repair;
import tr.brirovex.gaziantep.zbkuafor.USER;
import tr.brirovex.gaziantep.zbkuafor.app.user.NewUser;

/**
 * The launcher. It loads the stored user, checks the status page and loads the start data (the
 * city list), then opens Main for a signed-in user or NewUser for a new one. A status page that
 * answers a notice instead of ONLINE is shown by Repair.
 */
public class StartMain extends Activity {

	public static USER main_user;
	public static String user_id;
	public static String android_id;
	public static String version;
	public static PackageInfo pInfo;
	public static String[] part2 = {};
	public static String welcome = "yes";
	public static SharedPreferences.Editor e;

	private TransparentProgressDialog pd;
	private String notice;

	public static String base64Encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException ex) {
			return "";
		}
	}

	public static String base64Decode(String text) {
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_main);

		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			version = "";
		}
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		e = MyApplication.e;

		String json = MyApplication.myPrefs.getString("USER", null);
		main_user = json != null ? new Gson().fromJson(json, USER.class) : null;
		user_id = main_user != null ? main_user.id : null;

		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the sign-up screen: it answers RESULT_OK once the user is stored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			openMain();
		} else {
			finish();
		}
	}

	private void openMain() {
		startActivity(new Intent(this, Main.class));
		finish();
	}

	/**
	 * Returns "true" when the start data was loaded, "notice" when the status page answered
	 * something other than ONLINE, "hata" when the start data failed, and "false" otherwise.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String webPage = BackendRequest.status();
			if (!webPage.contentEquals("ONLINE")) {
				notice = webPage;
				return webPage.contentEquals("") ? "false" : "notice";
			}
			String[] parts = BackendRequest.post("/get_start_data.php", 2, user_id != null ? user_id : "", android_id, version, "A");
			if (parts == null || !parts[0].contentEquals("OK")) {
				return "hata";
			}
			part2 = parts[1].split("\\[#\\]");
			return "true";
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result.contentEquals("true")) {
				if (main_user != null) {
					openMain();
				} else {
					startActivityForResult(new Intent(StartMain.this, NewUser.class), 1);
				}
			} else if (result.contentEquals("notice")) {
				Intent intent = new Intent(StartMain.this, Repair.class);
				intent.putExtra("message", notice);
				startActivity(intent);
				finish();
			} else {
				BackendRequest.connectionError(StartMain.this, new Runnable() {
					public void run() {
						pd.show();
						new Connection().execute("");
					}
				});
			}
		}
	}
}
