/*
 * Lists the collections from get_collections.php and opens a detail screen for the tapped one.
 * onCreate sets the title and starts Connection behind a progress dialog. Connection first checks
 * a status URL for an exact ONLINE reply, then posts with no parameters and turns each XML row
 * into a KoleksiyonItem. The name comes from part1 and the image list from part2, both
 * base64-decoded. On success onPostExecute calls component and binds a new lazy adapter over
 * liste; on any other result it shows a retry dialog.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik;

import android.annotation.SuppressLint;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.KoleksiyonItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class Koleksiyon extends Activity {
	private String baslik;


	ListView list;
	/**
	 * Created on each success around the current liste, so a retry that builds a new list also
	 * gets a new adapter.
	 */
	public lazy adapter;
	/**
	 * Filled on the background thread and read by the click listener through the same positions as
	 * the adapter.
	 */
	public ArrayList<KoleksiyonItem> liste;
	private TransparentProgressDialog pd;
	/**
	 * Decoded fields of the row handled most recently; they are copied into a new item straight
	 * away.
	 */
	public String respPart1, respPart2;
	private LinearLayout top_left;
	MyTextView tv_baslik;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.hizmet_single);

		Intent intent = getIntent();
	    baslik = intent.getStringExtra("baslik");
	    tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		
	    // Dismissed in onPostExecute on every result.
	    pd = new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
	    pd.show();
	    new Connection().execute("");
	}
	
	/**
	 * Runs only on success, before the adapter is set, so the ListView field is assigned by the
	 * time onPostExecute uses it.
	 */
	private void component() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				Intent i = null;
				i = new Intent(Koleksiyon.this, KoleksiyonSingle.class);
				// The images string is handed on unsplit; KoleksiyonSingle splits it on "[#]".
				i.putExtra("photo", liste.get(position).getImages());
				i.putExtra("baslik", liste.get(position).getName());
				startActivity(i);				
			}
		});
		
		top_left = (LinearLayout) findViewById(R.id.top_left);
	    top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();		        
			}
		});
	}
		
	@SuppressLint({ "ViewHolder", "InflateParams" })
	public class lazy extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;
		Context mContext;
		private ArrayList<KoleksiyonItem> list;
		
		public lazy(Context context,ArrayList<KoleksiyonItem> list) {
			mContext = context;
			this.list = list;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public KoleksiyonItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			
			// Reuses recycled row views and keeps the title lookup in a ViewHolder stored in the
			// tag.
			if(view == null){
		 		holder = new ViewHolder();
				view = inflater.inflate(R.layout.list_layout_item3, null);
				holder.title = (MyTextView) view.findViewById(R.id.title);			
			    view.setTag(holder);	          
		    }
		 	else
		 		holder = (ViewHolder)view.getTag();
		 	
		 	holder.title.setText(list.get(position).getName());
		 	
		 	return view;
		}
		
		public class ViewHolder{
		 	MyTextView title;
		 	ImageView img;
		}
	}
	
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
	            // This is a fixed check address, unlike Salon, which reads its status URL from
	            // MyApplication.
	            String link = "http://connectivity.example/check_con.php";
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

	            // Lines are joined with their line breaks removed, so a reply of "ONLINE" plus a
	            // newline still passes the check below.
	            while ((data = reader.readLine()) != null) {
	                    webPage += data;
	            }
	            reader.close(); conn.disconnect();
	            
	            if(webPage.contentEquals("ONLINE")) {
	            	XMLParser parser = new XMLParser();
					    				
					// Replaced before the request, so a failed retry can leave it empty.
					liste = new ArrayList<KoleksiyonItem>();
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// The list is empty, so the request sends no fields.
					String xml = MyApplication.post1(nameValuePairs, MyApplication.path + "/get_collections.php");	
					
					if(xml != null){
						if(!xml.contentEquals("fail")){
							// Drops the text up to and including the first '>', such as an XML
							// declaration; if there is no '>' the index becomes 0 and the whole
							// string is kept.
							String firstchar = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(firstchar);
							
							NodeList nl;
							if(doc != null){
								nl = doc.getElementsByTagName("row");	
							}else{								
								// Only an unparsable reply returns "fail"; the other failures
								// below return "false".
								return "fail";
							}
							
				            // One item per row in document order: two rows give two list entries,
				            // and zero rows give an empty list that still reports "true".
				            for (int i = 0; i < nl.getLength(); i++) {
				            	Element e = (Element) nl.item(i);
				            	respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
				            	respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
				            	KoleksiyonItem c = new KoleksiyonItem();
								c.setName(respPart1);
							 	c.setImages(respPart2);
			                 	liste.add(c);
				            }
						}else{	
							return "false";
						}
					}else{	
						return "false";
					}  
					return "true";
	            }else{
	            	return "false";
	            }
	        } catch (Exception e) {}			
			return "false";
		}

		@Override
	    protected void onPostExecute(final String result) {
	    	// Called without a null check; pd is always set in onCreate before the task is
	    	// started.
	    	pd.dismiss();
	    	if(result.contentEquals("true")){
	    		component();
	    		adapter = new lazy(Koleksiyon.this, liste);
		        list.setAdapter(adapter);
		        adapter.notifyDataSetChanged();
	    	}else if(result.contentEquals("fail") && !isFinishing()){
	    		final MaterialDialog mMaterialDialog = new MaterialDialog(Koleksiyon.this);
				mMaterialDialog.setTitle("BA\u011eLANTI HATASI !")
				.setMessage("L\u00fctfen ba\u011flant\u0131 ayarlar\u0131n\u0131z\u0131 kontrol edip tekrar deneyiniz...")
				.setPositiveButton("Yenile", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						// The argument is ignored by doInBackground; the retry repeats the same
						// two requests.
						new Connection().execute("IMAGE_IDS");
					}
				}) .setNegativeButton("Vazge\u00e7", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						finish();					
					}
				}).show();
	    	}else if(!isFinishing()){
	    		final MaterialDialog mMaterialDialog = new MaterialDialog(Koleksiyon.this);
				mMaterialDialog.setTitle("BA\u011eLANTI HATASI !")
				.setMessage("L\u00fctfen ba\u011flant\u0131 ayarlar\u0131n\u0131z\u0131 kontrol edip tekrar deneyiniz...")
				.setPositiveButton("Yenile", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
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
}
