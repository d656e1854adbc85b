/*
 * Shows the signed-in user's promotion points, and lets the user scan a QR code that is sent to
 * the server. onCreate reads call_type and chooses the context used for fonts, the progress dialog
 * and other dialogs. It then starts Connection, which checks that the status endpoint answers
 * "ONLINE", posts the user and device identifiers, and stores the returned row fields in part1,
 * part4, part5 and part6. component_event then binds those fields to the views. Tapping tv_scan
 * opens DecoderActivity; its result runs Connectionqr, and a successful scan runs Connection again
 * so the totals refresh.
 */
package tr.brirovex.gaziantep.zbkuafor.app.promotion;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;
import tr.brirovex.gaziantep.zbkuafor.app.profile.ParentProfil;
import tr.brirovex.gaziantep.zbkuafor.app.profile.QrKodumCustomer;

public class PromosyonHome extends ActivityGroup {
	Typeface type;
	LinearLayout top_left, top_right;
	/**
	 * Relative path; Connection appends it to MyApplication.path to build the points request.
	 */
	String URL = "/account_panel/get_points.php";
	private TransparentProgressDialog pd;
	private Activity mActivity;
	MyTextView tv_title, tv_total, tv_gift, tv_desc, tv_spend, tv_scan;
	/**
	 * Read from the "call_type" extra in onCreate. "0" means this screen runs on its own and back
	 * calls finish(); any other value means it is hosted in ParentProfil.group, and back calls
	 * group.back() instead.
	 */
	private String call_type;
	/**
	 * Written by Connection on its background thread, then read by component_event on the UI
	 * thread: part1 goes to tv_total, part4 to tv_title, part5 to tv_desc and part6 to tv_spend.
	 */
	public String part1, part4, part5, part6;
	String URL_QR = "/account_panel/get_result_of_scanned_qr_code.php";
	/**
	 * Set by Connectionqr from the reply row: postPart1 chooses the outcome ("OK" or "FAIL"), and
	 * postPart2 is the message shown in the result dialog.
	 */
	public String postPart1, postPart2;
	/**
	 * Passed to startActivityForResult for DecoderActivity, so onActivityResult can recognise that
	 * activity's reply.
	 */
	protected final static int CHECK_REQUEST_CODE = 150;
	/**
	 * Scanned text returned by DecoderActivity; Connectionqr reads it as param2. It is set to ""
	 * when the scan is cancelled.
	 */
	String returnCode = null;
	@Override
	public void onBackPressed() {
		// Same call_type rule as onKeyDown and the top_left button, so every way back leaves the
		// screen the same way.
		if (call_type.contentEquals("0")) {
			finish();
		} else {
			ParentProfil.group.back();
		}
	}
	/**
	 * Handles BACK here and returns true so the default handling does not also run; other keys go
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (call_type.contentEquals("0")) {
				finish();
			} else {
				ParentProfil.group.back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		this.call_type = intent.getExtras().getString("call_type");
		// When hosted in a group, the parent activity is used as the context for assets and
		// dialogs; standalone, this activity is used.
		if (this.call_type.contentEquals("0")) {
			this.mActivity = this;
		} else {
			this.mActivity = getParent();
		}
		setContentView(R.layout.promotion);
		type = Typeface.createFromAsset(mActivity.getAssets(),
				"Fonts/font.ttf");
		// Shown before the first fetch and dismissed in Connection.onPostExecute, whether the
		// fetch succeeds or fails.
		pd = new TransparentProgressDialog(mActivity,"Lütfen bekleyiniz...", true);
		pd.show();
		// doInBackground never reads its argument, so the value passed makes no difference.
		new Connection().execute(new String[] { "" });
	}
	@SuppressWarnings("deprecation")
	private void component_event() {
		tv_title = (MyTextView) findViewById(R.id.tv_title);
		tv_title.setText(part4);
		tv_title.setTypeface(type);
		tv_desc = (MyTextView) findViewById(R.id.tv_desc);
		tv_desc.setText(part5);
		tv_total = (MyTextView) findViewById(R.id.tv_total);
		tv_total.setText(part1);
		tv_total.setTypeface(type);
		tv_spend = (MyTextView) findViewById(R.id.tv_spend);
		tv_spend.setText(part6);
		tv_gift = (MyTextView) findViewById(R.id.tv_gift);
		tv_gift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(PromosyonHome.this, Mygifts.class);
				startActivity(in);
			}
		});
		tv_scan = (MyTextView) findViewById(R.id.tv_scan);
		tv_scan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(PromosyonHome.this, DecoderActivity.class);
				startActivityForResult(in,CHECK_REQUEST_CODE);
			}
		});
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (call_type.contentEquals("0")) {
					finish();
				} else {
					ParentProfil.group.back();
				}
			}
		});

		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the user's own QR screen with call_type "0", which makes back on that
				// screen call finish().
				Intent h = new Intent(mActivity,QrKodumCustomer.class);
				h.putExtra("call_type", "0");
				startActivity(h);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only CHECK_REQUEST_CODE is handled; results for any other request code are ignored.
		switch (requestCode) {
		case CHECK_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				returnCode = intent.getStringExtra("result");
	
				// A null or empty scan result sends nothing, and the progress dialog stays hidden.
				if (returnCode != null && !returnCode.contentEquals("")) {
					pd.show();
					new Connectionqr().execute(new String[] { "IMAGE_IDS" });
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				returnCode = "";
			} else {
				// Any result code other than OK or CANCELED shows DecoderActivity's "result" extra
				// as a toast.
				returnCode = intent.getStringExtra("result");
				Toast.makeText(this, returnCode, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	private class Connection extends AsyncTask<String, Void, String> {
		/**
		 * Returns "true" only when the status body equals "ONLINE" and the post reply is neither
		 * null nor "fail". Any exception, or a status body other than "ONLINE", returns "false".
		 */
		protected String doInBackground(String... args) {
			String response = "false";
			try {
				// Server must answer "ONLINE" before the points request is sent
				String link = "http://status-host.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				// readLine strips line endings and lines are joined with no separator, so a body
				// of "ONLINE\n" becomes "ONLINE" and passes the check below.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					NodeList nl = null;
					List<NameValuePair> nameValuePairs = new ArrayList<>();
					// param1 carries the user id; param2 to param4 all carry the same android_id;
					// param5 is the constant "A". Each value goes through StartMain.base64Encode.
					nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param5",StartMain.base64Encode("A")));
					String xml = MyApplication.post1(nameValuePairs,MyApplication.path + URL);
					if (xml != null && !xml.contentEquals("fail")) {
						// Drops everything up to and including the first '>'. For example, "<?xml
						// version=\"1.0\"?><rows>…" becomes "<rows>…". With no '>', indexOf
						// returns -1 and substring(0) keeps the whole reply.
						int pos = xml.indexOf(">");
						String responseBody = xml.substring(pos + 1);
						Document doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}
						// Each row overwrites the four fields, so the last row wins. With zero
						// rows the fields keep their earlier values and the method still returns
						// "true".
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							part1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							part4 = StartMain.base64Decode(parser.getValue(e, "part4"));
							part5 = StartMain.base64Decode(parser.getValue(e, "part5"));
							part6 = StartMain.base64Decode(parser.getValue(e, "part6"));
						}
						return "true";
					}else{
						return "false";
					}
				}
			} catch (Exception e) {
				return response;
			}
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				component_event();
			}else if(!mActivity.isFinishing()){
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog
					.setTitle("Hata Oluştu !")
					.setMessage("Lütfen tekrar deneyiniz...")
					.setPositiveButton("Yenile", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							pd.show();
							new Connection().execute(new String[] { "IMAGE_IDS" });
						}
					})
					.setNegativeButton("Vazgeç", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							onBackPressed();
						}
					})
					.show();
			}
		}
	}
	private class Connectionqr extends AsyncTask<String, Void, String> {
		/**
		 * Returns "true" when postPart1 is "OK", "fail" when it is "FAIL", "" for any other value,
		 * "hata" when post1 returned null, and "false" when the status check fails or an exception
		 * is thrown.
		 */
		protected String doInBackground(String... args) {
			try {
				String link = "http://status-host.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					List<NameValuePair> nameValuePairs = new ArrayList<>();
					nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));
					// Sends the scanned returnCode as param2. It was set on the UI thread before
					// execute, so the background thread reads the current scan.
					nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(returnCode)));
					nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param5",StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param6",StartMain.base64Encode("A")));
					String xml = MyApplication.post1(nameValuePairs, MyApplication.path+ "/account_panel/check_scanned_qrcode.php");
					if (xml != null) {
						int pos = xml.indexOf(">");
						String responseBody = xml.substring(pos + 1);
						Document doc = parser.getDomElement(responseBody);
						NodeList nl = doc.getElementsByTagName("row");
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							postPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							postPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
						}
						if(postPart1.contentEquals("OK")){
							return "true";
						}else if(postPart1.contentEquals("FAIL")){
							return "fail";
						}else
							return "";
					} else
						return "hata";
				}
			} catch (Exception e) {
				return "false";
			}
			return "false";
		}
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog
					.setTitle("İŞLEM BAŞARILI !")
					.setMessage(postPart2)
					.setPositiveButton("Tamam", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							pd.show();
							new Connection().execute(new String[] { "IMAGE_IDS" });
						}
					})
					.show();
			}else if(result.contentEquals("fail") && !mActivity.isFinishing()){
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog
					.setTitle("Hata Oluştu !")
					.setMessage(postPart2)
					.setPositiveButton("Yenile", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							pd.show();
							new Connectionqr().execute(new String[] { "IMAGE_IDS" });
						}
					})
					.setNegativeButton("Vazgeç", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					})
					.show();
			}else if(!mActivity.isFinishing()){
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog
					.setTitle("Hata Oluştu !")
					.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz..")
					.setPositiveButton("Yenile", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							pd.show();
							new Connectionqr().execute(new String[] { "IMAGE_IDS" });
						}
					})
					.setNegativeButton("Vazgeç", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					})
					.show();
			}
		}
	}
}
