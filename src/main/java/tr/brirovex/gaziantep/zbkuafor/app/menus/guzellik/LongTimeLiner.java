/*
 * Loads a list of menu entries from the server and opens a detail screen for the one the user
 * taps. onCreate reads the title extra, shows a progress dialog and starts the Connection task. In
 * the background, the task fetches a status page. Only if its body is exactly ONLINE does it post
 * the encoded user id and parse the XML rows: it keeps three decoded text parts in fields and
 * splits the fourth into MainMenuItem entries. onPostExecute then calls component() and binds the
 * lazy adapter over liste, or offers a retry dialog. Taps hand respPart1 to respPart3 to Nedir,
 * FotoGaleri or VideoGaleri, so these fields must be filled before component() wires the list.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class LongTimeLiner extends Activity {
	private String baslik;
	MyTextView tv_baslik;
	private TransparentProgressDialog pd;
	public lazy adapter;
	ListView list;
	private LinearLayout top_left;
	public ArrayList<MainMenuItem> liste;

	/**
	 * Only respPart4 is an array. respPart1 to respPart3 hold the decoded part1 to part3 text, and
	 * respPart4 holds part4 split into one string per menu entry.
	 */
	public String respPart1, respPart2, respPart3, respPart4[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hizmet_single);

		baslik = this.getIntent().getStringExtra("baslik");

		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);

		// Shown before the task starts so it covers the whole load; onPostExecute dismisses it
		// whatever the result.
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();

		Connection connect = new Connection();
		connect.execute("");
	}

	/**
	 * Runs only after a successful load, because the click handler reads liste and the respPart
	 * fields that doInBackground fills.
	 */
	private void component() {

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The target is chosen by a substring match on the item's pref, and the first test
				// that matches wins. For example, a pref containing SEGUEFORLLTABOUT opens Nedir
				// with respPart1. An item that matches none of the three tests does nothing on
				// tap.
				if (liste.get(position).getPref().contains("SEGUEFORLLTABOUT")) {
					Intent i = new Intent(LongTimeLiner.this, Nedir.class);
					i.putExtra("desc", respPart1);
					i.putExtra("baslik", liste.get(position).getTitle());
					startActivity(i);
				} else if (liste.get(position).getPref()
						.contains("SEGUEFORLLTPHOTOGALLERY")) {
					Intent i = new Intent(LongTimeLiner.this, FotoGaleri.class);
					i.putExtra("photo", respPart2);
					i.putExtra("baslik", liste.get(position).getTitle());
					startActivity(i);
				} else if (liste.get(position).getPref()
						.contains("SEGUEFORLLTVIDEOGALLERY")) {
					Intent i = new Intent(LongTimeLiner.this, VideoGaleri.class);
					i.putExtra("video", respPart3);
					i.putExtra("baslik", liste.get(position).getTitle());
					startActivity(i);
				}
			}
		});
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			// Exceptions below are swallowed, so a failure at any step before return_var becomes
			// "true" leaves it "false".
			String return_var = "false";
			try {
				// Make sure the server is reachable before loading the data
				String link = "http://status.example/check_con.php";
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
				String data = null;
				String webPage = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();

				// readLine strips line breaks, so a body of "ONLINE" followed by a newline still
				// matches, but any other text, such as extra spaces, fails the check.
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();

					// A new list is built on each run, so a retry replaces earlier entries instead
					// of appending to them.
					liste = new ArrayList<MainMenuItem>();
					NodeList nl = null;
					String xml = null;

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1",
							StartMain.base64Encode(StartMain.main_user.id)));

					xml = MyApplication.post1(nameValuePairs, MyApplication.path
							+ "/get_logntimeliner_data.php");

					if (xml != null && !xml.contentEquals("fail")) {
						// Drops everything up to and including the first '>'. For example, "<?xml
						// version=\"1.0\"?><rows>..." becomes "<rows>...". With no '>', indexOf
						// gives -1 and substring(0) keeps the whole string.
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody);

						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}

						// Every row overwrites the same fields, so with several rows only the last
						// row's parts survive.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);

							respPart1 = StartMain.base64Decode(parser.getValue(
									e, "part1"));
							respPart2 = StartMain.base64Decode(parser.getValue(
									e, "part2"));
							respPart3 = StartMain.base64Decode(parser.getValue(
									e, "part3"));

							// The brackets are escaped because split takes a regex; the literal
							// separator between entries is [##].
							respPart4 = StartMain.base64Decode(
									parser.getValue(e, "part4")).split(
									"\\[##\\]");
						}
						// An empty part4 splits to a single "" element. That case adds no items,
						// yet still counts as success, so an empty list is shown.
						if (respPart4 != null && !respPart4[0].contentEquals("")) {
							for (int i = 0; i < respPart4.length; i++) {
								// Fields are separated by a literal [#], and missing trailing
								// fields default to "". For example, "A[#]B" gives ("A", "B", "",
								// "", ""). split also discards trailing empty strings, so those
								// fields come out as "" as well.
								String[] temp = respPart4[i].split("\\[#\\]");
								MainMenuItem item1 = new MainMenuItem(
										(temp.length > 0) ? temp[0]
												: "",
										(temp.length > 1) ? temp[1]
												: "",
										(temp.length > 2) ? temp[2]
												: "",
										(temp.length > 3) ? temp[3]
												: "",
										(temp.length > 4) ? temp[4]
												: "");
								liste.add(item1);
							}

							return_var = "true";
						} else {
							return_var = "true";
						}

					} else {
						return_var = "false";
					}
				}
			} catch (Exception e) {
			}
			return return_var;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();

			if (result.contentEquals("true")) {
				// Must run before setAdapter, because list is only assigned inside component().
				component();

				adapter = new lazy(LongTimeLiner.this, liste);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} else if (result.contentEquals("fail") && !isFinishing()) {
				
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						LongTimeLiner.this);

				mMaterialDialog
						.setTitle("BAĞLANTI HATASI !")
						.setMessage(
								"Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();

								pd.show();

								Connection connect = new Connection();
								// Restarts the same load; the argument passed to execute is not
								// read by doInBackground.
								connect.execute("IMAGE_IDS");
							}
						})
						.setNegativeButton("Vazgeç", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								finish();
							}
						}).show();
			} else if (!isFinishing()) {
				
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						LongTimeLiner.this);

				mMaterialDialog
						.setTitle("BAĞLANTI HATASI !")
						.setMessage(
								"Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();

								pd.show();

								Connection connect = new Connection();
								connect.execute("IMAGE_IDS");
							}
						})
						.setNegativeButton("Vazgeç", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								finish();
							}
						}).show();

			}
		}
	}

	/**
	 * Adapter over the list it is given. Each row shows only the item's title, and rows are reused
	 * through a ViewHolder stored as the view's tag.
	 */
	public class lazy extends BaseAdapter {

		private Activity activity;
		private ArrayList<MainMenuItem> list;
		private LayoutInflater inflater = null;
		Context mContext;

		public lazy(Context context, ArrayList<MainMenuItem> list) {
			mContext = context;
			this.list = list;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MainMenuItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A null convertView means no recycled row is available, so the layout is inflated and
			// its title view cached once; recycled rows skip the findViewById call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_layout_item3, null);

				holder.title = (MyTextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(list.get(position).getTitle());

			return convertView;
		}

		public class ViewHolder {
			ImageView img;
			MyTextView title;
		}
	}
}
