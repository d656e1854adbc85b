/*
 * Shows a summary of a reservation built from intent extras and, when the send view is tapped,
 * posts it together with the typed message from a background task. onCreate copies the extras into
 * fields and fills the summary views. ConnectionSend first fetches MyApplication.online and
 * continues only when the body equals "ONLINE". It then posts nine encoded parameters and reads
 * part1 and part2 from the reply's row elements. onPostExecute dismisses the progress dialog and
 * shows either a success dialog that leads back to Main or an error dialog offering a retry, while
 * the task reads the activity's fields from its worker thread.
 */
package tr.brirovex.gaziantep.zbkuafor.app.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class RandevuAl extends Activity {

	private String baslik ;
	private String date ;
	private String time ;
	private String personel ;
	private String personel_name;
	private String select_names;
	private String select_services;
	
	
	
	
	MyTextView tv_baslik;
	LinearLayout top_left;		
	
	
	private TransparentProgressDialog pd;	
	
	
	private String message ;
	private ActionEditText et_message;
	
	
	private MyTextView tv_place;
	private MyTextView tv_servis;
	private MyTextView tv_date;
	private MyTextView tv_hour;
	private MyTextView tv_send;
		
	
	public String sendPart1;
	public String sendPart2;
	
	
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);

		setContentView(R.layout.randevu_al);
		
		// Every extra is read once here and kept in fields, because ConnectionSend reads date,
		// personel, personel_name, select_services, select_names and time from them when building
		// the request.
		baslik = getIntent().getStringExtra("baslik");
		date = getIntent().getStringExtra("date");
		personel = getIntent().getStringExtra("personel");
		personel_name = getIntent().getStringExtra("personel_name");
		select_names = getIntent().getStringExtra("select_names");
		select_services = getIntent().getStringExtra("select_services");
		time = getIntent().getStringExtra("time");
						
		// Diğer işlem ve layoutlara erişimlerim...
		top_left = (LinearLayout) findViewById(R.id.top_left); 
		et_message = (ActionEditText) findViewById(R.id.et_message);
		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		
		// Başlık yeri ve çıkış işlemleri...
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});  
		
		
		
		// Mesaj gönderme işlemleri...
		tv_send = (MyTextView) findViewById(R.id.tv_send);
		// pd is assigned further down in onCreate, but this listener only runs on a tap after
		// onCreate has returned, so pd is set by then.
		tv_send.setOnClickListener(new View.OnClickListener()  
		{
			public void onClick(View v)
			{				
				// The message is captured on the UI thread at tap time; the task posts this field
				// rather than reading the edit text itself.
				message = et_message.getText().toString();
				pd.show();
				new ConnectionSend().execute("IMAGE_IDS");
			}
		});
		
				
		
		
		// Bekleme diyaloğunu kuruyoruz...		
		pd = new TransparentProgressDialog(RandevuAl.this, "Lütfen bekleyiniz...", true);				
						
		
		
		tv_place = (MyTextView) findViewById(R.id.tv_place);
		tv_place.setText("Kuaför : " + personel_name);
		
		
		tv_servis = (MyTextView) findViewById(R.id.tv_servis);
		tv_servis.setText("İşlemler : "+select_names);
		
		tv_date = (MyTextView) findViewById(R.id.tv_date);
		// The date extra is parsed as year-month-day and shown day first, so the same digits are
		// only reordered, for example pattern yyyy-MM-dd becomes dd-MM-yyyy.
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date formated_date = null;
		try {
			formated_date = inputFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String outputDateStr = outputFormat.format(formated_date);
		tv_date.setText("Tarih : "+outputDateStr);
		
		tv_hour = (MyTextView) findViewById(R.id.tv_hour);
		tv_hour.setText("Saat : "+time);		
		
	}
	
	
	
		
	
	/**
	 * Sends the reservation. The result codes are: "true" for success, "error" when the server
	 * answered FAIL (its text is in sendPart2), "hata" for other server or status failures, and
	 * "false" for a non-ONLINE status or any exception. onPostExecute shows "false" as "hata".
	 */
	private class ConnectionSend extends AsyncTask<String, Void, String> {           

        @Override
        protected String doInBackground(String... args) {            	
            String result = "false";            
            try {                	                	
            	String link;            	            	            	
                link = MyApplication.online;

                URL url1 = new URL(link);                
                HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();                	            
                // A read stalling for 10 s or a connect taking over 15 s throws, and the catch
                // below turns that into "false".
                conn1.setReadTimeout(10000 /*milliseconds*/);
                conn1.setConnectTimeout(15000 /* milliseconds */);
                conn1.setRequestMethod("GET");
                conn1.setDoInput(true);  
                conn1.connect();  
                
                InputStream is = conn1.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                
                String inputLine;
                // Lines are joined without separators, so a body of "ONLINE" followed by a newline
                // still matches the exact check below.
                String webPage = "";
                while ((inputLine = reader.readLine()) != null)
                {
                	inputLine +=	"";
                	webPage+=inputLine;
                }
                reader.close(); conn1.disconnect();
                        
                if (webPage.contentEquals("ONLINE")) 
                { 
                	XMLParser parser = new XMLParser();
                	// A second online check through XMLParser.isOnline; when it fails the request
                	// is not posted and the result is "hata".
                	if (XMLParser.isOnline())
                	{                		
                		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                		// The server receives, in order, the user id, date, personel,
                		// personel_name, select_services, select_names, time, message and the
                		// fixed "A", each passed through StartMain.base64Encode.
                		nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(StartMain.main_user.id)));                		                		
                		nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(date))); 
                		nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(personel)));                		                		
                		nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(personel_name)));
                		nameValuePairs.add(new BasicNameValuePair("param5",StartMain.base64Encode(select_services))); 
                		nameValuePairs.add(new BasicNameValuePair("param6",StartMain.base64Encode(select_names)));
                		nameValuePairs.add(new BasicNameValuePair("param7",StartMain.base64Encode(time)));
                		nameValuePairs.add(new BasicNameValuePair("param8",StartMain.base64Encode(message))); 
                		nameValuePairs.add(new BasicNameValuePair("param9",StartMain.base64Encode("A"))); 
                		            		            		
                		// post1 returning null or the literal "fail" is treated as a server
                		// failure before any parsing is tried.
                		data = MyApplication.post1(nameValuePairs,MyApplication.path+"/send_reservation_request.php");                		                		  	                		
                		
                		if ((data==null) || (data.contentEquals("fail")))
                		{
                			result = "hata";
                		}
                		else 
                		{
                			// Everything up to and including the first '>' is dropped, such as a
                			// leading XML declaration; with no '>' at all, indexOf gives -1 and
                			// the +1 keeps the whole string.
                			xmlVerileri = data.substring(data.indexOf(">")+1);  
                			Document doc = parser.getDomElement(xmlVerileri); 
                			NodeList nl = doc.getElementsByTagName("row");
                			                			
                			        		            
                			// When several rows come back, the last row's part1 and part2 win; with none, "hata".
                			sendPart1 = "";
                			for (int i = 0; i < nl.getLength(); i++) 
                			{                						
                				Element e = (Element)nl.item(i);   
                				
                				sendPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                				sendPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));                				    
                			}
                			         			
                			// The match is exact and case sensitive, so a part1 of "ok" or "OK "
                			// falls through to "hata".
                			if (sendPart1.contentEquals("OK"))
                			{
                				result = "true";
                			}
                			else if (sendPart1.contentEquals("FAIL"))
                			{
                				result = "error";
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
                else 
                {
                	result = "false";
                }                  
            } 
            // Eğer bağlanılamıyor yada parse sırasında hata meydana gelirse...
            catch (Exception e) {                	
            	result = "false";                         
            }
            
            return result;                            
        }

        
        /**
         * These belong to each task instance, and every retry creates a new ConnectionSend, so a
         * retry starts with data reset to "".
         */
        public String xmlVerileri;
        String data ="";
        
        
        
        @Override
        protected void onPostExecute(final String result) 
        {        	    
        	// The progress dialog is closed before any result dialog so the two are never shown
        	// together.
        	if (pd!=null) {pd.dismiss();}   
        	
        	
        	if (result.contentEquals("true")) 
            {         	

        		final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuAl.this);                    
    			// On success the server's own part2 text is the dialog message.
    			mMaterialDialog.setTitle("İŞLEM BAŞARILI !")
    			.setMessage(sendPart2)
    			.setPositiveButton(
    					"TAMAM",
    					new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    							// The activity is finished first; the Main intent with CLEAR_TOP
    							// then removes any activities stacked above an existing Main in
    							// the task instead of adding a second copy on top.
    							finish();    
    							
    							// İyi ihtimalle anacak sayfasından OK onayı alırsan buraya git...
        		    			Intent intent = new Intent(RandevuAl.this, Main.class);                		
        		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        		    			startActivity(intent);
    						}
    					}).show();  
            }        	
            else if (result.contentEquals("error") && !isFinishing())
            {
            	// A FAIL answer shows the server's part2 text, unlike the generic message used for
            	// "hata" and "false".
            	final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuAl.this);                    
    			mMaterialDialog.setTitle("Hata Oluştu !")
    			.setMessage(sendPart2)
    			.setPositiveButton(
    					"Yenile",
    					new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    							// A retry re-sends the same fields, including the message captured
    							// at the first tap, so edits made to the text box afterwards are
    							// not sent until send is tapped again.
    							pd.show();
    							new ConnectionSend().execute("");
    						}
    					})
    			.setNegativeButton(
    					"Vazgeç",
    					new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							// Vazgeç closes only the dialog, leaving this screen open so the
    							// user can edit the message and send again.
    							mMaterialDialog.dismiss();                                            
    						}
    					}).show();  
            }
            else if ((result.contentEquals("hata") || result.contentEquals("false")) && !isFinishing())
            {
            	final MaterialDialog mMaterialDialog = new MaterialDialog(RandevuAl.this);                    
    			mMaterialDialog.setTitle("Hata Oluştu !")
    			.setMessage("Lütfen tekrar deneyiniz...")
    			.setPositiveButton(
    					"Yenile",
    					new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    							pd.show();
    							// Same retry path as the FAIL case, with the progress dialog shown
    							// before the new task starts.
    							new ConnectionSend().execute("");
    						}
    					})
    			.setNegativeButton(
    					"Vazgeç",
    					new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();                                            
    						}
    					}).show();  
            }
            
        } 
	}
  }
