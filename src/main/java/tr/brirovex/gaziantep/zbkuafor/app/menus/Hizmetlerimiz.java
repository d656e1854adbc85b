/*
 * Shows a grid of service categories loaded from the backend. onCreate shows a progress dialog and
 * starts Connection. Its background step first checks that the reachability URL answers "ONLINE",
 * then posts to get_services_category.php and turns the XML response into the results list.
 * onPostExecute dismisses the progress dialog. It then builds the grid with initializeViews, or
 * offers a retry dialog. Tapping a cell opens HizmetlerimizSingle with that category's name and
 * id. results is written on the background thread and read on the main thread only after the task
 * finishes.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;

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
import org.w3c.dom.NodeList;

import tr.brirovex.classes.KategoriItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class Hizmetlerimiz extends Activity
{
	
	
	private MyTextView tv_baslik;
	private String baslik;
	/**
	 * Used only to size grid rows, at half the screen width.
	 */
	private int width;
	private int height;
	LinearLayout top_left;
	private TransparentProgressDialog pd;
	
	GridView list;
	private lazy adapter;
	
	/**
	 * Holds the decoded records from the last XML row parsed.
	 */
	public  String[] part1;
	ArrayList<KategoriItem> results;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		
		baslik = getIntent().getStringExtra("baslik");
		
		setContentView(R.layout.single_layout6);
		
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...",true);
		pd.show();
		
		new Connection().execute(new String[]{"IMAGE_IDS"});
		
		
	}
		
	private void initializeViews() {
		
		list = (GridView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i=new Intent(Hizmetlerimiz.this,HizmetlerimizSingle.class);
				// The position indexes results directly, because the adapter is built on that same
				// list.
				i.putExtra("baslik", results.get(position).getName());
				i.putExtra("id", results.get(position).getId());
				startActivity(i);
			}
		});
		
		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		top_left=(LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		// The adapter keeps a reference to results rather than a copy. This runs only after a
		// "true" result, so results is non-null here.
		adapter= new lazy(results);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}


	
	public class lazy extends BaseAdapter
	{
		
		private LayoutInflater inflater = null;
		
		ArrayList<KategoriItem> data = new ArrayList<KategoriItem>();
		
		public lazy(ArrayList<KategoriItem> d)
		{
			data = d;
			inflater = LayoutInflater.from(Hizmetlerimiz.this);
		}
		
		public int getCount()
		{
			return data.size();
		}
		
		public KategoriItem getItem(int position)
		{
			return data.get(position);
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			
			View vi = convertView;
			if (vi == null)
			{
				// The holder starts empty, and its views are looked up again on every call below,
				// whether the row is new or recycled.
				vi = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_row2, null);
				holder = new ViewHolder();
				
				vi.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) vi.getTag();
			}
			
			// Each cell is half the screen width tall: on a 1080 px wide screen, rows are 540 px.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (width/2));
			vi.setLayoutParams(layoutParams);
			
			holder.menu_title = (MyTextView) vi.findViewById(R.id.menu_title);
			holder.menu_title.setText(data.get(position).getName());
			
			holder.menu_logo = (ImageView) vi.findViewById(R.id.menu_logo);
			// Loads the category photo URL asynchronously, showing logo1 while it loads and if it
			// fails.
			Ion.with(holder.menu_logo).placeholder(R.drawable.logo1).error(R.drawable.logo1).load(data.get(position).getPhoto());
			
			
			return vi;
			
		}
		
		public class ViewHolder
		{
			public MyTextView menu_title;
			ImageView menu_logo;
		}
		
	}
	
	
	private class Connection extends AsyncTask<String, Void, String>
	{
		
		@Override
		protected String doInBackground(String... urls)
		{
			
			String webPage = "";
			// Stays "false" if an exception is thrown before any branch sets it. The catch below
			// ignores the exception, so the retry dialog is shown.
			String result = "false";
			
			try
			{				
				// Reachability probe. The response lines are joined without separators, and the
				// result must equal exactly "ONLINE" for the category request to run.
				String link = MyApplication.online;
				URL url = new URL(link); 
				HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true); 
				
				conn.connect();
				
				InputStream is = conn.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = "";
				
				while ((data = rd.readLine()) != null)
				{
					webPage += data;
				}
				rd.close(); conn.disconnect();
				
				if (webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					String xml="";
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Each parameter is Base64-encoded through StartMain. param2 is the current
					// user's id, so StartMain.main_user must already be set or this throws and the
					// task reports "false".
					nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode("")));
					nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(StartMain.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode("A")));
					xml = MyApplication.post1(nameValuePairs,MyApplication.path + "/get_services_category.php");
					
					// A new list is created on each run, so a retry does not add to the entries
					// from an earlier attempt.
					results= new ArrayList<KategoriItem>();
					
					if(xml!=null && !xml.contentEquals("fail"))
					{
						// Drops everything up to and including the first '>'. For example, "<?xml
						// version=\"1.0\"?><root>…" becomes "<root>…" before parsing.
						xml = xml.substring(xml.indexOf(">") + 1);
						org.w3c.dom.Document doc = parser.getDomElement(xml); // getting DOM element
						
						NodeList nl = doc.getElementsByTagName("row");
						
						if(nl!=null)
						{
							// looping through all row nodes <row>
							for (int i = 0; i < nl.getLength(); i++)
							{
								org.w3c.dom.Element e = (org.w3c.dom.Element) nl.item(i);
								part1=StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							}
							
							
							// With no rows, part1 keeps its earlier value, which is null on the
							// first load. If the first record is empty, results stays empty and an
							// empty grid is shown, because result is still set to "true".
							if(part1!=null && !part1[0].contentEquals(""))
							{
								for(int i=0;i<part1.length;i++)
								{
									// Example: "A[#]B[#]C" passes A, B and C to KategoriItem in
									// that order. Missing fields become "".
									String[] temp=part1[i].split("\\[#\\]");
									KategoriItem c = new KategoriItem((temp.length>0?temp[0]:""), (temp.length>1?temp[1]:""), (temp.length>2?temp[2]:""));
									results.add(c);
								}
								
							}
							
							result = "true";
							
						}
						else
						{
							// Any value other than "true" leads to the retry dialog in
							// onPostExecute. That includes "hata" here and "bos" for a failed
							// POST.
							result = "hata";
						}
					}
					else
					{
						result = "bos";
					}
				}
				else
				{
					result = "hata";
				}
			}
			catch (Exception e)
			{
			}
			
			return result;
			
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (pd != null)
			{
				pd.dismiss();
			}
			
			if (result.contentEquals("true"))
			{
				initializeViews();
			}
			else if (!isFinishing())
			{
				
				
					final MaterialDialog mMaterialDialog = new MaterialDialog(Hizmetlerimiz.this);
					mMaterialDialog
					.setTitle("BAĞLANTI HATASI !")
					.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
					.setPositiveButton("Yenile", new View.OnClickListener() {
						
						
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							// Shows the same progress dialog again and starts a new task instance,
							// because an AsyncTask can run only once.
							pd.show();
							new Connection().execute(new String[]{"IMAGE_IDS"});
						}
					})
					.setNegativeButton("Vazgeç", new View.OnClickListener() {
						
						
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							finish();
						}
					})
					.show();
			}
			
		}
		
	}


}
