package tr.brirovex.extras;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.io.BufferedReader;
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

import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/**
 * The backend protocol as the screens use it: the status page must answer ONLINE, then a form
 * post of Base64 values param1..paramN, answered by rows whose parts are Base64 too.
 */
public final class BackendRequest {

	private BackendRequest() {
	}

	/** The status page's answer, its lines joined; "" when it cannot be reached. */
	public static String status() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.online).openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String data, webPage = "";
			while ((data = reader.readLine()) != null) {
				webPage += data;
			}
			reader.close(); conn.disconnect();
			return webPage;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Posts the values to MyApplication.path + path and returns part1..partN of the answer's last
	 * row, decoded; null when the request or its answer fails.
	 */
	public static String[] post(String path, int parts, String... values) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < values.length; i++) {
			nameValuePairs.add(new BasicNameValuePair("param" + (i + 1), StartMain.base64Encode(values[i])));
		}
		String xml = MyApplication.post1(nameValuePairs, MyApplication.path + path);
		if (xml == null || xml.contentEquals("fail")) {
			return null;
		}
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(xml.substring(xml.indexOf(">") + 1));
		if (doc == null) {
			return null;
		}
		NodeList nl = doc.getElementsByTagName("row");
		String[] result = null;
		for (int i = 0; i < nl.getLength(); i++) {
			result = new String[parts];
			for (int p = 0; p < parts; p++) {
				result[p] = StartMain.base64Decode(parser.getValue((Element) nl.item(i), "part" + (p + 1)));
			}
		}
		return result;
	}

	/** post, once the status page has answered ONLINE; null otherwise. */
	public static String[] call(String path, int parts, String... values) {
		return status().contentEquals("ONLINE") ? post(path, parts, values) : null;
	}

	/** The connection error dialog of a screen: "Yenile" runs retry, "Vazgeç" closes the screen. */
	public static void connectionError(final Activity screen, Runnable retry) {
		connectionError(screen, retry, new Runnable() {
			public void run() {
				screen.finish();
			}
		});
	}

	/** The connection error dialog: "Yenile" runs retry, "Vazgeç" runs cancel; none once host is closing. */
	public static void connectionError(Context host, final Runnable retry, final Runnable cancel) {
		if (((Activity) host).isFinishing()) {
			return;
		}
		final MaterialDialog mMaterialDialog = new MaterialDialog(host);
		mMaterialDialog.setTitle("BAĞLANTI HATASI !")
				.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
				.setPositiveButton("Yenile", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						retry.run();
					}
				}).setNegativeButton("Vazgeç", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						cancel.run();
					}
				}).show();
	}
}
