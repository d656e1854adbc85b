/*
 * Shows a list of salon entries fetched from the server and opens a gallery for the tapped entry.
 * onCreate reads the title extra, shows a progress dialog and starts Connection. Connection first
 * checks that the status URL returns exactly ONLINE. It then posts the encoded user id to
 * get_salon.php and turns the XML reply into KoleksiyonItem objects in results. onPostExecute
 * calls initializeViews only on success, so the lazy adapter and the click listener always read a
 * filled results list; any other outcome shows a retry dialog.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus;

import android.app.Activity;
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

import tr.brirovex.classes.KoleksiyonItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.GaleriAll;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class Salon extends Activity {
	
	/**
	 * Title passed in the intent extra, written to the header in initializeViews.
	 */
	private String baslik;
	private TransparentProgressDialog pd;
	JazzyListView list;
	
	private LinearLayout top_left;
	private MyTextView tv_baslik;
	/**
	 * Created in initializeViews; it keeps no list of its own and reads the outer results field on
	 * every call.
	 */
	private lazy adapter;
	/**
	 * Holds the entries split from a row's part1 field; it stays a field so the check after the
	 * row loop can see it.
	 */
	public String[] part1;
	private String photo;
	/**
	 * Written on the background thread, then read on the UI thread only after onPostExecute has
	 * run.
	 */
	ArrayList<KoleksiyonItem> results;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Intent intent = getIntent();
	    baslik = intent.getStringExtra("baslik");
	    
	    setContentView(R.layout.list_layout);
	    	    
	    // Shown before the task starts and dismissed in onPostExecute whatever the result.
	    pd = new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("");
	}
	
	/**
	 * Runs only after a "true" result, so results is already filled when the adapter and the click
	 * listener use it.
	 */
	public void initializeViews() {
		list = (JazzyListView) findViewById(R.id.list);

		list.setTransitionEffect(4);
		list.setDividerHeight(1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				Intent i = null;
				i = new Intent(Salon.this, GaleriAll.class);
				// Adapter positions map one to one onto results, so the tapped position selects
				// the item whose images string is passed on.
				i.putExtra("photo", results.get(position).getImages());
				startActivity(i);
			}
		});
		
		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
	    tv_baslik.setText(baslik);
	    top_left = (LinearLayout) findViewById(R.id.top_left);
	    top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();		        
			}
		});
	    
	    adapter = new lazy();
	    list.setAdapter(adapter);
	    // The adapter was just attached, so this call only asks the list to draw the rows already
	    // in results.
	    adapter.notifyDataSetChanged();
	}
	
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {		
			try {
	            // The reply from this address must be exactly ONLINE before the salon data is
	            // requested.
	            String link = MyApplication.online;
	            URL url = new URL(link);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setReadTimeout(10000);
	            conn.setConnectTimeout(15000);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	           
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            BufferedReader reader = new  BufferedReader(new InputStreamReader(is, "UTF-8"));

	            String data = null;
	            String webPage = "";

	            // readLine drops line breaks, so a body of "ONLINE" followed by a newline still
	            // matches; several lines are joined with no separator.
	            while ((data = reader.readLine()) != null) {
	                    webPage += data;
	            }
	            reader.close(); conn.disconnect();
	            
	            if(webPage.contentEquals("ONLINE")) {
	            	XMLParser parser = new XMLParser();
					    				
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Both values are base64-encoded through StartMain before they go into the
					// POST body.
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
					String xml = MyApplication.post1(nameValuePairs, MyApplication.path + "/get_salon.php");	
					// The list is replaced before the reply is checked, so a failed retry can
					// leave it empty.
					results = new ArrayList<KoleksiyonItem>();
					if(xml != null){
						if(!xml.contentEquals("fail")){
							// Cuts everything up to and including the first '>', for example an
							// XML declaration, so parsing starts at the root element; with no '>',
							// indexOf gives -1 and the whole string is kept.
							String firstchar = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(firstchar);
							
							NodeList nl;
							if(doc != null){
								nl = doc.getElementsByTagName("row");	
							}else{
								return "hata";
							}
							
				            // Each row overwrites part1, so only the last row's value is expanded
				            // below; with no rows part1 keeps its earlier value, which is null on
				            // the first run.
				            for (int i = 0; i < nl.getLength(); i++) {
				            	Element e = (Element) nl.item(i);
				            	part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");	
				            }
				            
				            // An empty result still counts as success and leaves results empty.
				            if(part1 == null || part1[0].contentEquals("")){
				            	
				            }else{
				            	// Entries are split by "[##]" and fields by "[#]":
				            	// "A[#]a.jpg[##]B" gives items (A, a.jpg) and (B, "") because the
				            	// second entry has only one field.
				            	for(int i = 0; i < part1.length; i++){
				            		String [] temp = part1[i].split("\\[#\\]");
				            		KoleksiyonItem c = new KoleksiyonItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "");
				                 	results.add(c);
				            	}
				            }
						}else{
							return "bos";
						}
					}else{
						return "hata";
					}           
				return "true";      
	            }else{
	            	return "hata";
	            }
	        } catch (Exception e) {}			
			return "false";
		}

		@Override
		protected void onPostExecute(final String result) {
			if(pd != null){
		    	pd.dismiss();
		    }
			
			// Only "true" builds the screen; "hata", "bos" and "false" all lead to the same retry
			// dialog.
			if(result.contentEquals("true")){
				initializeViews();
			}else if(!isFinishing()){
				final MaterialDialog mMaterialDialog = new MaterialDialog(Salon.this);
				mMaterialDialog.setTitle("BA\u011eLANTI HATASI !")
				.setMessage("L\u00fctfen ba\u011flant\u0131 ayarlar\u0131n\u0131z\u0131 kontrol edip tekrar deneyiniz...")
				.setPositiveButton("Yenile", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						// doInBackground ignores its argument, so this retry repeats the same
						// request.
						new Connection().execute("IMAGE_IDS");
					}
				}) .setNegativeButton("Vazge\u00e7", new View.OnClickListener() {
					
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
		private Activity activity;
		private LayoutInflater inflater = null;
		
		public lazy() {
			inflater = LayoutInflater.from(Salon.this);
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			
			// Rows are inflated once and then reused; the ViewHolder kept in the tag saves the
			// findViewById lookups.
			if(view == null){
		 		holder = new ViewHolder();
				view = inflater.inflate(R.layout.salon_row, null);
				holder.tv_name = (MyTextView) view.findViewById(R.id.tv_name);
				holder.img = (ImageView) view.findViewById(R.id.img);
			    view.setTag(holder);	          
		    }
		 	else
		 		holder = (ViewHolder)view.getTag();
		 	
		 	holder.tv_name.setText(results.get(position).getName());
		 	// Ion loads the item's images string into the row and shows the same grey logo while
		 	// it loads and when it fails.
		 	Ion.with(holder.img)
            .fitXY()
            .placeholder(R.drawable.logo_grey)
            .error(R.drawable.logo_grey)
            .load(results.get(position).getImages()); 
		 	
		 	return view;
		}
		
		public class ViewHolder{
		 	MyTextView tv_name;
		 	ImageView img;
		}
	}

}
