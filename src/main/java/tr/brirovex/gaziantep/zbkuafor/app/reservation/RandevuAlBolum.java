/*
 * Lists the staff returned by get_branch_personal.php for one of two tabs and opens RandevuHizmet
 * for the person tapped, passing the date along. onCreate wires both tabs to set selection and run
 * Connection again, and starts the first load for tab 1. Connection checks MyApplication.online,
 * posts the selection and user id, splits the decoded part1 into KuaforItem rows, and keeps part2
 * for the tab labels. onPostExecute calls fillList, which labels and highlights the tabs and
 * installs a fresh lazy adapter. selection is written on the UI thread before each task starts;
 * results, part1 and part2 are written by the worker and read by fillList after it finishes.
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

import tr.brirovex.classes.KuaforItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class RandevuAlBolum extends Activity{
	
	private String baslik ;	
	private String date ;		
	
	JazzyListView list;
	private lazy adapter;
	
	
	private MyTextView tv_baslik;
	LinearLayout top_left;		
	
	
	private TransparentProgressDialog pd;	
	
	/**
	 * selection is sent as param1 by Connection and later read by fillList to decide which tab
	 * looks selected; values other than 1 are drawn as tab 2.
	 */
	int selection = 1;
	
	private MyTextView tv_radio1;
	private MyTextView tv_radio2;
	
	private LinearLayout radio1;
	private LinearLayout radio2;
	
	private View view1;
	private View view2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();   
		
		baslik = i.getStringExtra("baslik");
		date = i.getStringExtra("date");
				
		
		setContentView(R.layout.list_layout3);
								
		list=(JazzyListView) findViewById(R.id.list); 
		list.setTransitionEffect(4);
		list.setDividerHeight(1); 
						
		
		tv_radio1 = (MyTextView) findViewById(R.id.tv_radio1);
		tv_radio2 = (MyTextView) findViewById(R.id.tv_radio2);
				
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
								
		radio1 = (LinearLayout) findViewById(R.id.radio1);
		radio1.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{					
				// selection is set before the task starts so doInBackground posts the tapped tab
				// and fillList highlights it.
				selection = 1;				
				pd.show();
				new Connection().execute("");												
			}
		});  
		
		radio2 = (LinearLayout) findViewById(R.id.radio2);
		radio2.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v)
			{					
				selection = 2;					
				pd.show();
				new Connection().execute("");				
			}
		});  
		
				
		
		// Başlık yeri ve çıkış işlemleri...
		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});  

		
		// Bekleme diyaloğunu kuruyoruz...		
		pd = new TransparentProgressDialog(RandevuAlBolum.this, "Lütfen bekleyiniz...", true);		
		// The dialog shown here is dismissed by Connection.onPostExecute whatever the result.
		pd.show();
						
		// İlk bölümün personelini yüklüyoruz...
		selection = 1;
		new Connection().execute("IMAGE_IDS");
	} 	
	
	/**
	 * results is rebuilt on every Connection run; part1 holds staff records and part2 holds the
	 * two tab descriptions, both from the last row of the reply.
	 */
	ArrayList<KuaforItem> results;
	public String[] part1;
	public String[] part2;
	
	
	public void fillList()
	{
		// part2 needs at least two "[##]" entries, each with at least two "[#]" fields; for
		// "1[#]First[##]2[#]Second" the tabs read "First" and "Second".
		String[] infos1 = part2[0].split("\\[#\\]");
		String[] infos2 = part2[1].split("\\[#\\]");
		
			
		tv_radio1.setText(infos1[1]);
		tv_radio2.setText(infos2[1]);
		
		if (selection==1)
		{
			radio1.setSelected(true);
			radio2.setSelected(false);
			
			tv_radio1.setSelected(true);
			tv_radio2.setSelected(false);
			
			view1.setSelected(true);
			view2.setSelected(false);			
		}
		else
		{
			radio2.setSelected(true);
			radio1.setSelected(false);
			
			tv_radio2.setSelected(true);
			tv_radio1.setSelected(false);
			
			view2.setSelected(true);
			view1.setSelected(false);  
		}
		
		
		// A new adapter is built on each fill so the list shows the results list produced by the
		// latest Connection run.
		adapter = new lazy(results);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		
				
		
	} 
	
	
	/**
	 * Adapter over a KuaforItem list that inflates list_layout_item1 rows and keeps their child
	 * views in a ViewHolder stored as the row's tag.
	 */
	public class lazy extends BaseAdapter { 

        ArrayList<KuaforItem> data;
        private LayoutInflater inflater = null;
        
        public lazy(ArrayList<KuaforItem> listItem)
        {
        	data = listItem;        	
        	inflater = (LayoutInflater)LayoutInflater.from(RandevuAlBolum.this); 
        }
        
        @Override
        public int getCount() {  
            return data.size();    
        }
                
        @Override
        public KuaforItem getItem(int position) {
            return data.get(position); 
        }
        
        @Override
        public long getItemId(int position) { 
            return position; 
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;             
            ViewHolder holder;
             
            // Only newly created rows are inflated and searched for their child views; recycled
            // rows get the same views back from the tag.
            if (vi == null) 
            {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.list_layout_item1, null);
                            
                holder.img = (ImageView) vi.findViewById(R.id.img);
                holder.title = (MyTextView) vi.findViewById(R.id.title);
                holder.profession = (MyTextView) vi.findViewById(R.id.profession);
             
                vi.setTag(holder); 
            } 
            else 
            {
            	holder = (ViewHolder) vi.getTag();
            }
    
               
            holder.title.setText(data.get(position).getName());                                      
            holder.profession.setText(data.get(position).getDep());           
                                
            // Ion loads the item's photo into the row's image, showing profil_place while loading
            // and on failure; because rows are recycled, every bind reloads the image for the
            // current position.
            Ion.with(holder.img) 
			.placeholder(R.drawable.profil_place) 
			.error(R.drawable.profil_place) 
			.load(data.get(position).getPhoto());    
            
            // The click listener is replaced on every bind so the captured position always matches
            // the item the row shows now.
            vi.setOnClickListener(new View.OnClickListener() 
    		{
    			public void onClick(View v) 
    			{
    				// The next screen gets its title, the date from this activity's extras, and
    				// the tapped person's id and name.
    				Intent i = new Intent(RandevuAlBolum.this, RandevuHizmet.class);   				    				    				
    				i.putExtra("baslik","HİZMET SEÇİMİ");     
    				i.putExtra("date",date);    
    				i.putExtra("personel",data.get(position).getId());     
    				i.putExtra("personel_name",data.get(position).getName()); 
    				startActivity(i);	        				
    			}
    	    }); 
    
            return vi;
        }
     
        public class ViewHolder {          
            ImageView img;            
            MyTextView title;
            MyTextView profession;
        }
	}
	
	
	
	
	 
	


	
	private class Connection extends AsyncTask<String, Void, String>{	          	           

	    @Override
	    protected String doInBackground(String... params) {            	
	        String result = "false";            
	        try {                	                	
	        	String link;            	
	        	
	        	link = MyApplication.online;	        		        		        		        		

	            URL url = new URL(link);  	                
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
	            
	            conn.setReadTimeout(10000 /*milliseconds*/);
	            conn.setConnectTimeout(15000 /* milliseconds */);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);  
	            conn.connect();  

	            InputStream is = conn.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	            
	            String inputLine;
	            String webPage = "";
	            while ((inputLine = reader.readLine()) != null)
	            {
	            	inputLine +=	"";
	            	webPage+=inputLine;
	            }
	            reader.close(); conn.disconnect();
	                    
	            // The exact body "ONLINE" is required; anything else gives "hata" and no staff
	            // request is sent.
	            if (webPage.contentEquals("ONLINE")) 
	            { 
	            	XMLParser parser = new XMLParser();
	            		// İlk önce verilerimizi çekiyoruz...
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();		                    		                		
	            		// selection+"" turns the int into its decimal text, for example 1 becomes
	            		// "1", before encoding.
	            		nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(selection+"")));  	            		
	            		nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(StartMain.main_user.id)));  	            		
	            		nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode("A")));                    		                		
                		      		               
	            		String data = MyApplication.post1(nameValuePairs,MyApplication.path+"/get_branch_personal.php");

	            		  
	            		// results is emptied before the reply is checked, but fillList only runs
	            		// for "true", so a failed run leaves the current adapter in place.
	            		results = new ArrayList<KuaforItem>(); 
	            		
		           		if ((data==null) || (data.contentEquals("fail")))
		        		{
		        			// "bos" is not matched specially; like "hata" and "false", it reaches
		        			// the connection error dialog in onPostExecute.
		        			result =  "bos";
		        		}
		        		else
		        		{ 
		        			String xmlVerileri = data.substring(data.indexOf(">")+1);      
		        			          		
		        			Document doc = parser.getDomElement(xmlVerileri); 
		        			NodeList nl = doc.getElementsByTagName("row");
		        			          		        			  
		        			if (nl!=null && nl.getLength() > 0)
		        			{
		        				for (int i = 0; i < nl.getLength(); i++) 
		        				{  
		        					Element e = (Element)nl.item(i);   
		        										        											          					
		        					// "[##]" separates records and "[#]" separates fields; with
		        					// several rows, each iteration overwrites part1 and part2, so
		        					// the last row wins.
		        					part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
		        					part2 = StartMain.base64Decode(parser.getValue(e, "part2")).split("\\[##\\]");
		        				}     		     
		        				
		        				// An empty part1 splits into a single "" entry, meaning no staff,
		        				// so the list ends up empty while the result is still "true".
		        				if (!part1[0].contentEquals(""))
		    	            	{
		    	            		for (int i=0;i<part1.length;i++)
		    	                	{	  
		    	                		String part[] = part1[i].split("\\[#\\]");
		    	                		
		    	                		// Up to four fields go to KuaforItem in order, and missing
		    	                		// ones become empty strings, so "a[#]b" yields "a", "b",
		    	                		// "", "".
		    	                		KuaforItem item = new KuaforItem(part.length>0 ? part[0] : "",  // 0.index
		    	                								      part.length>1 ? part[1] : "",  // 1.index
		    	                								        part.length>2 ? part[2] : "",  // 2.index
		    	                								      part.length>3 ? part[3] : ""); // 3.index
		    	                		
		    	                		results.add(item); 	               			 
		    	                	}   		    	            		
		    	            	}  		    	            		
		        				
		        				result = "true";	
		        			}    
		        			else
		        			{
		        				result = "hata";
		        			}   	                			
		        		}  
	            }
	            else 
	            {
	            	result = "hata";
	            }             
	        }    
	        catch (Exception e) 
	        {             	
	        	// Network, parsing and indexing failures all end here as "false", which shows the
	        	// same connection error dialog.
	        	result = "false";                 
	        }  
	        
	        return result;                            
	    }
        
	    
	    @Override
	    protected void onPostExecute(final String result)
	    {        		        	
        	// The progress dialog is closed before the list is filled or an error dialog is shown.
        	if (pd!=null) {pd.dismiss();}		        	
	        if (result.contentEquals("true")) 
	        {         				            		
	        	fillList();		        	
	        }	    	
	    	else if (!isFinishing())
	    	{
	    		final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuAlBolum.this);                    
				mMaterialDialog.setTitle("BAĞLANTI HATASI !")
				.setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
				.setPositiveButton(
						"Yenile",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								pd.show();
								// A retry reloads using the current value of selection, so it
								// repeats whichever tab was last requested.
								new Connection().execute("IMAGE_IDS");
							}
						})
				.setNegativeButton(
						"Vazgeç",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();                                            
								// Unlike the retry button, Vazgeç also closes this screen, since
								// without a successful load there is no list to choose from.
								finish();
							}
						}).show();  	    		 	    		
	    	}   		
		}  		
	}
}
