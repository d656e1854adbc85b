package tr.brirovex.gaziantep.zbkuafor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import standin.push.PushService;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/**
 * Registers this device for the salon's push messages: takes a registration id for SENDER_ID from
 * the push service and posts it with the user id to SERVER_URL_CUSTOMER, in the background. It has
 * no screen of its own and finishes at once.
 */
public class Register extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PushService push = PushService.getInstance(getApplicationContext());
		final String userId = StartMain.main_user != null ? StartMain.main_user.id : "";
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... args) {
				try {
					String regId = push.register(MyApplication.SENDER_ID);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(regId)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(userId)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
					return MyApplication.post1(nameValuePairs, MyApplication.SERVER_URL_CUSTOMER);
				} catch (Exception e) {
					Log.e("Register", "push registration failed", e);
					return "fail";
				}
			}
		}.execute("");
		finish();
	}
}
