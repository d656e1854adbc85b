/*
 * Runs a startup sequence and then builds a tile-grid home screen. The startup sequence fetches
 * per-user settings, menu entries and messages from the server. onCreate shows a shared progress
 * dialog and starts Connection, which stores the parsed results in the respart fields, menuItems
 * and check_message for later use on the UI thread. Connection.onPostExecute then picks the next
 * step: a SelfAd activity, a Survey activity, a gift dialog, or components(), which builds the
 * grid. onActivityResult continues the same chain when those activities return. Grid taps, the
 * appointment button and the call button open other activities, a note-sending task (Connection2),
 * an about-us task (Connection3) or a date picker.
 */
package tr.brirovex.gaziantep.zbkuafor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TextureVideoView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.Register;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Hizmetlerimiz;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Kampanyalar;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Salon;
import tr.brirovex.gaziantep.zbkuafor.app.menus.TabContact;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.Guzellik;
import tr.brirovex.gaziantep.zbkuafor.app.menus.ikram.Ikramlar2;
import tr.brirovex.gaziantep.zbkuafor.app.profile.BildirimlerProfil;
import tr.brirovex.gaziantep.zbkuafor.app.profile.ParentProfil;
import tr.brirovex.gaziantep.zbkuafor.app.profile.QrKodumCustomer;
import tr.brirovex.gaziantep.zbkuafor.app.promotion.PromosyonNew;
import tr.brirovex.gaziantep.zbkuafor.app.reservation.RandevuAlBolum;

/**
 * Request codes used with startActivityForResult: 6 for SelfAd, 5 for Survey and 5000 for
 * ParentProfil; onActivityResult branches on these three values.
 */
public class Main extends Activity {

	/**
	 * Built only inside hakkimizdaDialog, so it is null until the about-us dialog has opened once.
	 */
	private JazzyListView list_hakkimizda;
	/**
	 * Survey link; when not empty, the Survey activity is opened and receives it as the "link"
	 * extra.
	 */
	public String respart3;
	/**
	 * Phone number shown in the call dialog and used to prefill the dialer.
	 */
	public String respart4;
	/**
	 * Mode switch: the value "1" turns on the appointment date dialog and the call dialog; any
	 * other value makes the main button open the note dialog instead.
	 */
	public String respart5;
	/**
	 * The whole decoded part14, unsplit; respart2 holds the same text split into pieces.
	 */
	public String respart14;
	private TextureVideoView mTextureVideoView;
	LinearLayout top_left;
	private LinearLayout top_right;
	/**
	 * One progress dialog shared by every network step. It is shown before each task runs and
	 * dismissed in that task's onPostExecute.
	 */
	private TransparentProgressDialog pd;
	/**
	 * Starts as the display height; the grid's layout listener later replaces it with the grid's
	 * measured height.
	 */
	private int height;
	/**
	 * Display width in pixels; grid row height is derived from it in lazy.getView.
	 */
	private int width;
	/**
	 * Filled by Connection from respart11; each successful run replaces the list. The grid adapter
	 * and the click handler both index into it by position.
	 */
	public ArrayList<MainMenuItem> menuItems;
	private ObjectAnimator anim = null;
	/**
	 * Created 500 ms after components() runs, not when the layout is set.
	 */
	private lazy adap;
	/**
	 * part14 split on "[-]". Indexes 0 to 3 are the gift dialog title, description and two button
	 * labels. An empty first entry means no gift dialog is shown.
	 */
	public String[] respart2;
	/**
	 * part11 split on "[##]"; each piece describes one menu item whose fields are separated by
	 * "[#]".
	 */
	public String[] respart11;
	/**
	 * part8 split on "[#]" and passed whole to SelfAd as the "onemli" extra; an empty first entry
	 * skips SelfAd.
	 */
	public String[] respart8;
	public String self_date;
	public boolean self;
	public boolean gift;
	public String[] self_ad_info;
	/**
	 * Static address used as the recipient of the mail intent from the grid.
	 */
	public static String respart9;
	private MyTextView tv_main_status;
	private ImageView img_call;
	private Animation scale;
	GridView list;
	private AnimatorSet scaleDown;
	private Dialog welcomeDialog;
	/**
	 * Kept as a field so that Connection2's result dialogs can close the note dialog after
	 * sending.
	 */
	private Dialog gorusDialog;
	private ActionEditText et_message;
	/**
	 * The three select_ fields hold the date picker's values at the moment of sending;
	 * select_month is zero-based, as DatePicker reports it.
	 */
	protected int select_day;
	protected int select_month;
	protected int select_year;
	/**
	 * The note text. It survives between openings of the note dialog and is written back into
	 * et_message; only the close button clears it.
	 */
	protected String message;
	/**
	 * notePart1 equal to "OK" marks a successful send; notePart2 is the server's message shown in
	 * the result dialog.
	 */
	public String notePart1;
	public String notePart2;
	/**
	 * part16 split on "[-]": index 0 is HTML shown in checkDialog and index 1 is its button label.
	 * An empty index 0 means no check dialog.
	 */
	public String[] check_message;
	public String show_type;
	private Dialog callDialog;
	/**
	 * part1 of the about-us response split on "[##]"; each entry holds "[#]"-separated fields that
	 * hakkimizdaDialog reads by index.
	 */
	public String[] hakkimizdaPart1;
	/**
	 * hak_img, hak_title and hak_content are parallel arrays with one slot per hakkimizdaPart1
	 * entry, filled in hakkimizdaDialog.
	 */
	String[] hak_img;
	String[] hak_title;
	String [] hak_content;
	LinearLayout lay_randevu;

	/**
	 * Grid cell backgrounds are picked by position from these nine entries, repeating after the ninth.
	 */
	int[] back_resources = { R.drawable.cellback1, R.drawable.cellback2, R.drawable.cellback3, R.drawable.cellback4, R.drawable.cellback5,
			R.drawable.cellback6, R.drawable.cellback7, R.drawable.cellback8, R.drawable.cellback9 };

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Display metrics are read before any layout exists, so width is already set when grid
		// rows are sized.
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		// No content view is set yet; the screen stays behind the progress dialog until
		// components() calls setContentView.
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		// The argument is ignored by doInBackground; the task always runs the same requests.
		new Connection().execute("IMAGE_IDS");

	}

	/**
	 * Builds the home screen. It is reached from Connection.onPostExecute, from both gift buttons,
	 * and from onActivityResult for request codes 5 and 6, so everything here runs once per call
	 * on that path.
	 */
	public void components() {
		
		// The Register activity is started on top of this one each time components() runs, before
		// the layout below is set.
		Intent intentAbout = new Intent(Main.this, Register.class);
		startActivity(intentAbout);
	
		anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flipping);

		scale = AnimationUtils.loadAnimation(this, R.anim.scale);
		

		// The layout must be set before any findViewById below; every lookup before it would
		// return null.
		setContentView(R.layout.main);

		tv_main_status = (MyTextView) findViewById(R.id.tv_main_status);
		// For example, respart5 equal to "1" gives the appointment label, and a tap opens
		// dateDialog; any other value gives the note label and gorusDialog.
		if (respart5.contentEquals("1")) {
			tv_main_status.setText("RANDEVU AL ");
		} else {
			tv_main_status.setText("NOT BIRAKIN ");
		}

		lay_randevu = (LinearLayout) findViewById(R.id.lay_randevu);
		lay_randevu.startAnimation(scale);
		lay_randevu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (respart5.contentEquals("1")) {
					dateDialog();
				} else {
					gorusDialog();
				}

			}
		});
       
		img_call = (ImageView) findViewById(R.id.img_call);
		img_call.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The call button reacts only in appointment mode; in note mode taps do nothing.
				if (respart5.contentEquals("1")) {
					callDialog();
				}

			}
		});

		mTextureVideoView = (TextureVideoView) findViewById(R.id.cropTextureView);
		mTextureVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
		// The video is read straight from a raw resource descriptor and cropped to fill the view
		// without distortion.
		AssetFileDescriptor afd = this.getResources().openRawResourceFd(R.raw.gka);
		mTextureVideoView.setDataSource(afd);
		mTextureVideoView.play();

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_right = (LinearLayout) findViewById(R.id.top_right);

		list = (GridView) findViewById(R.id.list);
		// The tapped item is identified by its pref text rather than its position. The checks use
		// contains, so they run in the order written and the first marker found wins. An item
		// whose pref matches none of the markers does nothing on tap.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (menuItems.get(position).getPref().contains("MODALTYPE4")) {
					// Send e-mail
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					// The "mailto:" data with ACTION_SENDTO limits the chooser to mail apps; the
					// recipient comes from respart9 and the subject from the app name.
					intent.setData(Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { respart9 });
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "Mobil");
					startActivity(intent);
				}

				else if (menuItems.get(position).getPref().contains("MODALTYPE3")) {
					// Notification
					Intent intentAbout = new Intent(Main.this, BildirimlerProfil.class);
					// The "call_type" value "0" is also sent to QrKodumCustomer from the top-right
					// button.
					intentAbout.putExtra("call_type", "0");
					startActivity(intentAbout);
				} else if (menuItems.get(position).getPref().contains("SEGUEFORGIFTSANDPROMOTIONS")) {
					// Gifts and Promotions
					Intent intentAbout = new Intent(Main.this, PromosyonNew.class);
					intentAbout.putExtra("baslik", menuItems.get(position).getTitle());
					startActivity(intentAbout);
				} else if (menuItems.get(position).getPref().contains("MODALTYPE5")) {
					// Contact
					Intent intentAbout = new Intent(Main.this, TabContact.class);
					intentAbout.putExtra("baslik", menuItems.get(position).getTitle());
					startActivity(intentAbout);
				} else if (menuItems.get(position).getPref().contains("SEGEUEFOROURSERVICES")) {
					// Our Services
					Intent intentAbout = new Intent(Main.this, Hizmetlerimiz.class);
					intentAbout.putExtra("baslik", menuItems.get(position).getTitle());
					startActivity(intentAbout);
				} else if (menuItems.get(position).getPref().contains("SEGUEFORSALOON")) {
					// Salon
					Intent intentAbout = new Intent(Main.this, Salon.class);
					intentAbout.putExtra("baslik", menuItems.get(position).getTitle());
					startActivity(intentAbout);
				} else if (menuItems.get(position).getPref().contains("SEGUEFORSHOWCAMPAINGS")) {
					// Campaigns
					Intent intentAbout = new Intent(Main.this, Kampanyalar.class);
					intentAbout.putExtra("baslik", menuItems.get(position).getTitle());
					startActivity(intentAbout);
				} else if (menuItems.get(position).getPref().contains("MODALTYPE1")) {
					// About us
					pd.show();
					new Connection3().execute("");
				} else if (menuItems.get(position).getPref().contains("SEGUEFORBEAUTY")) {
					// Beauty
					Intent intentAbout = new Intent(Main.this, Guzellik.class);
					intentAbout.putExtra("baslik", menuItems.get(position).getTitle());
					startActivity(intentAbout);
				}
				
				else if (menuItems.get(position).getPref().contains("MODALTYPE2")) {
					// Treats
					
					Intent intentAbout = new Intent(Main.this, Ikramlar2.class);
					intentAbout.putExtra("baslik", menuItems.get(position).getTitle());
					startActivity(intentAbout);
					
				}

			}
		});

		// android.R.id.empty is shown while the adapter is missing or menuItems is empty.
		list.setEmptyView(findViewById(android.R.id.empty));

		ViewTreeObserver vto = list.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so height is captured once after
				// the first layout and later relayouts leave it unchanged.
				list.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				height = list.getMeasuredHeight();
			}
		});
       
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Main.this, ParentProfil.class);
				// Code 5000 lets onActivityResult close this screen when the profile activity
				// returns RESULT_OK.
				startActivityForResult(intent, 5000);
			}
		});

		top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent h = new Intent(Main.this, QrKodumCustomer.class);
				h.putExtra("call_type", "0");
				startActivity(h);
			}
		});

		// The adapter is attached 500 ms after the layout is set.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				adap = new lazy(Main.this);
				list.setAdapter(adap);
				adap.notifyDataSetChanged();
			}
		}, 500);

		// At 1000 ms adap already exists from the 500 ms post, so this second notifyDataSetChanged
		// refreshes the grid once more after layout.
		Handler handler3 = new Handler();
		handler3.postDelayed(new Runnable() {
			public void run() {
				adap.notifyDataSetChanged();
			}
		}, 1000);

		// Show the check message if there is one
		Handler handler2 = new Handler();
		// Runs at 250 ms, before the adapter is attached; check_message comes from the last parsed
		// row of the startup response.
		handler2.postDelayed(new Runnable() {
			public void run() {
				if (!check_message[0].contentEquals("")) {
					checkDialog();
				}
			}
		}, 250);

	}

	/**
	 * Shows a full-screen dialog that the back key and outside taps cannot close. The only way out
	 * is the button labelled by check_message[1], which just dismisses it. The body is the HTML in
	 * check_message[0], rendered with JavaScript on.
	 */
	public void checkDialog() {
		final Dialog checkDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		checkDialog.setContentView(R.layout.dialog_ckeck);
		checkDialog.setCancelable(false);
		checkDialog.setCanceledOnTouchOutside(false);

		WebView webView = (WebView) checkDialog.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// The empty base URL and history URL load the HTML as inline data with no page origin.
		webView.loadDataWithBaseURL("", check_message[0], "text/html", "UTF-8", "");

		MyTextView button_positive;

		button_positive = (MyTextView) checkDialog.findViewById(R.id.button_positive);
		button_positive.setText(check_message[1]);
		button_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkDialog.dismiss();
			}
		});

		// A beep plays as the dialog opens; the completion listener releases the player so it is
		// freed once the sound ends.
		MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) { player.release(); }
		});
		mp.start();

		checkDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 5 is the Survey result: RESULT_OK continues to the home screen and RESULT_CANCELED
		// closes this activity.
		if (requestCode == 5) {

			if (resultCode == RESULT_OK) {
				components();
			}

			if (resultCode == RESULT_CANCELED) {

				finish();
			}

		}

		// Code 6 is the SelfAd result. It repeats Connection.onPostExecute's non-ad branch in the
		// same order: survey link first, then gift, then components(). Any result other than
		// RESULT_OK leaves the screen as it is.
		if (requestCode == 6) {
			if (resultCode == RESULT_OK) {

				if (respart3.contentEquals("")) {
					if (respart2[0].contentEquals("")) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						components();
					} else {
						gift();
					}

				} else {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					Intent intent = new Intent(this, Survey.class);
					intent.putExtra("link", respart3);
					startActivityForResult(intent, 5);
				}
			}

		}
		
		// Code 5000 comes from ParentProfil; RESULT_OK there closes this activity as well.
		if (requestCode == 5000) {

			if (resultCode == RESULT_OK) {
				finish();
			}

		}

	}

	/**
	 * Shows a dialog that back and outside taps cannot close, with texts taken from respart2[0] to
	 * respart2[3]. Both buttons dismiss it and continue to components(), so either choice leads to
	 * the home screen.
	 */
	private void gift() {
		final Dialog giftDialog = new Dialog(this);
		// A zero color is fully transparent, so only the layout's own background shows.
		giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		giftDialog.setContentView(R.layout.dialog_gift_menu);
		giftDialog.setCancelable(false);
		giftDialog.setCanceledOnTouchOutside(false);

		TextView gift_title = (TextView) giftDialog.findViewById(R.id.gift_title);
		TextView gift_desc = (TextView) giftDialog.findViewById(R.id.gift_desc);
		TextView gift_btn1 = (TextView) giftDialog.findViewById(R.id.gift_btn1);
		gift_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pd != null) {
					pd.dismiss();
				}
				giftDialog.dismiss();
				components();
			}
		});

		TextView gift_btn2 = (TextView) giftDialog.findViewById(R.id.gift_btn2);
		gift_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giftDialog.dismiss();
				pd.dismiss();
				components();
			}
		});

		// Expects respart2 to hold at least four entries, since indexes 0 to 3 are read directly.
		gift_title.setText(respart2[0]);
		gift_desc.setText(respart2[1]);
		gift_btn1.setText(respart2[2]);
		gift_btn2.setText(respart2[3]);

		giftDialog.show();
	}

	/**
	 * Startup task. It returns "true" after a successful parse, "hata" when the status page reads
	 * "ONLINE" but the parser's online check or the POST fails, and "false" otherwise or on any
	 * exception.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {

			String s = "false";

			try {

				// First step: a GET on MyApplication.online whose lines are joined with no
				// separators; the result must be exactly "ONLINE" to go on.
				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();

					if (parser.isOnline()) {

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// Every value is base64-encoded; param2 to param4 all carry the device id,
						// and param6 is the fixed value "A".
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));

						String xml = MyApplication.post1(nameValuePairs,MyApplication.path+"/init_scr.php");

						if (xml != null && !xml.contentEquals("fail")) {

							menuItems = new ArrayList<MainMenuItem>();
							// Drops everything up to and including the first '>', so a leading XML
							// declaration such as <?xml version="1.0"?> is removed before DOM
							// parsing.
							String responseBody = xml.substring(xml.indexOf(">") + 1);

							Document doc = parser.getDomElement(responseBody);
							NodeList nl = doc.getElementsByTagName("row");

							// Each row overwrites the same fields, so with several rows only the
							// last row's values remain.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);

								respart11 = StartMain.base64Decode(parser.getValue(e, "part11")).split("\\[##\\]");
								respart2 = StartMain.base64Decode(parser.getValue(e, "part14")).split("\\[-\\]");
								respart8 = StartMain.base64Decode(parser.getValue(e, "part8")).split("\\[#\\]");
								respart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
								respart4 = StartMain.base64Decode(parser.getValue(e, "part4"));
								respart5 = StartMain.base64Decode(parser.getValue(e, "part5"));
								respart9 = StartMain.base64Decode(parser.getValue(e, "part9"));
								respart14 = StartMain.base64Decode(parser.getValue(e, "part14"));

								check_message = StartMain.base64Decode(parser.getValue(e, "part16")).split("\\[-\\]");

							}

							// String.split on an empty string returns one empty element, so an
							// empty part11 yields [""] and no menu items are added.
							if (!respart11[0].contentEquals("")) {

								for (int i = 0; i < respart11.length; i++) {
									String[] temp = respart11[i].split("\\[#\\]");
									// Missing trailing fields become empty strings; for example,
									// "a[#]b" splits into two pieces and the last three
									// constructor arguments are "".
									MainMenuItem ml = new MainMenuItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "",
											temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "",
											temp.length > 4 ? temp[4] : "");
									menuItems.add(ml);
								}
							}

							s = "true";
							return s;
						}

					}

					// Reached when the status page was "ONLINE" but the online check or the POST
					// did not succeed.
					return "hata";
				}

				return s;
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed first on every path; each retry below shows it
			// again before starting the next task.
			if (pd != null) {
				pd.dismiss();
			}

			if (result.contentEquals("true")) {

				// Order of steps: SelfAd (code 6) when respart8 has content, otherwise Survey
				// (code 5) when respart3 has a link, otherwise the gift dialog when respart2 has a
				// title, otherwise components(). onActivityResult continues from whichever
				// activity was started.
				if (!respart8[0].contentEquals("")) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					Intent intent = new Intent(Main.this, SelfAd.class);
					intent.putExtra("onemli", respart8);
					startActivityForResult(intent, 6);
				} else {

					if (respart3.contentEquals("")) {
						if (respart2[0].contentEquals("")) {
							pd.dismiss();
							components();
						} else {
							gift();
						}

					} else {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						Intent intent = new Intent(Main.this, Survey.class);
						intent.putExtra("link", respart3);
						startActivityForResult(intent, 5);
					}
				}

			} else if (result.contentEquals("hata") && !isFinishing()) {
				// "hata" means the server answered but the data step failed; retry runs the whole
				// task again and the negative button closes the activity.
				final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);

				mMaterialDialog.setTitle("Hata Oluştu !").setMessage("Lütfen tekrar deneyiniz...").setPositiveButton("Yenile", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mMaterialDialog.dismiss();
						pd.show();
						// An AsyncTask instance can execute only once, so each retry creates a new
						// Connection.
						new Connection().execute("IMAGE_IDS");

					}
				}).setNegativeButton("Vazgeç", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mMaterialDialog.dismiss();
						finish();

					}
				}).show();

			} else if (!isFinishing()) {
				// Covers "false": the status page did not read "ONLINE", or an exception was
				// thrown. The dialogs are skipped while the activity is finishing.
				final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);

				mMaterialDialog.setTitle("BAĞLANTI HATASI !").setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								mMaterialDialog.dismiss();
								pd.show();
								new Connection().execute("IMAGE_IDS");

							}
						}).setNegativeButton("Vazgeç", new View.OnClickListener() {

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
	 * Adapter for the main grid, backed directly by menuItems.
	 */
	class lazy extends BaseAdapter {
		private LayoutInflater mInflater;
		Activity a;

		public lazy(Activity activity) {
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			a = activity;
		}

		@Override
		public int getCount() {
			// Reads menuItems, so the adapter must only be attached after Connection has set that
			// list.
			return menuItems.size();
		}

		@Override
		public MainMenuItem getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			ViewHolder holder;

			if (convertView == null) {

				// Inflating with a null parent drops any layout params from the row XML, which is
				// why explicit params are set below on every call.
				vi = ((LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_row2, null);

				holder = new ViewHolder();
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			// Row height is width / 2.5; for example, a 1080-pixel-wide display gives rows 432
			// pixels tall.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (width / 2.5F));
			vi.setLayoutParams(params);

			// The holder is reused, but its views are looked up again on every call, so recycled
			// rows are always rebound to the current position.
			holder.menu_title = (MyTextView) vi.findViewById(R.id.menu_title);
			holder.menu_title.setText(menuItems.get(position).getTitle());

			holder.menu_logo = (ImageView) vi.findViewById(R.id.menu_logo);
			holder.main = (LinearLayout) vi.findViewById(R.id.main);

			// Ion loads the image from the item's image value; logo1 is shown while loading and
			// again if the load fails.
			Ion.with(holder.menu_logo).placeholder(R.drawable.logo1).error(R.drawable.logo1).load(menuItems.get(position).getImage());

			// Position modulo nine picks the background, so position 10 gets cellback2 and the
			// colors repeat every nine tiles.
			holder.main.setBackgroundResource(back_resources[position % back_resources.length]);
			
			return vi;
		}

		public class ViewHolder {
			public MyTextView menu_title;
			ImageView menu_logo;
			LinearLayout main;
		}
	}

	/**
	 * Shows the phone number from respart4. Back closes the dialog but outside taps do not. The
	 * call button opens the dialer with the number filled in and closes the dialog; ACTION_DIAL
	 * does not place the call itself.
	 */
	public void callDialog() {
		callDialog = new Dialog(this);
		callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.dialog_call2);
		callDialog.setCancelable(true);
		callDialog.setCanceledOnTouchOutside(false);

		TextView tv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				callDialog.dismiss();

			}
		});

		TextView tv_call = (TextView) callDialog.findViewById(R.id.tv_call);
		tv_call.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + respart4));
				startActivity(i);
				callDialog.dismiss();

			}
		});

		TextView txt_no = (TextView) callDialog.findViewById(R.id.txt_no);
		txt_no.setText(respart4);

		callDialog.show();
	}

	/**
	 * Opens the note form. Close clears the saved message, while back or an outside tap dismisses
	 * it and keeps the text for the next opening.
	 */
	private void gorusDialog() {
		gorusDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		gorusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		gorusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gorusDialog.setContentView(R.layout.dialog_note);
		gorusDialog.setCancelable(true);
		gorusDialog.setCanceledOnTouchOutside(true);

		LinearLayout ll_close = (LinearLayout) gorusDialog.findViewById(R.id.ll_close);
		ll_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				message = "";
				gorusDialog.dismiss();
			}
		});

		LinearLayout ll_send = (LinearLayout) gorusDialog.findViewById(R.id.ll_send);
		ll_send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Text that trims to empty is rejected with a form error; otherwise the untrimmed
				// text is stored in message and Connection2 sends it.
				if (et_message.getText().toString().trim().length() > 0) {
					message = et_message.getText().toString();
					pd.show();
					new Connection2().execute("");
				} else {

					final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);
					mMaterialDialog.setTitle("FORM HATASI !").setMessage("Lütfen iletmek istediğiniz mesajı yazınız...")
							.setPositiveButton("Tamam", new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									mMaterialDialog.dismiss();

								}
							}).show();

				}

			}
		});

		// et_message is assigned after the listeners are set, which still works because they only
		// read it on a click, after this line has run.
		et_message = (ActionEditText) gorusDialog.findViewById(R.id.et_message);
		et_message.setText(message);
		gorusDialog.show();
	}

	/**
	 * Note-sending task. It returns "true" when the reply's part1 is "OK", "error" for any other
	 * reply, and "hata" when the online check or the POST fails. It returns "false" when the
	 * status page is not "ONLINE" or an exception is thrown.
	 */
	private class Connection2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {

			String s = "false";

			try {

				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();

					if (parser.isOnline()) {

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
						// Reads the message field set by gorusDialog just before this task was
						// started.
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(message)));
						nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));

						String xml = MyApplication.post1(nameValuePairs,MyApplication.path+"/send_note.php");

						if (xml != null && !xml.contentEquals("fail")) {
							String responseBody = xml.substring(xml.indexOf(">") + 1);

							Document doc = parser.getDomElement(responseBody);

							NodeList nl = doc.getElementsByTagName("row");

							// As in Connection, the last row's values win.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);

								notePart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								notePart2 = StartMain.base64Decode(parser.getValue(e, "part2"));

							}

							if (notePart1.contentEquals("OK")) {

								s = "true";

							} else {
								s = "error";
							}

							return s;
						} else {
							return "hata";
						}

					} else {

						return "hata";
					}

				} else {
					return s;
				}

			} catch (Exception e) {

			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
			}
			// On success the server's notePart2 is shown, and confirming also closes the note
			// form; message keeps its text because only the close button clears it.
			if (result.contentEquals("true")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);
				mMaterialDialog.setTitle("İŞLEM BAŞARILI !").setMessage(notePart2).setPositiveButton("Tamam", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mMaterialDialog.dismiss();
						gorusDialog.dismiss();

					}
				}).show();

			} else if (result.contentEquals("error") && !isFinishing()) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);

				mMaterialDialog.setTitle("Hata Oluştu !").setMessage(notePart2).setPositiveButton("Yenile", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mMaterialDialog.dismiss();
						pd.show();
						new Connection2().execute("IMAGE_IDS");

					}
				}).setNegativeButton("Vazgeç", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mMaterialDialog.dismiss();
						gorusDialog.dismiss();

					}
				}).show();

			} else if (!isFinishing()) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);

				mMaterialDialog.setTitle("BAĞLANTI HATASI !").setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								mMaterialDialog.dismiss();
								pd.show();
								new Connection2().execute("IMAGE_IDS");

							}
						}).setNegativeButton("Vazgeç", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								mMaterialDialog.dismiss();
								gorusDialog.dismiss();

							}
						}).show();
			}

		}
	}

	/**
	 * Appointment date picker, started at today's date. Sending moves on only when the chosen day
	 * is today or later; an earlier day does nothing and leaves the dialog open.
	 */
	private void dateDialog() {
		final Dialog dateDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateDialog.setContentView(R.layout.single_layout3);
		dateDialog.setCancelable(true);
		dateDialog.setCanceledOnTouchOutside(false);

		// The listener returns true for every key, so all key events stop here, and only the back
		// key dismisses the dialog.
		dateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dateDialog.dismiss();
				}
				return true;
			}
		});

		// A local view from the dialog layout with the same name as the field; the activity's own
		// top_left is not affected.
		LinearLayout top_left = (LinearLayout) dateDialog.findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dateDialog.dismiss();

			}
		});

		MyTextView tv_baslik = (MyTextView) dateDialog.findViewById(R.id.tv_baslik);
		tv_baslik.setText("RANDEVU TARİHİ");

		MyTextView tv_desc = (MyTextView) dateDialog.findViewById(R.id.tv_desc);
		tv_desc.setText("Lütfen randevu almak istedğiniz tarihi seçip DEVAM ET butonuna dokunarak, sonraki adıma geçiniz...");

		final DatePicker datePicker1 = (DatePicker) dateDialog.findViewById(R.id.datePicker1);
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DATE);

		datePicker1.init(year, month, day, null);

		MyTextView tv_send = (MyTextView) dateDialog.findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				select_year = datePicker1.getYear();
				select_month = datePicker1.getMonth();
				select_day = datePicker1.getDayOfMonth();

				// Builds unpadded strings; a month index of 2 and a day of 5 give a string ending
				// in "-3-5". The "yyyy-MM-dd" pattern still parses it, because numeric fields
				// accept fewer digits.
				String today = year + "-" + (month + 1) + "-" + day;
				String select_date = select_year + "-" + (select_month + 1) + "-" + select_day;

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date converted_today = new Date();
				Date converted_select = new Date();

				try {
					converted_today = dateFormat.parse(today);
					converted_select = dateFormat.parse(select_date);
					// Reformatting pads the fields, so the "-3-5" ending becomes "-03-05" in the
					// "date" extra.
					String currentData = dateFormat.format(converted_select);
					// Only today or a later date may be chosen
					if (converted_today.compareTo(converted_select) <= 0) {
						Intent ide = new Intent(Main.this, RandevuAlBolum.class);
						ide.putExtra("baslik", "KUAFÖR SEÇİMİ");
						ide.putExtra("date", currentData);
						startActivity(ide);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});

		dateDialog.show();
	}

	/**
	 * About-us task. Unlike the other two tasks, it skips the parser's online check. It returns
	 * "true" when the first about-us entry has text, "hata" when that entry is empty, and "false"
	 * in every other case.
	 */
	private class Connection3 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {

			String s = "false";

			try {

				String link = MyApplication.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));

					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));

					// Sends only the base64-encoded user id and the fixed value "A".
					String xml = MyApplication.post1(nameValuePairs,MyApplication.path+"/get_about_us.php");

					if (xml != null && !xml.contentEquals("fail")) {

						String responseBody = xml.substring(xml.indexOf(">") + 1);

						Document doc = parser.getDomElement(responseBody);
						NodeList nl = null;

						if (doc != null) {
							nl = doc.getElementsByTagName("row");

						}

						// The last row's part1 is the one kept in hakkimizdaPart1.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							hakkimizdaPart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");

						}

						if (!hakkimizdaPart1[0].contentEquals("")) {
							s = "true";
						} else {
							s = "hata";
						}

						return s;
					}

				} else {
					return s;
				}

			} catch (Exception e) {

			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
			}

			// "true" opens the about-us dialog; every other result shows one error dialog whose
			// only button just closes it.
			if (result.contentEquals("true")) {

				hakkimizdaDialog();

			} else if (!isFinishing()) {

				final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);

				mMaterialDialog.setTitle("HATA OLUŞTU !").setMessage("Lütfen ayarlarınızı kontrol edip tekrar deneyiniz.")
						.setPositiveButton("Kapat", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								mMaterialDialog.dismiss();

							}
						}).show();
				
				

			}

		}
	}

	/**
	 * Opens the about-us dialog. Each hakkimizdaPart1 entry is split on "[#]" and fields 1, 2 and
	 * 3 go to title, content and image, so every entry needs at least four fields. A share button
	 * sends the app logo and a text.
	 */
	public void hakkimizdaDialog() {
		welcomeDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		// The window animation style must be set before the dialog is shown for it to apply.
		welcomeDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.setContentView(R.layout.dialog_hakkimizda);
		welcomeDialog.setCancelable(true);
		welcomeDialog.setCanceledOnTouchOutside(false);

		hak_img = new String[hakkimizdaPart1.length];
		hak_title = new String[hakkimizdaPart1.length];
		hak_content = new String[hakkimizdaPart1.length];

		for (int i = 0; i < hakkimizdaPart1.length; i++) {
			String[] temp = hakkimizdaPart1[i].split("\\[#\\]");

			hak_img[i] = temp[3];
			hak_title[i] = temp[1];
			hak_content[i] = temp[2];
		}

		MyTextView tv_ver = (MyTextView) welcomeDialog.findViewById(R.id.tv_ver);
		tv_ver.setText("v" + StartMain.version);

		// The list is filled by lazy2 from hak_title and hak_content, which the loop above has
		// just set.
		list_hakkimizda = (JazzyListView) welcomeDialog.findViewById(R.id.list_hakkimizda);
		list_hakkimizda.setTransitionEffect(4);

		LinearLayout lay_close = (LinearLayout) welcomeDialog.findViewById(R.id.lay_close);
		LinearLayout lay_share = (LinearLayout) welcomeDialog.findViewById(R.id.lay_share);

		lay_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				welcomeDialog.dismiss();

			}
		});

		lay_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String facebookMessage = getString(R.string.app_name) + " mobil uygulamasına bir göz atın" + "\n" + " https://play.google.com/store/apps/details?id="
						+ StartMain.pInfo.packageName;

				// The logo is written as a PNG file in a "temp" folder on external storage, and
				// that file's Uri is attached to the share intent.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo1);

				File filepath = Environment.getExternalStorageDirectory();
				File dir = new File(filepath.getAbsolutePath() + "/temp/");
				dir.mkdirs();
				File file = new File(dir, "sample_wallpaper.png");

				OutputStream output;
				try {
					output = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
					output.flush();
					output.close();

					Uri uri = Uri.fromFile(file);

					final Intent send_img = new Intent(android.content.Intent.ACTION_SEND);
					send_img.putExtra(android.content.Intent.EXTRA_EMAIL, "");
					send_img.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					send_img.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					send_img.putExtra(android.content.Intent.EXTRA_TEXT, facebookMessage);
					send_img.setType("text/plain");
					send_img.setType("image/*");
					startActivity(Intent.createChooser(send_img, "Paylaş..."));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		lazy2 adapterHakkimizda = new lazy2(this);
		list_hakkimizda.setAdapter(adapterHakkimizda);
		adapterHakkimizda.notifyDataSetChanged();

		welcomeDialog.show();
	}

	/**
	 * Adapter for the about-us list. getCount uses hak_title's length, and each row renders only
	 * the matching hak_content entry.
	 */
	public class lazy2 extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		Context mContext;

		public lazy2(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return hak_title.length;
		}

		public Object getItem(int position) {
			return hak_title[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dialog_hakkimizda_row, null);

				holder.webView1 = (WebView) convertView.findViewById(R.id.webView1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every bind turns on JavaScript, clears the background to transparent and reloads the
			// HTML, so a reused row always shows its current position's content.
			holder.webView1.getSettings().setJavaScriptEnabled(true);
			holder.webView1.setBackgroundColor(0);
			holder.webView1.loadDataWithBaseURL("", hak_content[position], "text/html", "UTF-8", "");

			return convertView;
		}

		public class ViewHolder {
			WebView webView1;

		}
	}

}
