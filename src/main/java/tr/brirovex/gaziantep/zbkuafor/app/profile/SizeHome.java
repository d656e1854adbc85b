/*
 * Builds the profile menu. component_event fills a header row with the current user's name, city
 * and photo, attaches the lazy adapter over the parallel titles/icons arrays, and routes taps by
 * list position. A tap opens a screen inside ParentProfil.group (through its LocalActivityManager
 * and replaceView), starts a separate activity, opens system settings or mail, or shows a logout
 * dialog. Connection3 checks server availability, then post3 fetches the privacy-policy text, and
 * on success sozlesmeDialog shows it. post2 posts the same user parameter to the about-us
 * endpoint. Every path reads StartMain.main_user, so a signed-in user must exist before onCreate.
 */
package tr.brirovex.gaziantep.zbkuafor.app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;
import tr.brirovex.gaziantep.zbkuafor.app.promotion.PromosyonHome;
import tr.brirovex.gaziantep.zbkuafor.app.reservation.Randevularim;

/**
 * Profile menu screen shown inside ParentProfil.group. It has a user header row above the nine
 * entries from titles/icons.
 */
public class SizeHome extends Activity {
	
	/**
	 * Progress overlay created in onCreate; Connection3.onPostExecute dismisses it when the fetch
	 * ends, whatever the result.
	 */
	private TransparentProgressDialog pd;
	private Dialog sozlesmeDialog;
	private Dialog welcomeDialog;
	/**
	 * Read at list position minus one because of the header row, so titles[0] is position 1 and
	 * titles[8] ("Çıkış Yap") is position 9. icons must keep the same length and order, since the
	 * adapter indexes both arrays with the same number.
	 */
	String[] titles = { "Profil Ayarlarım","QR Kodum","Bildirimlerim","Randevularım","Yardım","Öneri Gönderİ","Uygulama Ayarları","Puanlarım","Çıkış Yap" };
	int[] icons = { R.drawable.profil_ayarlarim, R.drawable.qrcode,R.drawable.bildirimlerim,R.drawable.tasima ,R.drawable.bilgi,R.drawable.onerivesikayetler,R.drawable.setting1,R.drawable.puanlarim,R.drawable.cikisyap};
	
	private JazzyListView list,list_hakkimizda;
	private lazy adapter;
	LinearLayout top_left,top_right;
	/**
	 * Each path is appended to MyApplication.path to form the POST URLs used by post3 and post2.
	 */
	String URL_SOZLESME="/get_privacy_policy.php";
	String URL_HAKKIMIZDA="/get_about_us.php";
	public String respPart1,respPart2,respPart3,respPart4;
	public String[] hakkimizdaPart1;
	/**
	 * Filled by Connection3 from the Base64-decoded "part1" and "part2" values of the reply rows.
	 * part1 becomes the dialog title and part2 the HTML body.
	 */
	public String sozlesmePart1,sozlesmePart2; 
	
	protected void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_information);
		 pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		component_event();
		
	}
	
	private void component_event() {
		
		// Always closes this activity directly; it does not check call_type the way
		// QrKodumCustomer does.
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		list =(JazzyListView)findViewById(R.id.list);
		list.setTransitionEffect(4);
		AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View container, int position,
			        long id) {
				// Position 0 is the profile header row; list entries start at 1
				if(position==1 ||position==0){
					 Intent h = new Intent(SizeHome.this, Profilupdate.class);
					 // Each embedded screen starts under the same id "Screen1b" with
					 // FLAG_ACTIVITY_CLEAR_TOP, so it takes the single slot in the group's
					 // LocalActivityManager. Its decor view then replaces the current content
					 // through replaceView.
					 View v=ParentProfil.group.getLocalActivityManager()
						        .startActivity("Screen1b", h.addFlags(
						            Intent.FLAG_ACTIVITY_CLEAR_TOP))
						        .getDecorView();
					ParentProfil.group.replaceView(v);
					
				}
				else if(position==2){
					 Intent h = new Intent(SizeHome.this, QrKodumCustomer.class);
					 // "1" tells QrKodumCustomer it is embedded, so its back handling returns
					 // through ParentProfil.group instead of finishing.
					 h.putExtra("call_type", "1");
					 View v=ParentProfil.group.getLocalActivityManager()
						        .startActivity("Screen1b", h.addFlags(
						            Intent.FLAG_ACTIVITY_CLEAR_TOP))
						        .getDecorView();
					ParentProfil.group.replaceView(v);
					
				}
				
				else if(position==3){
					Intent h = new Intent(SizeHome.this, BildirimlerProfil.class);
					h.putExtra("call_type", "1");
					View v=ParentProfil.group.getLocalActivityManager()
						        .startActivity("Screen1b", h.addFlags(
						            Intent.FLAG_ACTIVITY_CLEAR_TOP))
						        .getDecorView();
					ParentProfil.group.replaceView(v);
				}else if(position==4){
					// Randevularim here, and Yardim below, start as ordinary activities from the
					// parent, outside the group's replaced-view stack.
					Intent i = new Intent(getParent(),Randevularim.class);
					i.putExtra("baslik",
			        		"RANDEVULARIM");
			        startActivity(i);
				}
				else if(position==6){
					 // ACTION_SENDTO with a bare "mailto:" URI limits handlers to mail apps. The
					 // recipient comes from Main.respart9, and the subject is the app name
					 // followed directly by "Mobil", with no space between them.
					 final Intent intent = new Intent(Intent.ACTION_SENDTO);
			         intent.setData(Uri.parse("mailto:"));
			         intent.putExtra(Intent.EXTRA_EMAIL, new String[] { Main.respart9 });
			         intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+"Mobil");
			         startActivity(intent);
				}else if(position==7){
					try {
				        // Opens this app's own details page in system settings. If no activity
				        // handles that action, the catch falls back to the general application
				        // list.
				        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				        intent.setData(Uri.parse("package:" + MyApplication.package_name));
				        startActivity(intent);
				    } catch (ActivityNotFoundException e) {
				        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				        startActivity(intent);
				    }
					
				}else if(position==5){
					Intent intent = new Intent(getParent(), Yardim.class);
					startActivity(intent);
				}else if(position==8){
					// The "Puanlarım" entry opens PromosyonHome inside the group.
					Intent h = new Intent(SizeHome.this, PromosyonHome.class);
					h.putExtra("call_type", "1");
					View v=ParentProfil.group.getLocalActivityManager()
						        .startActivity("Screen1b", h.addFlags(
						            Intent.FLAG_ACTIVITY_CLEAR_TOP))
						        .getDecorView();
					ParentProfil.group.replaceView(v);
				}else if(position==9){
					// Logout happens only on the positive button: it clears the in-memory user,
					// writes a null "USER" entry through StartMain.e and commits it, then calls
					// ParentProfil.group.user_exit. "Vazgeç" only closes the dialog.
					final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
			 		  mMaterialDialog.setTitle("Çıkış Yap !")
			 		  .setMessage("Emin misiniz? ")
			 		  .setPositiveButton("Çıkış", new View.OnClickListener() {
			 		    @Override
			 		    public void onClick(View v) {
			 		    	mMaterialDialog.dismiss();
			 		    	StartMain.main_user=null;//user bilgilerini sıfırladık
			 		    	StartMain.e.putString("USER", null);
			 		    	StartMain.e.commit();
			 		    	ParentProfil.group.user_exit();
			 		    }
			 		  })
			 		  .setNegativeButton(
			 		    "Vazgeç",
			 		    new View.OnClickListener() {
			 		      @Override
			 		      public void onClick(View v) {
			 		    	mMaterialDialog.dismiss();
			 		      }
			 		    }
			 		  ).show();
					
					
				}
			}
		};
		list.setOnItemClickListener(itemClickListener);
		// Filled from StartMain.main_user: tv_branch gets name and surname joined by one space,
		// and tv_city gets the city.
		View head = LayoutInflater.from(this).inflate(R.layout.size_first_row, null);
		
		ImageView img_avatar =(ImageView) head.findViewById(R.id.img_avatar);
		
		MyTextView tv_branch = (MyTextView) head.findViewById(R.id.tv_branch);
		tv_branch.setText(StartMain.main_user.name+" "+StartMain.main_user.surname);
		
		MyTextView tv_city = (MyTextView) head.findViewById(R.id.tv_city);
		tv_city.setText(StartMain.main_user.city );
		
		 // An empty photo string is replaced by "error.png" so Picasso always gets a path.
		 // profil_place shows while loading and whenever the load fails.
		 Picasso.with(getParent())
			.load(!StartMain.main_user.photo.contentEquals("") ? StartMain.main_user.photo : "error.png")
				.placeholder(R.drawable.profil_place).error(R.drawable.profil_place)
				.into(img_avatar);
		  
		
		// The header is added before setAdapter, which ListView before Android 4.4 requires.
		list.addHeaderView(head);
		
		// The parent activity is the context here, so the adapter's inflater builds rows with the
		// hosting activity.
		adapter = new lazy(getParent());
		list.setAdapter(adapter);
		
	
	}
	
	
	
	

	/**
	 * Produces "true" when the policy loads with a non-empty title, "hata" when the title is
	 * empty, and "false" when the server is not online, post3 returns "fail" or anything throws.
	 * Only "true" opens sozlesmeDialog.
	 */
	private class Connection3 extends AsyncTask<String, Void, String> {

		
		

		@Override
		protected String doInBackground(String... args) {
			String sonuc = "false";
			try {

					// The availability endpoint must answer with exactly "ONLINE". readLine drops
					// line breaks and the lines are joined with nothing between them, so
					// "ONLINE\n" matches but "ONLINE OK" does not.
					String link = MyApplication.online;
					URL url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// A read timeout of 10 s and a connect timeout of 15 s; when either expires it
					// throws, and the catch turns that into "false".
					conn.setReadTimeout(10000); // milliseconds
					conn.setConnectTimeout(15000); // milliseconds
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// Read the stream
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					String data = null;
					String webPage = "";
					while ((data = reader.readLine()) != null) {
						webPage += data;
					}
					reader.close(); conn.disconnect();

					if (webPage.contentEquals("ONLINE")) {
						XMLParser parser = new XMLParser();
						Document doc = null;
						Element e = null;
						NodeList nl = null;

					
						// Fetch the privacy policy
						String xml = post3();
						String response = "";
						if (xml != null && !xml.contentEquals("fail")) {
							// Drops everything up to and including the first '>', such as an XML
							// declaration, before parsing. If there is no '>', indexOf gives -1
							// and substring(0) keeps the whole string.
							response = xml.substring(xml.indexOf(">") + 1);
							doc = parser.getDomElement(response);
							if (doc != null)
								nl = doc.getElementsByTagName("row");
							// Each row overwrites both parts, so with several rows the last one
							// wins. If the parser returns no document, nl stays null and the
							// exception this raises is caught below as "false".
							for (int i = 0; i < nl.getLength(); i++) {
								e = (Element) nl.item(i);
								sozlesmePart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								sozlesmePart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							}
							
							// With zero rows, sozlesmePart1 keeps its earlier value. If that is
							// still null, this call throws and the result becomes "false".
							if (!sozlesmePart1.contentEquals("")) {
								sonuc = "true";
							} else {
								sonuc = "hata";
							}
							
							
						} else {
							sonuc = "false";
						}
					} else {
						sonuc = "false";
					}

				

			} catch (Exception e) {
				sonuc = "false";
			}

			return sonuc;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				sozlesmeDialog();
			
			} else if (!getParent().isFinishing()) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
		 		  mMaterialDialog.setTitle("HATA OLUŞTU !")
		 		  .setMessage("Lütfen ayarlarınızı kontrol edip tekrar deneyiniz.")
		 		  .setPositiveButton("Kapat", new View.OnClickListener() {
		 		    @Override
		 		    public void onClick(View v) {
		 		    	mMaterialDialog.dismiss();
		 		    }
		 		  })
		 		  .show();
			}
		}
	}
	
	/**
	 * Posts the Base64-encoded user id as "param1" and returns the raw response body. It returns
	 * "fail" only when the request throws, so a non-2xx status still returns its body.
	 */
	public String post3() {
		String resp = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_SOZLESME);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		}
		return resp;
	}
	
	
	/**
	 * Reads sozlesmePart1 and sozlesmePart2 as set by Connection3, and is called only after a
	 * "true" result.
	 */
	public void sozlesmeDialog() {
		sozlesmeDialog = new Dialog(getParent(),
				android.R.style.Theme_Black_NoTitleBar);
		sozlesmeDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		sozlesmeDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		sozlesmeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sozlesmeDialog.setContentView(R.layout.dialog_sozlesme);
		// The back key closes the dialog, but taps outside it do not; lay_close also dismisses it.
		sozlesmeDialog.setCancelable(true);
		sozlesmeDialog.setCanceledOnTouchOutside(false);

		WebView webView = (WebView) sozlesmeDialog.findViewById(R.id.webView1);
		TextView title=(TextView) sozlesmeDialog.findViewById(R.id.title);

		
		title.setText(sozlesmePart1);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.loadDataWithBaseURL("",sozlesmePart2 , "text/html", "UTF-8","");
		
		
		LinearLayout lay_close = (LinearLayout) sozlesmeDialog
				.findViewById(R.id.lay_close);
		lay_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sozlesmeDialog.dismiss();

			}
		});

		
		sozlesmeDialog.show();
	}
	
	/**
	 * Same request as post3 but sent to URL_HAKKIMIZDA; it returns the body or "fail".
	 */
	public String post2() {
		String resp = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_HAKKIMIZDA);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		}
		return resp;
	}
	
	

	/**
	 * Feeds the nine fixed menu rows. The count and items come from titles, and each item id
	 * equals its adapter position, which does not count the header.
	 */
	public class lazy extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		Context mContext;

		public lazy(Context context) {
			mContext=context;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return titles.length;
		}

		public Object getItem(int position) {
			return titles[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			ImageView img;
			TextView title;
		}

		public View getView(final int position, View view,
				final ViewGroup parent) {
			final ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row view is first inflated.
			if (view == null) {

				holder = new ViewHolder();
				
				
				view =inflater.inflate(R.layout.size_row, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.img = (ImageView) view.findViewById(R.id.img);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(titles[position]);

			holder.img.setImageResource(icons[position]);

			return view;
		}

	}
	
}
