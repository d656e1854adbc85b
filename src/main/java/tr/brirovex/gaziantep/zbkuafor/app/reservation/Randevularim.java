/*
 * Loads the signed-in user's reservation history from the server, shows it in an animated list,
 * and lets the user cancel a reservation from its row. onCreate shows a progress dialog and starts
 * Connection, which checks an online-status URL, posts the user id, and parses the XML reply into
 * RandevuItem objects in the shared results field. Only when that returns "true" does
 * initializeViews wire the views and bind the lazy adapter over results. A row's delete icon
 * stores its position in selected_row and starts ConnectionReject, which cancels that item on the
 * server and, on success, removes it from results and rebinds the list. Any failure shows a dialog
 * whose retry button starts a new task of the same kind.
 */
package tr.brirovex.gaziantep.zbkuafor.app.reservation;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.RandevuItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class Randevularim extends Activity {

	private lazy adapter;
	/**
	 * Assigned on the background thread by Connection and read on the UI thread afterwards; list
	 * positions, adapter positions and selected_row all index into this list.
	 */
	ArrayList<RandevuItem> results;
	JazzyListView list;
	private TransparentProgressDialog pd;
	/**
	 * rejectPart1 and rejectPart2 hold the last row of the cancel reply: "OK" in part1 means
	 * success, otherwise part2 is shown as the error message.
	 */
	public String rejectPart1, rejectPart2, acceptPart1, acceptPart2;
	/**
	 * Records split on the literal "[##]", taken from the part1 value of the last row in the
	 * history reply.
	 */
	public String[] part1;
	private ListPopupWindow popup;
	String[] options;
	private String baslik;
	private MyTextView tv_baslik;
	LinearLayout top_left;
	/**
	 * Stays -1 until a delete icon is tapped, then holds that row's position for ConnectionReject
	 * to read.
	 */
	int selected_row = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title is read here but only shown by initializeViews, after the data has loaded.
		baslik = getIntent().getStringExtra("baslik");

		setContentView(R.layout.list_layout);

		// The dialog is dismissed in onPostExecute whatever the outcome, so the screen stays
		// blocked until the first load finishes.
		pd = new TransparentProgressDialog(Randevularim.this, "Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("IMAGE_IDS");
	}

	private void initializeViews() {

		list = (JazzyListView)findViewById(R.id.list);
		list.setTransitionEffect(4);
		list.setDividerHeight(1);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			}
		});		

		tv_baslik = (MyTextView)findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);		

		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Needs results to be non-null, which holds because this runs only after Connection
		// returned "true".
		adapter = new lazy(results);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			// Possible results: "true" on success; "hata" when the online check fails or no
			// NodeList is returned; "bos" when the post returns null or "fail"; "false" on any
			// exception. onPostExecute treats every result except "true" the same way.
			String status = "false";			
			URL url;
			InputStream is = null;
			String webPage = "";
			try {				
				String link=MyApplication.online;
				url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);				
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				// Lines are joined without separators, so a reply of "ONLINE" followed by a
				// newline still matches below.
				while ((data = reader.readLine()) != null){
					webPage += data;
				}
				reader.close(); conn.disconnect();
				if(webPage.contentEquals("ONLINE")){

					XMLParser parser = new XMLParser();

					// The list is replaced before the post, so a failed load leaves results empty
					// or only partly filled.
					results = new ArrayList<RandevuItem>();

					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));

					String xml = MyApplication.post1(nameValuePairs, MyApplication.path+"/get_reservation_history_data_list.php");

					if(xml != null && !xml.contentEquals("fail")){

						// Drops everything up to and including the first '>', e.g. a leading XML
						// declaration. If there is no '>', indexOf gives -1 and the whole string
						// is kept.
						String responseBody = xml.substring(xml.indexOf(">")+1);

						Document doc = parser.getDomElement(responseBody);
						NodeList nl = doc.getElementsByTagName("row");

						if(nl != null) {								
							// Each pass overwrites part1, so when the reply has several rows only
							// the last one is used.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element)nl.item(i);
								part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\["+"##"+"\\]");
							}								
							// A decoded empty string splits to a single "" element, which produces
							// no items and leads to an empty list.
							if(part1 != null && !part1[0].contentEquals("")){
								for(int i=0;i<part1.length;i++){

									// Fields within a record are split on the literal "[#]".
									// Missing trailing fields become "": "12[#]Saç" gives two
									// fields, and the other six arguments are "".
									String[] temp = part1[i].split("\\["+"#"+"\\]");

									RandevuItem c = new RandevuItem(temp.length>0?temp[0]:"", temp.length>1?temp[1]:"", 
											temp.length>2?temp[2]:"", temp.length>3?temp[3]:"", 
											temp.length>4?temp[4]:"", temp.length>5?temp[5]:"", 
											temp.length>6?temp[6]:"", temp.length>7?temp[7]:"");
									results.add(c);
								}								
							}
							// Also reached with zero rows, which then shows an empty list rather
							// than an error.
							status = "true";
						} else {
							status = "hata";
						}
					} else {
						status = "bos";
					}				

				} else {
					status = "hata";
				}				
			}
			catch (Exception ex) {
				status = "false";
			}
			return status;
		}		

		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
			}

			// Only success wires the views. Without it the list and back button stay unbound and
			// the user gets a dialog instead.
			if(result.contentEquals("true")){
				initializeViews();
			} else if (!isFinishing()) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(Randevularim.this);
				mMaterialDialog.setTitle("BAĞLANTI HATASI !")
				.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
				.setPositiveButton("Yenile", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// An AsyncTask instance runs only once, so a retry needs a new Connection;
						// it reuses the same progress dialog.
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
				}).setNegativeButton("Vazgeç", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						// Declining the retry closes the screen, because nothing usable has
						// loaded.
						Randevularim.this.finish();
					}
				}).show();						
			}
		}
	}

	private class ConnectionReject extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			String status = "false";			
			URL url;
			InputStream is = null;
			String webPage = "";
			try {

				String link=MyApplication.online;
				url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);				
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				while ((data = reader.readLine()) != null){
					webPage += data;
				}
				reader.close(); conn.disconnect();
				if(webPage.contentEquals("ONLINE")){

					XMLParser parser = new XMLParser();

					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					// Sends the request id of the tapped row, found through selected_row, together
					// with the user id and the fixed code "A".
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(results.get(selected_row).getRequest_id())));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));

					String xml = MyApplication.post1(nameValuePairs, MyApplication.path+"/send_reservation_cancel_request.php");

					if(xml != null && !xml.contentEquals("fail")){

						String responseBody = xml.substring(xml.indexOf(">")+1);

						Document doc = parser.getDomElement(responseBody);
						NodeList nl = doc.getElementsByTagName("row");

						if(nl != null) {								
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element)nl.item(i);
								// If the reply has several rows, the last one wins.
								rejectPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								rejectPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							}
							// With no rows and no earlier value, rejectPart1 is null; the
							// resulting exception is caught below and gives "false".
							if(rejectPart1.contentEquals("OK")) {
								status = "true";
							} else {
								status = "error";
							}	
						} else {
							status = "hata";
						}
					} else {
						status = "bos";
					}				

				} else {
					status = "hata";
				}				
			}
			catch (Exception ex) {
				status = "false";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
			}

			if(result.contentEquals("true")){
				// Removes the same position that was sent to the server, then binds a fresh
				// adapter so the list redraws.
				results.remove(selected_row);
				adapter = new lazy(results);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else if(result.contentEquals("error") && !isFinishing()) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(Randevularim.this);
				mMaterialDialog.setTitle("HATA OLUŞTU !")
				.setMessage(rejectPart2)
				.setPositiveButton("Yenile", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						new ConnectionReject().execute("IMAGE_IDS");
					}
				}).setNegativeButton("Vazgeç", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing keeps the screen and the list unchanged.
						mMaterialDialog.dismiss();
					}
				}).show();		
			} else if (!isFinishing()) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(Randevularim.this);
				mMaterialDialog.setTitle("BAĞLANTI HATASI !")
				.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
				.setPositiveButton("Yenile", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						new ConnectionReject().execute("IMAGE_IDS");
					}
				}).setNegativeButton("Vazgeç", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				}).show();		
			}
		}
	}

	//DATA ADAPTER

	public class lazy extends BaseAdapter {

		/**
		 * Holds the same list object as results rather than a copy.
		 */
		ArrayList<RandevuItem> data;
		private LayoutInflater inflater = null;

		public lazy(ArrayList<RandevuItem> items) {
			data = items;
			inflater = (LayoutInflater) LayoutInflater.from(Randevularim.this);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public RandevuItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids move when a row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			
			View vi=convertView;
			ViewHolder holder;
			// Inflates and looks up the child views only for new rows; recycled rows reuse the
			// holder stored in their tag.
			if(convertView==null){
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.randevularim_row, null);
				holder.added = (MyTextView)vi.findViewById(R.id.added);
				holder.title = (MyTextView)vi.findViewById(R.id.title);
				holder.services = (MyTextView)vi.findViewById(R.id.services);
				holder.time = (MyTextView)vi.findViewById(R.id.time);
				holder.date = (MyTextView)vi.findViewById(R.id.date);
				holder.status = (MyTextView)vi.findViewById(R.id.status);
				holder.img_delete = (ImageView)vi.findViewById(R.id.img_delete);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			holder.services.setText(data.get(position).getReservation_services_names());
			holder.title.setText(data.get(position).getRequest_title());
			holder.added.setText(data.get(position).getAdded_date());
			holder.time.setText(data.get(position).getRequest_time());
			holder.date.setText(data.get(position).getRequest_date());
			holder.status.setText(data.get(position).getRequest_status_text());

			// Status "0" is shown yellow and "1" green, both with the cancel icon visible. Any
			// other value is shown red with the icon hidden, so it cannot be cancelled.
			if(data.get(position).getRequest_status().contentEquals("0")) {
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.status.setBackgroundResource(R.drawable.round_yellow);
				holder.status.setTextColor(getResources().getColor(R.color.a_yellow11));
			} else if(data.get(position).getRequest_status().contentEquals("1")) {
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.status.setBackgroundResource(R.drawable.round_green);
				holder.status.setTextColor(getResources().getColor(R.color.a_green11));
			} else {
				holder.img_delete.setVisibility(View.GONE);
				holder.status.setBackgroundResource(R.drawable.round_red);
				holder.status.setTextColor(getResources().getColor(R.color.a_red11));
			}

			// Set again on every bind so that a recycled view captures the position of the item it
			// now shows.
			holder.img_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Stored before the task starts, because ConnectionReject reads it both in the
					// background and when it finishes.
					selected_row = position;	

					pd.show();
					new ConnectionReject().execute("");	
				}
			});

			return vi;
		}


		/**
		 * Caches a row's child views so that findViewById runs only once per inflated row.
		 */
		public class ViewHolder {		
			MyTextView title, added, services, status, time, date;
			ImageView img_delete;
		}
	}
}
