/*
 * Shows a grid of appointment hours for the date, staff member and services passed in the
 * launching intent, and opens the booking screen for the chosen hour. onCreate stores the intent
 * extras in fields, shows a progress dialog and starts Connection. Connection first checks an
 * online-status URL, then posts the selection to get_reservation_hours.php and fills the shared
 * results list. On success, onPostExecute calls initializeViews, which hands that same list to the
 * lazy adapter. Each hour row shows its status; a tap on an enabled row starts RandevuAl with the
 * original extras plus the hour text.
 */
package tr.brirovex.gaziantep.zbkuafor.app.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import tr.brirovex.classes.HourItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class RandevuAlSaat extends Activity {

	private TransparentProgressDialog pd;
	private lazy adapter;
	GridView list;
	LinearLayout top_left;
	private MyTextView tv_baslik, tv_desc;
	/**
	 * Filled once in onCreate from the extras; the adapter's click handler later forwards them
	 * unchanged to RandevuAl.
	 */
	private String baslik, date, personel, personel_name;
	protected String select_names, select_services;
	/**
	 * Holds the hour records split from the most recently parsed row; it stays null until a row
	 * has been read.
	 */
	public String[] part1;
	/**
	 * Replaced with a new list on every request that passes the online check; the adapter reads
	 * this list directly.
	 */
	ArrayList<HourItem> results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		baslik = intent.getStringExtra("baslik");
		date = intent.getStringExtra("date");
		personel = intent.getStringExtra("personel");
		personel_name = intent.getStringExtra("personel_name");
		select_names = intent.getStringExtra("select_names");
		select_services = intent.getStringExtra("select_services");
		setContentView(R.layout.single_layout5);
		pd = new TransparentProgressDialog(RandevuAlSaat.this, "Lütfen bekleyiniz...", true);
        pd.show();
		// The dialog shown here stays up until onPostExecute dismisses it, and the retry button
		// shows it again.
		new Connection().execute("IMAGE_IDS");
	}

	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// The task returns "true" on success, "hata" when the server is not online or no row
			// list comes back, "bos" for a missing or "fail" reply, and "false" on any exception.
			String s = "false";

			try {

				String link = MyApplication.online;

				String webPage = "";

				HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				String data = null;

				while ((data = reader.readLine()) != null) {

					// Lines are joined with no separator, so a reply of "ONLINE" followed by a
					// newline still matches exactly below.
					webPage += data;
				}
				reader.close(); conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();

					results = new ArrayList<HourItem>();

	    			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	    			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(date)));
	    			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(personel)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(select_services)));
					// StartMain.main_user must already be set; otherwise this throws, and the
					// catch returns "false".
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode("A")));

	    			String xml = MyApplication.post1(nameValuePairs, MyApplication.path + "/get_reservation_hours.php");

					if (xml != null && !(xml.contentEquals("fail"))) {

						// Drops everything up to and including the first '>' before parsing, so
						// any text before that character never reaches the DOM parser.
						xml = xml.substring(xml.indexOf(">") + 1);

						Document doc = parser.getDomElement(xml);
						NodeList nl = doc.getElementsByTagName("row");
						if (nl != null) {

							HourItem c;

							// Hours are separated by [##], their fields by [#]
							for (int i = 0; i < nl.getLength(); i++) {

								Element e = (Element) nl.item(i);

								// Each row overwrites part1, so only the last row's hours are
								// split into items.
								part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");

							}

							// A decoded empty string splits to {""}, which counts as success with
							// no hours and gives an empty grid. If there were no rows, part1 stays
							// null, and that also counts as success.
							if (part1 != null && !(part1[0].contentEquals(""))) {

								for (int i = 0; i < part1.length; i++) {

									// Example: "a[#]b[##]c" first splits into {"a[#]b", "c"}; for
									// "c", temp has length 1, so the second and third HourItem
									// fields become "".
									String[] temp = part1[i].split("\\[#\\]");
									c = new HourItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "");
									results.add(c);
								}

								s = "true";

							} else

								s = "true";
						} else
							s = "hata";
					} else
						s = "bos";
				} else
					s = "hata";

			} catch (Exception e) {

				s = "false";
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null)
				pd.dismiss();

			// The result is never null, because every path in doInBackground assigns s. Every
			// other code leads to the same retry dialog.
			if (result.contentEquals("true")) {

				initializeViews();

			} else if (!isFinishing()) {

				final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuAlSaat.this);
				mMaterialDialog.setTitle("BAĞLANTI HATASI !")
						.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								mMaterialDialog.dismiss();

								pd.show();

								// A retry starts a new task, because an AsyncTask instance can run
								// only once.
								new Connection().execute("IMAGE_IDS");

							}
						}).setNegativeButton("Vazgeç", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								mMaterialDialog.dismiss();

								RandevuAlSaat.this.finish();

							}
						}).show();
			}

		}

	}

	private void initializeViews() {

		list = (GridView) findViewById(R.id.list);

		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);

		top_left = (LinearLayout) findViewById(R.id.top_left);

		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RandevuAlSaat.this.finish();
			}
		});

		tv_desc = (MyTextView) findViewById(R.id.tv_desc);
		tv_desc.setText("Lütfen randevu almak istediğiniz saati seçiniz...");
		tv_desc.setVisibility(View.VISIBLE);

		// The adapter receives a reference to the list that Connection filled, so it must only be
		// built after a successful run.
		adapter = new lazy(results);
		list.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	public class lazy extends BaseAdapter {

		private LayoutInflater inflater = null;
		ArrayList<HourItem> data;

		public lazy(ArrayList<HourItem> items) {
			data = items;
			inflater = LayoutInflater.from(RandevuAlSaat.this);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public HourItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the views stored in their holder, so every status branch below
			// sets visibility, enabled state and alpha explicitly rather than relying on the
			// inflated defaults.
			if (view == null) {

				holder = new ViewHolder();

				view = inflater.inflate(R.layout.list_layout_item6, null);

				holder.tvBitti = (TextView) view.findViewById(R.id.tv_bitti);
				holder.tvSec = (TextView) view.findViewById(R.id.tv_sec);

				holder.tvSaat = (TextView) view.findViewById(R.id.tv_saat);

				holder.AnaKisim = (LinearLayout) view.findViewById(R.id.ana_kisim);
				holder.sec = (LinearLayout) view.findViewById(R.id.sec);

				view.setTag(holder);

			} else {

				holder = (ViewHolder) view.getTag();
			}

			holder.tvSaat.setText(data.get(position).getName());

			// Status "2" shows "Bitti" and status "1" shows "Dolu"; both dim the row to 30% and
			// disable it. Any other status, including "" from a short record, leaves the row
			// active.
			if (data.get(position).getStatus().contentEquals("2")) {

				holder.tvBitti.setText("Bitti");
				holder.tvBitti.setVisibility(View.VISIBLE);
				holder.tvSec.setVisibility(View.VISIBLE);
				holder.sec.setVisibility(View.VISIBLE);

				holder.AnaKisim.setClickable(false);
				holder.AnaKisim.setEnabled(false);
				holder.AnaKisim.setAlpha(0.3f);

			} else {

				if (data.get(position).getStatus().contentEquals("1")) {

					holder.tvBitti.setText("Dolu");
					holder.tvBitti.setVisibility(View.VISIBLE);
					holder.tvSec.setVisibility(View.VISIBLE);
					holder.sec.setVisibility(View.VISIBLE);

					holder.AnaKisim.setClickable(false);
					holder.AnaKisim.setEnabled(false);
					holder.AnaKisim.setAlpha(0.3f);

				} else {

					holder.tvBitti.setVisibility(View.GONE);
					holder.tvSec.setVisibility(View.VISIBLE);
					holder.sec.setVisibility(View.VISIBLE);

					holder.AnaKisim.setClickable(true);
					holder.AnaKisim.setEnabled(true);
					holder.AnaKisim.setAlpha(1);
				}
			}

			// setOnClickListener makes the row clickable again even after setClickable(false)
			// above. A disabled view does not perform clicks, so only enabled hours open
			// RandevuAl.
			holder.AnaKisim.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(RandevuAlSaat.this, RandevuAl.class);
					i.putExtra("baslik", "RANDEVU AL");
					i.putExtra("date", date);
					i.putExtra("personel", personel);
					i.putExtra("personel_name", personel_name);
					i.putExtra("select_names", select_names);
					i.putExtra("select_services", select_services);
					// The hour text shown in tvSaat is passed as the chosen time.
					i.putExtra("time", data.get(position).getName());
					startActivity(i);

				}
			});

			return view;
		}

		public class ViewHolder {

			LinearLayout AnaKisim, sec;

			TextView tvBitti, tvSec, tvSaat;
		}
	}
}
