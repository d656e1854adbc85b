/*
 * Shows a list of service entries for the id passed in the launching intent, loaded from the
 * server when the screen opens. onCreate shows a progress dialog and starts a Connection task. The
 * task first checks an availability endpoint, then posts the encoded id and user id, parses the
 * XML reply into ServisItem objects in results, and returns a status string. On "true"
 * onPostExecute calls initializeViews, which binds results to the list through the lazy adapter.
 * Any other status shows a dialog that either retries with a fresh task or closes the screen.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;
import com.twotoasters.jazzylistview.JazzyListView;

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

import tr.brirovex.classes.ServisItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class HizmetlerimizSingle extends Activity {

	JazzyListView list;
	private lazy adapter;

	private TransparentProgressDialog pd;

	private MyTextView tv_baslik;
	/**
	 * baslik and id come from the launching intent's extras: baslik becomes the header text and id
	 * is posted as param1.
	 */
	private String baslik = "";
	private String id = "";
	LinearLayout top_left;

	/**
	 * Replaced with a new list on the background thread during each load and read on the UI thread
	 * only after onPostExecute, so the adapter always receives the list from the latest successful
	 * load.
	 */
	ArrayList<ServisItem> results;
	/**
	 * A field, not a local, so its value survives from one load to the next.
	 */
	public String[] part1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		baslik = intent.getStringExtra("baslik");
		id = intent.getStringExtra("id");

		setContentView(R.layout.list_layout);

		// The dialog is dismissed in onPostExecute whatever the task returns.
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();

		new Connection().execute("IMAGE_IDS");

	}

	/**
	 * Called only from onPostExecute after a "true" result, when results has already been
	 * assigned, so the adapter never gets a null list.
	 */
	private void initializeViews() {

		list = (JazzyListView) findViewById(R.id.list);
		list.setTransitionEffect(4);
	    list.setDividerHeight(1);

		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		
		top_left = (LinearLayout) findViewById(R.id.top_left);
		// Tapping the header's left area closes this screen.
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		adapter = new lazy(results);
		list.setAdapter(adapter);

		adapter.notifyDataSetChanged();

	}

	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// If anything in the try block throws, this stays "false", which onPostExecute treats
			// like any other failure status.
			String Return = "false";

			try {

				String link = MyApplication.online;

				HttpURLConnection conn = (HttpURLConnection) new URL(link)
						.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String line = null;
				String webPage = "";

				// Lines are joined with no separator, so a body of "ONLINE" plus a trailing
				// newline still compares equal below.
				while ((line = reader.readLine()) != null) {
					webPage += line;
				}
				reader.close(); conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Every value is base64-encoded through StartMain before it is posted.
					nameValuePairs.add(new BasicNameValuePair("param1",
							StartMain.base64Encode(id)));
					nameValuePairs
							.add(new BasicNameValuePair("param3",
									StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param4",
							StartMain.base64Encode("A")));
					String xml = MyApplication.post1(nameValuePairs, MyApplication.path
							+ "/get_services.php");

					// Created before the reply is checked, so even a "bos" result leaves results
					// empty rather than null.
					results = new ArrayList<ServisItem>();

					if (xml != null && !xml.contentEquals("fail")) {
						// Drops everything up to and including the first '>', e.g. "<?xml
						// version=\"1.0\"?><rows>…" becomes "<rows>…"; with no '>', indexOf gives
						// -1 and the whole string is kept.
						xml = xml.substring(xml.indexOf(">") + 1, xml.length());

						String xml_data = xml;
						Document doc = parser.getDomElement(xml_data);

						NodeList nl = doc.getElementsByTagName("row");
						int i;
						if (nl != null) {

							for (i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);

								// Reassigned for each row, so after the loop it holds only the
								// last row's decoded value, split into items on "[##]".
								part1 = StartMain.base64Decode(
										parser.getValue(e, "part1")).split(
										"\\[##\\]");

							}

							// With no row elements, part1 is still null here on a first load, and
							// the list stays empty. An empty decoded value splits to [""], which
							// gives an empty list too, and still "true".
							if (part1 != null && part1[0].contentEquals("") == false) {

								for (i = 0; i < part1.length; i++) {
									// Fields within an item are split on "[#]". Missing trailing
									// fields become "", e.g. "a[#]b" gives "a", "b", "", "", "".
									String[] temp = part1[i].split("\\[#\\]");

									ServisItem c = new ServisItem(
											(temp.length > 0) ? temp[0] : "",
											(temp.length > 1) ? temp[1] : "",
											(temp.length > 2) ? temp[2] : "",
											(temp.length > 3) ? temp[3] : "",
											(temp.length > 4) ? temp[4] : "");

									results.add(c);

								}

							}

							Return = "true";

						} else {
							// A null NodeList gives "hata", which leads to the same retry dialog
							// as a network failure.
							Return = "hata";
						}

					} else {
						Return = "bos";
					}
				} else {
					Return = "hata";
				}
			} catch (Exception e) {
			}

			return Return;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
			}

			// "false", "hata" and "bos" all fall through to the retry dialog.
			if (result.contentEquals("true")) {

				initializeViews();

			} else if (!isFinishing()) {

				// Shown only while the activity is not finishing, so a screen that is closing gets
				// no dialog.
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						HizmetlerimizSingle.this);
				mMaterialDialog
						.setTitle("BAĞLANTI HATASI !")
						.setMessage(
								"Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										pd.show();
										// An AsyncTask instance can run only once, so a retry
										// builds a new Connection and re-shows the same progress
										// dialog.
										new Connection().execute("IMAGE_IDS");
									}
								})
						.setNegativeButton("Vazgeç",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										finish();
									}
								}).show();

			}
		}
	}

	public class lazy extends BaseAdapter {
		private LayoutInflater inflater = null;

		ArrayList<ServisItem> data;

		public lazy(ArrayList<ServisItem> d) {

			data = d;

			inflater = LayoutInflater.from(HizmetlerimizSingle.this);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ServisItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ViewHolder holder;
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_layout_item2, null);

				holder = new ViewHolder();

				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();

			holder.title = (MyTextView) v.findViewById(R.id.title);
			holder.title.setText(data.get(position).getTitle());

			holder.price = (MyTextView) v.findViewById(R.id.price);
			holder.price.setText(data.get(position).getPrice());

			holder.img = (ImageView) v.findViewById(R.id.img);

			// Ion loads the item's image into the row, showing logo1 while loading and if the load
			// fails.
			Ion.with(holder.img).placeholder(R.drawable.logo1)
					.error(R.drawable.logo1).load(data.get(position).getImage());

			return v;
		}

		public class ViewHolder {

			public MyTextView title;
			public MyTextView price;
			ImageView img;
		}

	}

}
