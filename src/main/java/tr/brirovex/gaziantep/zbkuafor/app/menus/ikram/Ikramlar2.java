/*
 * Fetches a list of IkramItem entries from the server, shows them in a ListView with one row
 * marked as selected, and posts the selected entry back to the server. onCreate can take the user
 * id from the "message" extra, shows the progress dialog and starts Connection. Connection checks
 * a connectivity endpoint, posts the user id through post(), and parses the XML rows into liste;
 * its onPostExecute then wires the views through component() and attaches a lazy adapter. Tapping
 * a row updates positionItem and selected_treat, and the adapter shows img2 only on that row.
 * Tapping top_right runs Connection2, which sends the user id and the selected item id through
 * postIkram() and shows the server's message. Both tasks report back with the strings "true",
 * "fail" or "hata", and "false", and always dismiss pd.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus.ikram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.IkramItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class Ikramlar2 extends Activity {

private MyTextView tv_baslik;
ListView list;
/**
 * Assigned only after Connection succeeds; the row click listener set up in component() reads it,
 * so the listener must not be registered before then.
 */
public lazy adapter;
public ArrayList<IkramItem> liste;
private TransparentProgressDialog pd;
private LinearLayout top_left,top_right;
public LinearLayout refresh;
/**
 * Set to the item at positionItem when the list loads and again on every row tap; postIkram()
 * reads its id.
 */
private IkramItem selected_treat;
/**
 * Defaults to 0, so the first row counts as selected until the user taps another one.
 */
int positionItem;
private String mes;
protected String UPDATE_BOOL,respPart3;
Boolean isInternetPresent = false;
ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
/**
 * Relative paths that post() and postIkram() append to MyApplication.path.
 */
String URL = "/get_treatments.php",URL_TREAT = "/send_treatment.php";
/**
 * Written on the background thread and read in onPostExecute; they hold the decoded part2 text
 * shown in the dialogs.
 */
String msgCon="",msgCon2="";

/**
 * Decodes Base64 with DEFAULT flags into UTF-8 text. The method returns "fail" only if UTF-8 is
 * unsupported; malformed input makes Base64.decode throw IllegalArgumentException, which is not
 * caught here.
 */
public static String base64Decode(String enval) {
    byte[] data = Base64.decode(enval, Base64.DEFAULT);
    String text = "";
    try {
		text = new String(data, "UTF-8");
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		text = "fail";
	}
    return text;
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// Created before any task runs, because both tasks dismiss it in onPostExecute.
	pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);	
	
	mes = getIntent().getStringExtra("message");
	
	// The extra is split on the literal "[#]" and its second field is taken as the Base64 user id.
	// For example, "x[#]NDI=" stores "42" in the static StartMain.user_id, which post() and
	// postIkram() later encode and send.
	if(mes!=null){
		String[] infos = mes.split("\\[#\\]");
		StartMain.user_id = base64Decode(infos[1]);
	}
	
    // The layout must be set before any findViewById call, including the ones made later in
    // component().
    setContentView(R.layout.ikram);
    
    tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
    tv_baslik.setText("İKRAMLARIMIZ");
    
    // Shown here and dismissed by Connection.onPostExecute whatever the result.
    pd.show();    
    new Connection().execute("");       
}

/**
 * Runs only after a successful load, so the list, the back button and the send button become
 * active together.
 */
private void component(){
	list = (ListView) findViewById(R.id.list);
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		  @Override
		  public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
			  positionItem = position;

			  // notifyDataSetChanged makes getView run again, so img2 moves to the newly tapped
			  // row.
			  selected_treat = adapter.getItem(positionItem);
			  adapter.notifyDataSetChanged();
			  
		  }

	});
	
    top_left = (LinearLayout)findViewById(R.id.top_left);
    top_left.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
	        Intent intent = new Intent(Ikramlar2.this, StartMain.class);
	        // CLEAR_TOP brings back a StartMain already in the task and closes the activities
	        // above it instead of stacking a new copy.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	        startActivity(intent);
	        finish();
		}
    });
    
    top_right = (LinearLayout)findViewById(R.id.top_right);
    top_right.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
            // Sends whichever item selected_treat holds; on a fresh load that is the item at
            // position 0.
            pd.show();
            new Connection2().execute("");
		}
    });
}

//POST İŞLEMİ BAŞLADI
public String post() {

	// Sends param1 = Base64 of the user id as a UTF-8 form body and returns the response body. On
	// ClientProtocolException or IOException it returns "false", which Connection treats as
	// failure.
	HttpClient httpclient = new DefaultHttpClient();

	HttpPost httppost = new HttpPost(MyApplication.path + URL);
	String respFail = "false";
	try {
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.user_id)));
	
    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
	HttpResponse response = httpclient.execute(httppost);

	String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

	return responseBody;

	} catch (ClientProtocolException e) {
	e.printStackTrace();
	return respFail;
	} catch (IOException e) {
	e.printStackTrace();
	return respFail;
	}
}

//POST İŞLEMİ BAŞLADI
public String postIkram() {

	// Same request pattern as post(), but sends param2 = user id and param1 = the selected item's
	// id, both Base64 encoded.
	HttpClient httpclient = new DefaultHttpClient();

	HttpPost httppost = new HttpPost(MyApplication.path + URL_TREAT);
	String respFail = "false";
	try {
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.user_id)));
	// Needs selected_treat to be non-null; it is set when the list loads.
	nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(selected_treat.getId())));
	
    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
	HttpResponse response = httpclient.execute(httppost);

	String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

	return responseBody;

	} catch (ClientProtocolException e) {
	e.printStackTrace();
	return respFail;
	} catch (IOException e) {
	e.printStackTrace();
	return respFail;
	}
}

//SERVERE BAĞLANIP İKRAMLARI DOĞURAN BAĞLANTI METODU
private class Connection extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... args) {
		
    	try{
	        // Connectivity probe; the request goes to the app server only if the whole body is
	        // exactly "ONLINE".
	        String link="http://connection-check.example/check_con.php";
	        URL url = new URL(link);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000); // milliseconds
	        conn.setConnectTimeout(15000); // milliseconds
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true); // if you are getting some data
	        conn.connect();
	        
	        InputStream is = conn.getInputStream();
	        BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	        String chkLine="",line = "";
	        // readLine drops line breaks, so a body of "ONLINE\n" still matches after the lines
	        // are joined.
	        while ((chkLine = br.readLine()) != null) {
	        	line += chkLine;
	        }
	        br.close(); conn.disconnect();
	        if(line.contentEquals("ONLINE")){
	        	XMLParser parser = new XMLParser();
	            String respPart1 = null,respPart2 = null;
	            //ARRAYLİST PARAMETER
		        liste = new ArrayList<IkramItem>();
		        NodeList nl = null;
	            String xml = post(); // getting XML

			    if(xml!=null && !xml.contentEquals("false")){
		            // Drops everything up to and including the first '>', for example "<?xml
		            // version=\"1.0\"?><rows>..." becomes "<rows>...". If there is no '>', indexOf
		            // gives -1, so the whole string is kept.
		            String responseBody = xml.substring(xml.indexOf(">") + 1);
		            
		            Document doc = parser.getDomElement(responseBody); // getting DOM element
		            
		            if(doc!=null)
		            	nl = doc.getElementsByTagName("row");
		            
		            // Each row overwrites respPart1 and respPart2, so only the last row's values
		            // reach the code below.
		            for (int i = 0; i < nl.getLength(); i++) {
		            	Element e = (Element) nl.item(i);
		            	respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
		            	respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
		            }
		        	
		            // part1 holds records separated by "[##]", and each record has fields
		            // separated by "[#]" in the order id, name, image, price. For example,
		            // "7[#]Tea[#]u[#]5[##]8[#]Coffee[#]v[#]6" gives two items. A record with fewer
		            // than four fields throws, which is caught below and returned as "false".
		            String[] respPart1_2 = respPart1.split("\\[##\\]");
		            
		            // A first record of "NOTREATMENT" means there is nothing to list; part2
		            // becomes the dialog text and the result is "fail".
		            if(!respPart1_2[0].contentEquals("NOTREATMENT")){
			            for(int i=0;i<respPart1_2.length;i++){

			            	String[] infos = respPart1_2[i].split("\\[#\\]");
		            		IkramItem temp = new IkramItem();
		            		temp.setId(infos[0]);
		            		temp.setName(infos[1]);
		            		temp.setImage(infos[2]);
		            		temp.setPrice(infos[3]);
		            		liste.add(temp);	
		            	}
			            
			            return "true";
		            }else{
		            	msgCon = respPart2;
		            	return "fail";
		            }
			    	
	            }else{
	            	return "false";
	            }
	            
	        }else{
	        	return "false";
	        }   	
        }catch(Exception e){
        	return "false";
        }

	}
	
	@Override  
	protected void onPostExecute(String result) {  
		pd.dismiss();
		if(result.contentEquals("true")){
			// component() runs before the adapter is built, so list is assigned by the time
			// setAdapter is called.
			component();
		    adapter = new lazy(Ikramlar2.this, liste);
		    // Preselects the item at positionItem (0 on first load), so top_right can send without
		    // a tap.
		    selected_treat = adapter.getItem(positionItem);
		    list.setAdapter(adapter); 
	        adapter.notifyDataSetChanged();
		}else if(result.contentEquals("fail") && !isFinishing()){
	        final MaterialDialog mMaterialDialog = new MaterialDialog(Ikramlar2.this);
	        mMaterialDialog.setTitle("İkram Modülü !")
	        .setMessage(msgCon)
	        .setPositiveButton("Kapat", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				    Intent intent = new Intent(Ikramlar2.this, StartMain.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				    startActivity(intent);
				    finish();
				}
			}).show();
		}else if(!isFinishing()){
	        final MaterialDialog mMaterialDialog = new MaterialDialog(Ikramlar2.this);
	        mMaterialDialog.setTitle("Hata Oluştu !")
	        .setMessage("Lütfen tekrar deneyiniz...")
	        .setPositiveButton("Yenile", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
					pd.show();
					// Starts a new Connection; doInBackground ignores its argument.
					new Connection().execute("IMAGE_IDS");
				}
			})
	        .setNegativeButton("Vazgeç", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				    Intent intent = new Intent(Ikramlar2.this, StartMain.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				    startActivity(intent);
				    finish();
				}
			}).show();
		}
	}

}

//İKRAM ALMAK İÇİN BAŞLATILAN BAĞLANTI METODU
private class Connection2 extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... args) {
		
    	try{
	        String link="http://connection-check.example/check_con.php";
	        URL url = new URL(link);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000); // milliseconds
	        conn.setConnectTimeout(15000); // milliseconds
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true); // if you are getting some data
	        conn.connect();
	        
	        InputStream is = conn.getInputStream();
	        BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	        String chkLine="",line = "";
	        while ((chkLine = br.readLine()) != null) {
	        	line += chkLine;
	        }
	        br.close(); conn.disconnect();
	        if(line.contentEquals("ONLINE")){
	        	XMLParser parser = new XMLParser();
	            String respPart1 = null,respPart2 = null;
		        NodeList nl = null;
	            // The connectivity check and XML handling match Connection; only the request and
	            // the meaning of part1 differ.
	            String xml = postIkram(); // getting XML

			    if(xml!=null && !xml.contentEquals("false")){
		            String responseBody = xml.substring(xml.indexOf(">") + 1);
		            Document doc = parser.getDomElement(responseBody); // getting DOM element
		            
		            if(doc!=null)
		            	nl = doc.getElementsByTagName("row");
		            
		            for (int i = 0; i < nl.getLength(); i++) {
		            	Element e = (Element) nl.item(i);
		            	respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
		            	respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
		            }
		        	
		            // A part1 of "OK" gives "true" and anything else gives "hata". Both outcomes
		            // show part2 as the message.
		            if(respPart1.contentEquals("OK")){

		            	msgCon2 = respPart2;
			            return "true";
		            }else{
		            	msgCon2 = respPart2;
		            	return "hata";
		            }
			    	
	            }else{
	            	return "false";
	            }
	            
	        }else{
	        	return "false";
	        }   	
        }catch(Exception e){
        	return "false";
        }

	}
	
	@Override  
	protected void onPostExecute(String result) {
		pd.dismiss();
		if(result.contentEquals("true")){

	        final MaterialDialog mMaterialDialog = new MaterialDialog(Ikramlar2.this);
	        mMaterialDialog.setTitle("İkram Modülü !")
	        .setMessage(msgCon2)
	        .setPositiveButton("Kapat", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
					// finish() comes before startActivity here, but both run in the same click, so
					// StartMain is still started.
					finish();
				    Intent intent = new Intent(Ikramlar2.this, StartMain.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				    startActivity(intent);
				}
			}).show();
		}else if(result.contentEquals("hata") && !isFinishing()){

	        final MaterialDialog mMaterialDialog = new MaterialDialog(Ikramlar2.this);
	        mMaterialDialog.setTitle("İkram Modülü !")
	        .setMessage(msgCon2)
	        .setPositiveButton("Kapat", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				    Intent intent = new Intent(Ikramlar2.this, StartMain.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				    startActivity(intent);
				    finish();
				}
			}).show();

		}else if(!isFinishing()){

	        final MaterialDialog mMaterialDialog = new MaterialDialog(Ikramlar2.this);
	        mMaterialDialog.setTitle("Hata Oluştu !")
	        .setMessage("Lütfen tekrar deneyiniz...")
	        .setPositiveButton("Yenile", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
					pd.show();
					// Retries the send with the same selected_treat.
					new Connection2().execute("IMAGE_IDS");
				}
			})
	        .setNegativeButton("Vazgeç", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMaterialDialog.dismiss();
				    Intent intent = new Intent(Ikramlar2.this, StartMain.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				    startActivity(intent);
				    finish();
				}
			}).show();
		
		}

	}
	

}

//VIEW ADAPTER
public class lazy extends BaseAdapter{

    /**
     * The adapter keeps a reference to the list it is given (liste) rather than a copy.
     */
    private Activity activity;
    Context mContext;
    private ArrayList<IkramItem> list;
    private LayoutInflater inflater=null;
    
    /**
     * The inflater is built once from the context and reused for every row.
     */
    public lazy(Context context, ArrayList<IkramItem> list){
    	mContext = context;
    	this.list = list; 
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return list.size();
    }

    public IkramItem getItem(int position) {
        return list.get(position);
    }

    /**
     * Row ids are just the positions.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Reuses convertView and its ViewHolder tag, so findViewById runs only when a row is first
     * inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ikram_row, null);
            holder.tv_name = (MyTextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (MyTextView) convertView.findViewById(R.id.tv_price);
            holder.img2 = (ImageView)convertView.findViewById(R.id.img2);      
            holder.img = (ImageView)convertView.findViewById(R.id.img);	
            convertView.setTag(holder);	
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.tv_name.setText(list.get(position).getName());  
        holder.tv_price.setText(list.get(position).getPrice());
        // Ion loads the image URL into img asynchronously and uses the launcher icon as both
        // placeholder and error image.
        Ion.with(holder.img)
        .placeholder(R.drawable.ic_launcher)
        .error(R.drawable.ic_launcher)
        .load(list.get(position).getImage());
        // Reads positionItem from the enclosing activity; only that row shows img2, and recycled
        // rows are reset to GONE.
        if(position == positionItem)
    		holder.img2.setVisibility(View.VISIBLE);
    	else
    		holder.img2.setVisibility(View.GONE);

        return convertView;
    }
    
    /**
     * Caches each row's child views so they are not looked up again on every bind.
     */
    public class ViewHolder {
    	ImageView img,img2,tik;
    	MyTextView tv_name,tv_price;
    }
    
}
}
