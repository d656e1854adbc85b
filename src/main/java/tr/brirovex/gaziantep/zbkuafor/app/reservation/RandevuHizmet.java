/*
 * Shows the bookable services for a reservation as category tabs above a selectable list, then
 * passes the chosen services to RandevuAlSaat. onCreate starts Connection, which checks that
 * MyApplication.online answers "ONLINE" and then fetches both the categories and the first service
 * list. Its onPostExecute calls initializeViews, which calls fillTabs, which calls fillList.
 * Tapping a tab runs Connection2, which replaces results with that category's services and calls
 * fillTabs again. The tasks and the adapter share the fields results, categories, services and
 * services_name, so the views are only built after a fetch has filled them.
 */
package tr.brirovex.gaziantep.zbkuafor.app.reservation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import tr.brirovex.classes.KategoriItem;
import tr.brirovex.classes.ServisItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class RandevuHizmet extends Activity {

	/**
	 * Services currently shown in the list; both fetch tasks replace this list on a worker thread
	 * before the UI reads it in onPostExecute.
	 */
	ArrayList<ServisItem> results;
	JazzyListView list;
	
	/**
	 * Values read from the launching Intent; date and personel are sent to the server, and all
	 * four except baslik are forwarded to the next screen.
	 */
	private String baslik, date, personel, personel_name;
	/**
	 * Comma-joined selection built only when the send button is tapped, for example ids ["3","7"]
	 * become "3,7".
	 */
	protected String select_names, select_services;
	/**
	 * Parallel lists of selected service ids and titles; index k in one matches index k in the
	 * other, and fillList resets both to empty.
	 */
	ArrayList<String> services, services_name;
	
	
	/**
	 * Progress overlay shown before every fetch and dismissed in each task's onPostExecute.
	 */
	private TransparentProgressDialog pd;
	private lazy adapter;
	
	
	LinearLayout lay_tab;
	LinearLayout top_left;
	private MyTextView tv_baslik, tv_send;
	
	/**
	 * Record arrays split from the last parsed "row"; each entry still holds "[#]"-separated
	 * fields.
	 */
	public String[] part1, part2, catPart1;
	
	ArrayList<KategoriItem> categories;
    /**
     * Index of the highlighted tab, compared against each tab's index in fillTabs.
     */
    private int selected_category;
	
	/**
	 * Id sent as param1 by Connection2, set from the tapped tab before that task starts.
	 */
	protected String selected_category_id;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		Intent i = getIntent();
		baslik = i.getStringExtra("baslik");
		
		date = i.getStringExtra("date");
		personel = i.getStringExtra("personel");
		personel_name = i.getStringExtra("personel_name");
		
		
		setContentView(R.layout.list_layout2);
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		
		pd.show();
		
		
		// The array is passed to execute, but doInBackground never reads its arguments.
		final String[] servers = { "IMAGE_IDS" };
        new Connection().execute(servers);
	}

	/********************************************************************************************************/

	private void initializeViews() {

		list = (JazzyListView) findViewById(R.id.list);
		
		list.setTransitionEffect(4);
		list.setDividerHeight(1);
		
		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		
		lay_tab = (LinearLayout) findViewById(R.id.lay_tab);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		// The top-left area closes this screen without passing anything back.
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		tv_send = (MyTextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With nothing selected the tap does nothing, so RandevuAlSaat never opens with an
				// empty selection.
				if(services.size() > 0) {
					
					// join the selected service ids and names with commas
					for (int i = 0; i < services.size(); i++) {
						
						// The first element starts the string, which drops the old value of the
						// fields; later elements are appended after a comma, so there is no
						// leading or trailing comma.
						if (i == 0) {
							select_services = services.get(i);
							select_names = services_name.get(i);
						} else {
							select_services += "," + services.get(i);
							select_names += "," + services_name.get(i);
						}
					}
					
					Intent i = new Intent(RandevuHizmet.this, RandevuAlSaat.class);
					i.putExtra("baslik", "RANDEVU SAATİ");
					i.putExtra("date", date);
					i.putExtra("personel", personel);
					i.putExtra("personel_name", personel_name);
					i.putExtra("select_names", select_names);
					i.putExtra("select_services", select_services);
					startActivity(i);
					
				}
			}
		});

		// The first tab starts highlighted; this matches the services that Connection fetched
		// along with the categories.
		selected_category = 0;
		fillTabs();
		
		
	}
	
	
	/**
	 * Rebuilds every tab from categories, bolding and coloring the tab at selected_category, then
	 * rebuilds the list, so it must run after a fetch has filled both categories and results.
	 */
	private void fillTabs() {
		
		// Clears the old tabs so that a call after Connection2 does not add a second set.
		lay_tab.removeAllViews();
		
		for (int i = 0; i < categories.size(); i++) {
			
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        	View view = mInflater.inflate(R.layout.b_prom_tab_row, null);
        	// The tag stores the tab index, which the click handler reads back to find the
        	// category.
        	view.setTag(i);
        	view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					int pos = (Integer) v.getTag();
					selected_category = pos;
					selected_category_id = categories.get(pos).getId();
					
					pd.show();
					// Connection2 dismisses pd and calls fillTabs on success, which moves the
					// highlight to this tab.
					new Connection2().execute("");
				}
			});
        	
        	MyTextView title = (MyTextView) view.findViewById(R.id.tv_baslik);
        	title.setText(categories.get(i).getName());
        	
        	View indicator = view.findViewById(R.id.indicator);
        	if(selected_category == i) {
        		title.setTypeface(null, Typeface.BOLD);
        		title.setSelected(true);
        		indicator.setBackgroundColor(getResources().getColor(R.color.pink));
        	} else {
        		title.setTypeface(null, Typeface.NORMAL);
        		title.setSelected(false);
        		// A color value of 0 is fully transparent, so unselected tabs show no indicator
        		// bar.
        		indicator.setBackgroundColor(0);
        	}

        	lay_tab.addView(view);
			
		}
		
		
		fillList();
	}

	/**
	 * Gives the list a new adapter over results and empties both selection lists, so switching
	 * category drops any services picked before.
	 */
	protected void fillList() {
		
		services = new ArrayList<String>();
		services_name = new ArrayList<String>();
		
        adapter = new lazy(results);
        list.setAdapter(adapter); 
		adapter.notifyDataSetChanged();
		
	}
	
	
	/**
	 * Initial fetch: after the "ONLINE" check it posts date, personel, the user id and "A" to
	 * get_services_category.php and fills categories and results from one response.
	 */
	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... servers) {
			try {

				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Times are in milliseconds: 10 s to wait for data and 15 s to connect.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();
				InputStream is = conn.getInputStream();

				// Read the stream
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";

				// Lines are joined without separators, so an "ONLINE" body followed by a newline
				// still matches exactly.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();

				// Any other body, including an empty one, skips the request and returns "hata".
				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();
					categories = new ArrayList<KategoriItem>();
					results = new ArrayList<ServisItem>();
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(date)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(personel)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
					
					String xml = MyApplication.post1(nameValuePairs, MyApplication.path + "/get_services_category.php");
					if (xml != null && !xml.contentEquals("fail")) {
						
						// Drops everything up to and including the first '>', such as an XML
						// declaration. If the text has no '>', indexOf gives -1 and substring(0)
						// keeps the whole string.
						xml = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(xml);
						
						NodeList nl = doc.getElementsByTagName("row");
						if (nl != null) {

							// Each row overwrites part1 and part2, so only the last row's values
							// are used.
							for (int i = 0; i < nl.getLength(); i++) {
								Element el = (Element) nl.item(i);
								
								part1 = StartMain.base64Decode(parser.getValue(el, "part1")).split("\\[##\\]");
								part2 = StartMain.base64Decode(parser.getValue(el, "part2")).split("\\[##\\]");
							}

							// A decoded part1 of "" splits to [""], and this check then leaves
							// categories empty.
							if (!part1[0].contentEquals("")) {

								for (int i = 0; i < part1.length; i++) {
									
									String[] cat = part1[i].split("\\[#\\]");
									// Missing fields become "", for example "5[#]Saç" splits into
									// two fields and the third constructor argument is "".
									KategoriItem k = new KategoriItem((cat.length > 0 ? cat[0] : ""), (cat.length > 1 ? cat[1] : ""), (cat.length > 2 ? cat[2] : ""));
									categories.add(k);

								}
							}

							if (!part2[0].contentEquals("")) {

								for (int i = 0; i < part2.length; i++) {
									
									String[] cat = part2[i].split("\\[#\\]");
									// A service record uses up to five "[#]"-separated fields, and
									// any fields that are absent become "".
									ServisItem k = new ServisItem((cat.length > 0 ? cat[0] : ""), (cat.length > 1 ? cat[1] : ""), (cat.length > 2 ? cat[2] : ""), (cat.length > 3 ? cat[3] : ""), (cat.length > 4 ? cat[4] : ""));
									results.add(k);

								}
							}

						} else
							return "hata";
					} else
						return "bos";
				} else
					return "hata";

				return "true";

			} catch (Exception e) {
				// Any exception, including a timeout or a parse error, is reported as "false".
				// onPostExecute treats this like "hata" and "bos", because only "true" counts as
				// success.
				return "false";
			}
		}
		
		@Override
		protected void onPostExecute(final String result) {
			
			if (pd != null)
				pd.dismiss();
			
			// Views are built only after a successful first fetch; on failure they are never
			// created, so a retry must go through this path again.
			if(result.contentEquals("true")) {
				
				initializeViews();
			} else if (!isFinishing()) {
				
				// The dialog is skipped when the activity is finishing, because showing it then
				// would need a window that is going away.
				final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuHizmet.this);
				mMaterialDialog
				.setTitle("BAĞLANTI HATASI !")
				.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
				.setPositiveButton("Yenile", new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						mMaterialDialog.dismiss();
						// Retry runs a new Connection, because an AsyncTask instance can execute
						// only once.
						pd.show();
						
						final String[] servers = { "IMAGE_IDS" };
				        new Connection().execute(servers);
					}
				})
				.setNegativeButton("Vazgeç", new OnClickListener() {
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
	 * Category fetch: it posts selected_category_id instead of the date to get_services.php and
	 * replaces only results, so categories and their tabs stay as they are.
	 */
	private class Connection2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... servers) {
			try {

				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();
				InputStream is = conn.getInputStream();

				// Read the stream
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();
					// results is replaced before the request, so on failure it holds what was
					// parsed so far and not the previous category's services.
					results = new ArrayList<ServisItem>();
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(selected_category_id)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(personel)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("A")));
					
					String xml = MyApplication.post1(nameValuePairs, MyApplication.path + "/get_services.php");
					if (xml != null && !xml.contentEquals("fail")) {
						
						xml = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(xml);
						
						NodeList nl = doc.getElementsByTagName("row");
						if (nl != null) {

							for (int i = 0; i < nl.getLength(); i++) {
								Element el = (Element) nl.item(i);
								
								// As in Connection, only the last row survives, and only part1 is
								// read here.
								catPart1 = StartMain.base64Decode(parser.getValue(el, "part1")).split("\\[##\\]");
							}

							if (!catPart1[0].contentEquals("")) {

								for (int i = 0; i < catPart1.length; i++) {
									
									String[] cat = catPart1[i].split("\\[#\\]");
									ServisItem k = new ServisItem((cat.length > 0 ? cat[0] : ""), (cat.length > 1 ? cat[1] : ""), (cat.length > 2 ? cat[2] : ""), (cat.length > 3 ? cat[3] : ""), (cat.length > 4 ? cat[4] : ""));
									results.add(k);

								}
							}

						} else
							return "hata";
					} else
						return "bos";
				} else
					return "hata";

				return "true";

			} catch (Exception e) {
				return "false";
			}
		}
		
		@Override
		protected void onPostExecute(final String result) {
			
			if (pd != null)
				pd.dismiss();
			
			if(result.contentEquals("true")) {
				
				// On success the tabs are rebuilt to move the highlight, and fillList shows the
				// new services with an empty selection.
				fillTabs();
			} else if (!isFinishing()) {
				
				final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuHizmet.this);
				mMaterialDialog
				.setTitle("BAĞLANTI HATASI !")
				.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
				.setPositiveButton("Yenile", new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						mMaterialDialog.dismiss();
						pd.show();
						
						final String[] servers = { "IMAGE_IDS" };
				        new Connection2().execute(servers);
					}
				})
				.setNegativeButton("Vazgeç", new OnClickListener() {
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
	 * Adapter over a fixed list. Each row shows title, price and image, and its check icon comes
	 * from the activity's services list, which the row click toggles.
	 */
	public class lazy extends BaseAdapter {
		
	    private LayoutInflater inflater=null;
	    
	    ArrayList<ServisItem> data;
	    
	    public lazy(ArrayList<ServisItem> d) {
	        data = d;
	        inflater = LayoutInflater.from(RandevuHizmet.this);
	    }

	    public int getCount() {
	        return data.size();
	    }

	    public ServisItem getItem(int position) {
	        return data.get(position);
	    }

	    public long getItemId(int position) {
	        // The row position is used as the id, so ids have no link to service ids.
	        return position;
	    }
	
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	
	    	final ViewHolder holder;
	        // New rows are inflated once and their views cached in a ViewHolder stored as the tag;
	        // recycled rows reuse that holder.
	        if (convertView == null) {
	        	
	        	holder = new ViewHolder();
	        	convertView = inflater.inflate(R.layout.list_layout_item5, null);
	        	holder.title = (MyTextView) convertView.findViewById(R.id.title);
	        	holder.time = (MyTextView) convertView.findViewById(R.id.time);
	        	holder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
	        	holder.img = (ImageView) convertView.findViewById(R.id.img);
	        	convertView.setTag(holder);
	        	
	        } else {
	        	
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        holder.title.setText(data.get(position).getTitle());
	        holder.time.setText(data.get(position).getPrice());
	        

			// Ion loads the image into the row's ImageView and shows logo_grey while loading or if
			// the load fails.
			Ion.with(holder.img)
			.placeholder(R.drawable.logo_grey)
			.error(R.drawable.logo_grey)
			.load(data.get(position).getImage());
			
			// The icon is set again on every bind, because a recycled row still shows the icon of
			// the row it last displayed.
			if(services.contains(data.get(position).getId())) {
				holder.img_select.setImageResource(R.drawable.icon_selected);
			} else {
				holder.img_select.setImageResource(R.drawable.icon_unselected);
			}
			
			final ViewHolder holder1 = holder;
	        // The listener is replaced on every bind so that it uses this call's position and not
	        // the one the recycled row had before.
	        convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// toggle the service in the selection
					if(services.contains(data.get(position).getId())) {

						// indexOf returns an int, so remove(int) deletes by index. The name and
						// the id are each located by their own value, which keeps the two lists
						// parallel only while titles are unique among the selected services.
						services_name.remove(services_name.indexOf(data.get(position).getTitle()));
						services.remove(services.indexOf(data.get(position).getId()));
						holder1.img_select.setImageResource(R.drawable.icon_unselected);
					} else {

						services.add(data.get(position).getId());
						services_name.add(data.get(position).getTitle());
						holder1.img_select.setImageResource(R.drawable.icon_selected);
					}
				}
			});
	        
	        return convertView;
	    }
	    
	    /**
	     * Cache for one row's child views, filled when the row is inflated and read back from the
	     * row's tag on reuse.
	     */
	    public class ViewHolder {

	    	MyTextView title;
	    	MyTextView time;
	    	
	    	ImageView img_select;
	    	ImageView img;
	    }

	}

}
