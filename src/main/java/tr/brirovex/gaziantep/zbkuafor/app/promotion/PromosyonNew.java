/*
 * Shows a page title taken from the "baslik" extra and an HTML body fetched from the server in a
 * WebView. onCreate wires the back button, shows a progress dialog and starts Connection.
 * Connection checks that the status endpoint answers "ONLINE", posts the user and device
 * identifiers, and keeps the part1 field of the last returned row. onPostExecute then either loads
 * part1 through component_event or offers a retry dialog.
 */
package tr.brirovex.gaziantep.zbkuafor.app.promotion;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;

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

public class PromosyonNew extends Activity {
	private MyTextView tv_baslik;
	private WebView webView1;
	private Activity mActivity;
	String URL = "/account_panel/get_points.php";
	private TransparentProgressDialog pd;
	private String baslik;
	LinearLayout top_left;
	/**
	 * HTML body written by Connection on its background thread and loaded into webView1 on the UI
	 * thread.
	 */
	public String part1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		baslik = getIntent().getStringExtra("baslik");
		setContentView(R.layout.promotion_new);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		pd = new TransparentProgressDialog(mActivity,
				"Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute(new String[] { "" });
	}

	@SuppressWarnings("deprecation")
	private void component_event() {
		webView1 = (WebView) findViewById(R.id.webView1);
		webView1.getSettings().setJavaScriptEnabled(true);
		// Color value 0 is fully transparent, so the layout behind the WebView shows through.
		webView1.setBackgroundColor(0);
		// An empty base URL and UTF-8 text/html are used to render part1 as a page.
		webView1.loadDataWithBaseURL("", part1, "text/html",
				"UTF-8", "");
	}

	private class Connection extends AsyncTask<String, Void, String> {
		/**
		 * Returns "true" only when the status body equals "ONLINE" and the post reply is neither
		 * null nor "fail"; in every other case, exceptions included, it returns "false".
		 */
		protected String doInBackground(String... args) {
			String response = "false";
			try {
				// Server must answer "ONLINE" before the content request is sent
				String link = "http://status-host.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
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
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					NodeList nl = null;
					List<NameValuePair> nameValuePairs = new ArrayList<>();
					// param1 carries the user id; param2 to param4 all carry android_id; param5 is
					// the constant "A", each passed through StartMain.base64Encode.
					nameValuePairs.add(new BasicNameValuePair("param1",
							StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2",
							StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param3",
							StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param4",
							StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param5",
							StartMain.base64Encode("A")));
					String xml = MyApplication
							.post1(nameValuePairs, MyApplication.path
									+ "/get_pay_and_earn_money.php");
					if (xml != null && !xml.contentEquals("fail")) {
						// Drops everything up to and including the first '>', such as an XML
						// declaration, before parsing; with no '>', the whole reply is kept.
						int pos = xml.indexOf(">");
						String responseBody = xml.substring(pos + 1);
						Document doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}
						// Each row overwrites part1, so the last row's value is shown.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							part1 = StartMain.base64Decode(parser.getValue(e,
									"part1"));
						}
						return "true";
					} else
						return "false";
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
			} else if (!isFinishing()) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						mActivity);
				mMaterialDialog
						.setTitle("Hata Oluştu !")
						.setMessage("Lütfen tekrar deneyiniz...")
						.setPositiveButton("Yenile", new OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								pd.show();
								new Connection()
										.execute(new String[] { "IMAGE_IDS" });
							}
						})
						.setNegativeButton("Vazgeç", new OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								// Reuses top_left's listener, which calls finish(), so "Vazgeç"
								// leaves the screen the same way as the back button.
								top_left.performClick();
							}
						}).show();
			}
		}
	}
}
