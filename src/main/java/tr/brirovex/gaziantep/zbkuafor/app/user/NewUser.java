/*
 * Runs a five-step sign-up wizard inside a ViewPager with swiping turned off, so only each page's
 * buttons and the top-left back control change the step. Page 0 shows the user agreement or opens
 * Login. Page 1 collects name and surname. Page 2 collects e-mail, phone and password, and the
 * Connection task checks whether the e-mail is free. Page 3 picks a city, and page 4 submits
 * everything through NewAccount, which reads the values earlier pages left in activity fields. On
 * success the user is stored in StartMain's static state, persisted as JSON, and handed back to
 * the caller as an activity result.
 */
package tr.brirovex.gaziantep.zbkuafor.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ClearableEditText;
import tr.brirovex.extras.CustomViewPager;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.USER;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class NewUser extends Activity {
	
	/**
	 * Back control; onPageSelected hides it on the last page, whose own buttons replace it.
	 */
	private LinearLayout top_left;
	private MyTextView tv_title;
	private CustomViewPager mJazzy;
	/**
	 * Shown just before each background task starts and dismissed in that task's onPostExecute.
	 */
	private TransparentProgressDialog pd;
	
	/**
	 * Set by NewAccount from the server's row. loginPart2 goes back to the caller as the "mes"
	 * extra on success, and loginPart4 holds the fields split on "[#]" that build the USER.
	 */
	public String loginPart1,loginPart2,loginPart3;
	public String[] loginPart4;

	XMLParser parser;
	/**
	 * Set by Connection from the account-exists reply; only a part1 of exactly "OK" lets the
	 * wizard continue.
	 */
	public String part1,part2;

	MyTextView tv_name,tv_surname,tv_mail,tv_tel,tv_city,tv_sex,tv_sifre;
	
	/**
	 * Dialog and progress texts; only the language branch in onCreate assigns them.
	 */
	String text, form, tel_bilgi, email, sifre_hata, sifre_info, sifre_info1,hata,hata_info,baglanti,baglanti_info;
	String kan_grup_error,kayitli,kullan,kapat;
	
	String ad, soyad, alan;
	
	/**
	 * Page titles indexed by pager position 0 to 4 in onPageSelected, so there must be one entry
	 * for each page the buttons can reach.
	 */
	int[] titles = { 
			R.string.s20,
			R.string.s21,
			R.string.s23,
			R.string.s24,
			R.string.s25
	};
	
	/**
	 * Mirrors the current page so the back control knows which page is one step earlier.
	 */
	int selected_page = 0;
	
	/**
	 * Set only after each page's checks pass. NewAccount reads all of them, so every earlier page
	 * must be completed before page 4 submits.
	 */
	String name,surname,mail,tel,city,pass;
	
	/**
	 * Shared flag. Only the password field's key listener sets it to 1, on a DEL key-down. The
	 * phone watcher's second branch resets it to 0 after one change.
	 */
	int keyDel;

	/**
	 * Uses the edit text's window token; any view attached to the same window would close the same
	 * keyboard.
	 */
	private void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
			    Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Texts are assigned only when language_id equals "1". This has to run before
		// components(), because the progress dialog is built there with text.
		if(MyApplication.language_id.contentEquals("1")){
			text = "L\u00fctfen bekleyiniz...";
			form = "Form Hatas\u0131 !";
			
			soyad = "Soyad\u0131n\u0131z rakam i\u00e7eremez...";
			kapat = "Kapat";
			
			ad = "Ad\u0131n\u0131z rakam i\u00e7eremez...";
			
			alan = "L\u00fctfen t\u00fcm alanlar\u0131 kontrol ediniz...";
			tel_bilgi = "Telefon numaran\u0131z (5XX) XXX-XXXX format\u0131na uygun olmal\u0131d\u0131r.";
			
			email = "L\u00fctfen ge\u00e7erli bir e-posta adresi giriniz.";
			
			sifre_hata = "\u015eifre Hatas\u0131 !";
			sifre_info = "\u015eifreler e\u015fle\u015fmiyor.";
			sifre_info1 = "\u015eifreniz en az 6 karakterden olu\u015fmal\u0131d\u0131r...";
			
			kayitli = "Kay\u0131tl\u0131 Kullan\u0131c\u0131";
			kullan = " Kullan\u0131lmaktad\u0131r.";
			
			hata = "Hata Olu\u015ftu !";
			hata_info = "L\u00fctfen bilgilerinizi ve ba\u011flant\u0131 ayarlar\u0131n\u0131z\u0131 kontrol edip tekrar deneyiniz...";
			
			baglanti = "Ba\u011flant\u0131 Hatas\u0131 !";
			baglanti_info = "Ba\u011flant\u0131 ayarlar\u0131n\u0131z\u0131 kontrol edip tekrar deneyin...";
			
			kan_grup_error = "L\u00fctfen kan gurubunu se\u00e7iniz.";
			
			form = "Form Hatas\u0131 !";
    	}
		
		// Must come before the listener below: components() sets the content view and assigns
		// mJazzy, which the next line dereferences.
		components();
		
		mJazzy.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				tv_title.setText(titles[position]);
				selected_page = position;
				
				// Page 4 is the final confirmation page. Its own buttons take over navigation, so
				// the back control and title are hidden there and shown again on every other page.
				if(position == 4){
					top_left.setVisibility(View.INVISIBLE);
					tv_title.setVisibility(View.INVISIBLE);
				}else{
					top_left.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mJazzy.setCurrentItem(0);
		// A limit of 5 keeps every page alive on both sides of the current one, so text typed on
		// earlier pages survives moving forward and back.
		mJazzy.setOffscreenPageLimit(5);
		selected_page = 0;
	}
	
	/**
	 * Inflates the layout and wires the progress dialog, back control, title and pager. The order
	 * matters because findViewById only finds views after setContentView.
	 */
	private void components() {
		setContentView(R.layout.yeni_kullanici);
		
		pd = new TransparentProgressDialog(NewUser.this, text, true);
		
		top_left = (LinearLayout)findViewById(R.id.top_left);
		
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back exactly one page, e.g. from page 3 to page 2. On page 0 there is no
				// earlier page, so the activity closes.
				if(selected_page == 4){
		        	mJazzy.setCurrentItem(3, true);
				}
				else if(selected_page == 3){
		        	mJazzy.setCurrentItem(2, true);
				}
				else if(selected_page == 2){
					mJazzy.setCurrentItem(1, true);
				}
				else if(selected_page == 1){
					mJazzy.setCurrentItem(0, true);
				}
				else
					finish();
				
			}
		});

		tv_title = (MyTextView)findViewById(R.id.tv2);
		tv_title.setText(titles[0]);
		
		mJazzy = (CustomViewPager)findViewById(R.id.jazzy_pager);
		// With paging off, setCurrentItem calls from the buttons are the only way to change pages,
		// so no page can be skipped without passing its checks.
		mJazzy.setPagingEnabled(false);
		mJazzy.setAdapter(new pageAdapter());

	}
	
	/**
	 * Returns false for null. Otherwise the whole text must match the platform's EMAIL_ADDRESS
	 * pattern, because matches() checks the entire input; e.g. a trailing space makes an otherwise
	 * valid address fail.
	 */
	public static boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * The whole string must match. "(532) 123-4567" and "(532) 123 4567" pass. "(432) 123-4567"
	 * fails because the area code must start with 5, and "5321234567" fails because it lacks the
	 * parentheses and separators.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber)
	{
	    boolean isValid = false;
	    // Mobile number in the form (5XX) XXX-XXXX or (5XX) XXX XXXX
	    String expression = "^\\(5(\\d{2})\\)[ ](\\d{3})[- ](\\d{4})$";
	    CharSequence inputStr = phoneNumber;
	    Pattern pattern = Pattern.compile(expression);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches())
	    {
	        isValid = true;
	    }
	    
	    return isValid;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 comes only from page 0's Login button. Any other code, or a result other
		// than OK, leaves this activity open.
		if (requestCode == 2				&& 
			resultCode    == Activity.RESULT_OK	) {    
			
			String mes = data.getStringExtra("mes");
			
			// "ok" and "new" are passed on unchanged to whoever started this activity. Any other
			// value still finishes it, without a result set here.
			if(mes.contentEquals("ok")){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "ok");
				setResult(RESULT_OK,returnIntent);
			}else if(mes.contentEquals("new")){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "new");
				setResult(RESULT_OK,returnIntent);
			}
			finish();
		}
	}
	
	/**
	 * Builds each wizard page on demand from its position, inflating its layout and wiring its
	 * buttons. The returned view is also the key the pager hands back to isViewFromObject and
	 * destroyItem.
	 */
	private class pageAdapter extends PagerAdapter {
    	
		@Override
        public Object instantiateItem(final ViewGroup container, int position) {
			
			LayoutInflater inflater = (LayoutInflater)NewUser.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Placeholder kept for any position that no branch below handles.
			View vi = new LinearLayout(NewUser.this);
			
			if(position == 0){
				
				vi = inflater.inflate(R.layout.page1, null);
				
				MyTextView tv_negative = (MyTextView)vi.findViewById(R.id.tv_negative);
				tv_negative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
				        Intent i = new Intent(NewUser.this, Login.class);
				        // Login's answer comes back through onActivityResult with request code 2.
				        startActivityForResult(i, 2);
					}
				});
				
				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				tv_positive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mJazzy.setCurrentItem(1);
					}
				});
				
				WebView webView = (WebView)vi.findViewById(R.id.webView1);
		        webView.getSettings().setJavaScriptEnabled(true);
		    	// The agreement page is loaded from the server path held in MyApplication.
		    	webView.loadUrl(MyApplication.path+"/privacy_policies/user_agreements.html");
			}
			
			if(position == 1){
				
				vi = inflater.inflate(R.layout.page2, null);
				
				final EditText et_name = (EditText)vi.findViewById(R.id.et_name);
				NewUser.this.setCapitalizeTextWatcher(et_name);
				
				final EditText et_surname = (EditText)vi.findViewById(R.id.et_surname);
				NewUser.this.setCapitalizeTextWatcher(et_surname);
				
				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				
				tv_positive.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Checks run in order: both fields non-empty, then the name, then the
						// surname. The first failure picks the message; e.g. "Ali3" as the name
						// shows the ad message without checking the surname.
						if(!et_name.getText().toString().contentEquals("") &&
							!et_surname.getText().toString().contentEquals("")){
							
				        	// Allows letters from any script plus whitespace, so "Ayşe Nur"
				        	// passes, while digits or punctuation such as a hyphen or apostrophe
				        	// fail.
				        	Pattern ps = Pattern.compile("[\\p{L}\\s]+");
				    		Matcher ms = ps.matcher(et_name.getText().toString());
				    		boolean bs = ms.matches();
				    		if(bs){
				    			Matcher ms2 = ps.matcher(et_surname.getText().toString());
					    		boolean bs2 = ms2.matches();
					    		if(bs2){
						    		// Stored only after both checks pass, so name and surname
						    		// always hold checked text by the time page 4 submits.
						    		name = et_name.getText().toString();
									surname = et_surname.getText().toString();
									mJazzy.setCurrentItem(2);
									hideKeyboard(et_name);
								
								}else{
									final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog
										.setTitle(form)
										.setMessage(soyad)
										.setPositiveButton(kapat, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mMaterialDialog.dismiss();
											}
										})
										.setCanceledOnTouchOutside(true)
										.show();
								}
							}
				    		else{
				    			final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog
									.setTitle(form)
									.setMessage(ad)
									.setPositiveButton(kapat, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.setCanceledOnTouchOutside(true)
									.show();
				    		}
						}
						else{
							final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
							mMaterialDialog
								.setTitle(form)
								.setMessage(alan)
								.setPositiveButton(kapat, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.setCanceledOnTouchOutside(true)
								.show();
						}
					}
				});
				
				// ENTER KEY LISTENER
				et_surname.setOnKeyListener(new OnKeyListener() {
	                // Repeats the button's checks when Enter is pressed down in the surname field.
	                // Returning true consumes only that key; every other key returns false, so
	                // normal typing still reaches the field.
	                public boolean onKey(View v, int keyCode, KeyEvent event) {
	                    // If the event is a key-down event on the "enter" button
	                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
	                    	
	                    	if(!et_name.getText().toString().contentEquals("") &&
	            				!et_surname.getText().toString().contentEquals("")){
	            				
	                    		Pattern ps = Pattern.compile("[\\p{L}\\s]+");
	                    		Matcher ms = ps.matcher(et_name.getText().toString());
	                    		boolean bs = ms.matches();
	                    		
	                    		if(bs){
	                    			Matcher ms2 = ps.matcher(et_surname.getText().toString());
		                    		boolean bs2 = ms2.matches();
		                    	
		                    		if(bs2){
			                        	name = et_name.getText().toString();
			    						surname = et_surname.getText().toString();
			    						mJazzy.setCurrentItem(2);
			    						hideKeyboard(et_name);
			    					}
			                    	else{
			                    		final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
			    						mMaterialDialog
			    							.setTitle(form)
			    							.setMessage(soyad)
			    							.setPositiveButton(kapat, new View.OnClickListener() {
			    								@Override
			    								public void onClick(View v) {
			    									mMaterialDialog.dismiss();
			    									}
			    								})
			    							.setCanceledOnTouchOutside(true)
			    							.show();
			                    	}
	                    		}
	                    		else{
	                    			final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
		    						mMaterialDialog
		    							.setTitle(form)
		    							.setMessage(ad)
		    							.setPositiveButton(kapat, new View.OnClickListener() {
		    								@Override
	    									public void onClick(View v) {
	    										mMaterialDialog.dismiss();
		    								}
		    							})
		    							.setCanceledOnTouchOutside(true)
		    							.show();
	                    		}
	    					}
	    					else{
	    						final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
	    						mMaterialDialog
	    							.setTitle(form)
	    							.setMessage(alan)
	    							.setPositiveButton(kapat, new View.OnClickListener() {
	    								@Override
	    								public void onClick(View v) {
	    									mMaterialDialog.dismiss();
	    								}
	    							})
	    							.setCanceledOnTouchOutside(true)
	    							.show();
	    					}
	                        return true;
	                    }
	                    return false;
	            }
				});
			}
			
			if(position == 2){
				
				vi = inflater.inflate(R.layout.page4, null);
				
				final EditText et_mail = (EditText)vi.findViewById(R.id.et_mail);
				final ClearableEditText et_tel = (ClearableEditText)vi.findViewById(R.id.et_tel);
				final EditText et_pass = (EditText)vi.findViewById(R.id.et_pass);
				
				// Formats the phone number as (5XX) XXX-XXXX while typing
				et_tel.addTextChangedListener(new TextWatcher() {
					// Inserts "(", ") " and "-" as the length reaches 1, 4 and 9. Typing 5 gives
					// "(5"; reaching "(532" turns it into "(532) "; reaching "(532) 123" adds "-",
					// and typing continues to "(532) 123-4567". Each setText here re-enters this
					// method with start 0, which lands in this branch but matches none of the
					// lengths.
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Edits starting at index 1, 4 or 9 go to the second branch so a deletion
						// is not undone. Deleting the "-" from "(532) 123-" leaves length 9 with
						// start 9, and this branch would otherwise append the dash again.
						if(keyDel == 0 && start != 9 && start != 4 && start != 1){
							int len = et_tel.getText().length();
							if(len == 1){
								et_tel.setText("(" + et_tel.getText());
								et_tel.setSelection(et_tel.getText().length());
							}
							if (len == 4){
								et_tel.setText(et_tel.getText() + ") ");
								et_tel.setSelection(et_tel.getText().length());
							}
							if (len == 9){
								et_tel.setText(et_tel.getText() + "-");
								et_tel.setSelection(et_tel.getText().length());
							}
						} else {
							// Trims separators left dangling. Length 1 clears a lone "(", length 6
							// cuts two characters, e.g. "(532) " to "(532", and length 10 cuts a
							// trailing "-". This branch runs for those start indexes or while
							// keyDel is 1, and always resets keyDel to 0.
							int len = et_tel.getText().length();
							if(len == 1){
								et_tel.setText("");
								et_tel.setSelection(et_tel.getText().length());
							}
							if (len == 6){
								et_tel.setText(et_tel.getText().subSequence(0, et_tel.getText().length()-2));
								et_tel.setSelection(et_tel.getText().length());
							}
							if (len == 10){
								et_tel.setText(et_tel.getText().subSequence(0, et_tel.getText().length()-1));
								et_tel.setSelection(et_tel.getText().length());
							}
							keyDel = 0;
						}
					}

					@Override
					public void afterTextChanged(Editable s) {}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				});
				
				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				
				tv_positive.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Checks run in order: all three fields non-empty, e-mail format, phone
						// format, then password length. Only the first failure is reported.
						if(!et_mail.getText().toString().contentEquals("") &&
							!et_tel.getText().toString().contentEquals("") &&
							!et_pass.getText().toString().contentEquals("")){
							
							if(isValidEmail(et_mail.getText().toString())){
								if(isPhoneNumberValid(et_tel.getText().toString())){
									// More than 5 characters means at least 6, as the sifre_info1
									// message requires; e.g. "abc12" is rejected and "abc123"
									// passes.
									if(et_pass.getText().toString().length() > 5){
										mail = et_mail.getText().toString();
										tel = et_tel.getText().toString();
										pass = et_pass.getText().toString();
										hideKeyboard(et_mail);
										pd.show();
										// Connection's onPostExecute moves to page 3 only when the
										// e-mail is free, and dismisses the progress dialog shown
										// above in every case.
										new Connection().execute("");
									}else{
										final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
										mMaterialDialog
											.setTitle(sifre_hata)
											.setMessage(sifre_info1)
											.setPositiveButton(kapat, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMaterialDialog.dismiss();
												}
											})
											.setCanceledOnTouchOutside(true)
											.show();
									}
								}
								else{
									final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog
										.setTitle(form)
										.setMessage(tel_bilgi)
										.setPositiveButton(kapat, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mMaterialDialog.dismiss();
											}
										})
										.setCanceledOnTouchOutside(true)
										.show();
								}
							}
							else{
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog
									.setTitle(form)
									.setMessage(email)
									.setPositiveButton(kapat, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.setCanceledOnTouchOutside(true)
									.show();
							}
						}
						else{
							final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
							mMaterialDialog
								.setTitle(form)
								.setMessage(alan)
								.setPositiveButton(kapat, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.setCanceledOnTouchOutside(true)
								.show();
						}
					}
				});
				
				et_pass.setOnKeyListener(new OnKeyListener() {
	                // Enter pressed down in the password field runs the same checks as the button
	                // and consumes the key. A DEL key-down sets keyDel instead, and the phone
	                // watcher consumes that flag on its next change.
	                public boolean onKey(View v, int keyCode, KeyEvent event) {
	                    // If the event is a key-down event on the "enter" button
	                    if (event.getAction() == KeyEvent.ACTION_DOWN){
	                    	
		                    if(keyCode == KeyEvent.KEYCODE_ENTER){
		                    	
		                    	if(!et_mail.getText().toString().contentEquals("") &&
		    						!et_tel.getText().toString().contentEquals("") &&
		    						!et_pass.getText().toString().contentEquals("")){
			                    	
		    						if(isValidEmail(et_mail.getText().toString())){
		    								if(isPhoneNumberValid(et_tel.getText().toString())){
		    									if(et_pass.getText().toString().length() > 5){
		    									mail = et_mail.getText().toString();
				    							tel = et_tel.getText().toString();
				    							pass = et_pass.getText().toString();
				    							hideKeyboard(et_mail);
				    							pd.show();
				    							new Connection().execute("");
		    								}else{
												final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
												mMaterialDialog
													.setTitle(sifre_hata)
													.setMessage(sifre_info1)
													.setPositiveButton(kapat, new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															mMaterialDialog.dismiss();
														}
													})
													.setCanceledOnTouchOutside(true)
													.show();
											}
		    								}
		    								else{
		    									final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
				    							mMaterialDialog
				    								.setTitle(form)
				    								.setMessage(tel_bilgi)
				    								.setPositiveButton(kapat, new View.OnClickListener() {
				    									@Override
				    									public void onClick(View v) {
				    										mMaterialDialog.dismiss();
				    									}
				    								})
				    								.setCanceledOnTouchOutside(true)
				    								.show();
		    								}
		    							}
		    							else{
		    								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
			    							mMaterialDialog
			    								.setTitle(form)
			    								.setMessage(email)
			    								.setPositiveButton(kapat, new View.OnClickListener() {
			    									@Override
			    									public void onClick(View v) {
			    										mMaterialDialog.dismiss();
			    									}
			    								})
			    								.setCanceledOnTouchOutside(true)
			    								.show();
		    							}
	                    			}else{
		    						final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
		    						mMaterialDialog
		    							.setTitle(form)
		    							.setMessage(alan)
		    							.setPositiveButton(kapat, new View.OnClickListener() {
		    								@Override
		    								public void onClick(View v) {
		    									mMaterialDialog.dismiss();
		    								}
		    							})
		    							.setCanceledOnTouchOutside(true)
		    							.show();
		    						}
		    						return true;
		                    	}// END KEY ENTER
		                        
		                    	else if(keyCode == KeyEvent.KEYCODE_DEL){
		                    		keyDel = 1;
		                    	}
		                    	
	                    }
	                    // DEL and every other key are passed on to the field by returning false.
	                    return false;
	                }
				});
			}
			
			if(position == 3){
				
				vi = inflater.inflate(R.layout.page5, null);
				  
				final ListView list = (ListView)vi.findViewById(R.id.list);
		        list.setOnItemClickListener(new OnItemClickListener() {
		
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Takes the StartMain.part2 entry at the tapped row. The list's adapter
						// reads the same array, so rows and positions line up.
						city = StartMain.part2[position];
						mJazzy.setCurrentItem(4);
					}
		        	
		        });
		
		        lazy adapter = new lazy(NewUser.this);
		
		        list.setAdapter(adapter);
			}
			
			if(position == 4){
				
				vi = inflater.inflate(R.layout.page6, null);
				
				MyTextView tv_negative = (MyTextView)vi.findViewById(R.id.tv_negative);
				tv_negative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes back to the city list so the choice can be changed.
						mJazzy.setCurrentItem(3);
					}
				});
				
				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				tv_positive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Restarts at the agreement page. The other pages keep their entries
						// because the offscreen limit keeps every page alive.
						mJazzy.setCurrentItem(0);
					}
				});
				
				MyTextView tv_complete = (MyTextView)vi.findViewById(R.id.tv_complete);
				tv_complete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// NewAccount posts everything the earlier pages collected; its
						// onPostExecute dismisses this progress dialog.
						pd.show();
		      		  	new NewAccount().execute("");
					}
				});
				
			}

			// The PagerAdapter contract requires the page to be added to the container here. The
			// same object is returned as the key that isViewFromObject compares by identity.
			container.addView(vi);
			return vi;
		}
	
		@Override
		public int getCount() {
			// Page count reported to the pager; instantiateItem gives any position without its own
			// branch the placeholder layout.
			return 6;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((LinearLayout) object);
		}

	}
	
	/**
	 * List adapter over StartMain.part2, the same array page 3 reads when a row is tapped, so the
	 * row count follows that array's length.
	 */
	class lazy extends BaseAdapter {
	    private LayoutInflater mInflater;
	    Activity activity;
	
	    public lazy(Activity activity) {
	    	mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	this.activity = activity;
	    }
	
	    @Override
	    public int getCount() {
	        return StartMain.part2.length;
	    }
	
	    @Override
	    public String getItem(int position) {
	        return StartMain.part2[position];
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public View getView(final int position, View view, ViewGroup parent) {   	
	    	
	    	final ViewHolder holder;
	    	
	    	// Inflates a row only when no recycled view is given. The holder is stored as the tag
	    	// so a recycled row gets it back.
	    	if (view == null) {
				LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.new_list_item, null);
		
						// Creates a ViewHolder and stores it as the view's tag
						holder = new ViewHolder();
					
						view.setTag(holder);
			} else {
			// Get the ViewHolder back from the recycled view
					holder = (ViewHolder) view.getTag();
				}
			
			// text1 is looked up and set on every call, so each row shows the city at its own
			// position whether or not the view was recycled.
			holder.text1 = (MyTextView) view.findViewById(R.id.text1);
			holder.text1.setText(StartMain.part2[position]);

	        return view;
	    }
	
	    public class ViewHolder{
	        public MyTextView text1;
	    }
	}
	
	/**
	 * Checks on a background thread whether the entered e-mail is already registered and returns a
	 * status to onPostExecute. "" means free, "mail" means taken, "hata" means the server call or
	 * second online check failed, and "false" means the connectivity check failed or an exception
	 * was thrown.
	 */
	private class Connection extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... args) {
			
			String status = "false";
			
			try
	    	{
	    		// CONNECTION CONTROL
				
				String link = "http://connection-check.example/check_con.php";
			    URL url = new URL(link);
			    	
			    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				// Get the response
				InputStream is = conn.getInputStream();
				
				// Convert the response to a string wrapping the stream with a BufferedReader
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		        String webPage = "";        
		        String data = "";
	
		        // Lines are joined with no separator, so a reply of "ONLINE" followed by a newline
		        // still compares equal below.
		        while ((data = reader.readLine()) != null){
		            webPage += data ;
		        }
		        reader.close(); conn.disconnect();
		    	
		        // Any other reply, including an empty one, ends with status "false".
		        if(webPage.contentEquals("ONLINE")){
		        	
		        	parser = new XMLParser();
		
			        NodeList nl = null;
					
			        String responseBody="";
			          
					// A second check through XMLParser.isOnline must also pass; otherwise the
					// status is "hata".
					if(XMLParser.isOnline()){
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			        	
						// Both values pass through StartMain.base64Encode; the e-mail goes as
						// param1 and the language id as param2.
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(mail)));
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(MyApplication.language_id)));
						
						String xml = MyApplication.post1(nameValuePairs, MyApplication.path+"/account_panel/check_account_exist.php");
						
						// A null result from post1, or the text "fail", counts as a server error.
						if(xml != null && !xml.contentEquals("fail")){
							
							// Everything up to and including the first '>' is dropped before
							// parsing; e.g. "<head><rows>…" becomes "<rows>…". With no '>',
							// indexOf gives -1 and substring(0) keeps the whole text.
							int n = xml.indexOf(">");
							responseBody = xml.substring(n+1);
			        		
			        		Document doc = parser.getDomElement(responseBody);
			    			
			    			nl = doc.getElementsByTagName("row");
			    			// Each row overwrites part1 and part2, so with several rows the last
			    			// one decides.
			    			for (int i = 0; i < nl.getLength(); i++) {
			    	            Element e = (Element) nl.item(i);
			    	            
			    	            part1 = parser.getValue(e,"part1");
			    	            part1 = StartMain.base64Decode(part1);
			    	            
			    	            part2 = parser.getValue(e,"part2");
			    	            part2 = StartMain.base64Decode(part2);
			    			}
			    			
			    			// Only a decoded part1 of exactly "OK" means the e-mail is free. Any
			    			// other value is reported as an e-mail already in use.
			    			status = part1.contentEquals("OK") ? "" : "mail";
						}
						else{
							status = "hata";
						}
					}
					else{
						status = "hata";
		        	}
		        }// CONNECTION ONLINE
		        else{
		        	status = "false"; 
				}
			}
			catch(Exception e)
			{
				status = "false";
			}
			
			return status;
		}
		
				
		@Override
		protected void onPostExecute (String status){
			
			// Dismissed before any branch, so no outcome leaves the progress dialog on screen.
			if(pd != null)pd.dismiss();
			
			// On success the wizard skips straight to the city page. Dialogs are shown only while
			// the activity is not finishing, so none is attached to a closing window.
			if(status.contentEquals("")){
				mJazzy.setCurrentItem(3);
			}else if(status.contentEquals("mail") && !isFinishing()){
				final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog
					.setTitle(kayitli) 
					.setMessage(mail+kullan)
					.setPositiveButton(kapat, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					})
					.setCanceledOnTouchOutside(true)
					.show();
			}else if(!isFinishing()){
				final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog
					.setTitle(hata)
					.setMessage(hata_info)
					.setPositiveButton(kapat, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					})
					.setCanceledOnTouchOutside(true)
					.show();
			}
		}
	}
	
	/**
	 * Submits the collected form on a background thread. On an "OK" reply it builds the USER,
	 * stores it in StartMain and persists it as JSON. Status "" means success; "hata" and "false"
	 * keep the meanings used by Connection.
	 */
	private class NewAccount extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... args) {
			
			String status = "";
			
			try
	    	{
	    		// CONNECTION CONTROL
				
				String link = "http://connection-check.example/check_con.php";
			    URL url = new URL(link);
			    	
			    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				// Get the response
				InputStream is = conn.getInputStream();
				
				// Convert the response to a string wrapping the stream with a BufferedReader
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		        String webPage = "";        
		        String data = "";
	
		        while ((data = reader.readLine()) != null){
		            webPage += data ;
		        }
		        reader.close(); conn.disconnect();
		    	
		        if(webPage.contentEquals("ONLINE")){
		        	
		        	XMLParser parser = new XMLParser();
		
					if(XMLParser.isOnline()){
						
				        Document doc = null;
		    			NodeList nl = null;
				        String responseBody="";
				        
				        String device_model = "";
						String os_version = "";
								
						try{
							// Build values are read in their own try, so a failure leaves both as
							// empty strings without stopping registration.
							device_model = Build.MANUFACTURER + " " + Build.MODEL;
			                os_version =  Build.VERSION.RELEASE;
		                }
		                catch (Exception e){
		                	e.printStackTrace();
		                }
						
						// Without a location, lat and lon are sent as "0.0" and both city fields
						// as empty strings.
						double lat = 0;
						double lon = 0;
						String coor_city = "";
						String coor_sub_city = "";
	  		        	
						GPSTracker gps = new GPSTracker(NewUser.this);
					    	
					    if(gps.canGetLocation()){   		
					    	lat = gps.getLatitude();
					        lon = gps.getLongitude();
					        
					        Geocoder geocoder;
						    List<Address> addresses = null;
						    geocoder = new Geocoder(NewUser.this, Locale.getDefault());
						    
						    try {
						    	
								// Asks for at most one address and takes its locality and
								// sub-admin area. An IOException from the geocoder leaves them
								// empty and registration continues.
								addresses = geocoder.getFromLocation(lat, lon, 1);
							    if(addresses.size()>0){
								    coor_city = addresses.get(0).getLocality();       
								    coor_sub_city = addresses.get(0).getSubAdminArea();
							    }
						    	
						    } catch (IOException e) {
						    	e.printStackTrace();
						    }
					    }
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			        	
						// param1 to param6 carry the checked form values. param8, param14 and
						// param18 all carry StartMain.android_id, and param9 is the constant "A".
						// param10 to param13 carry the location, param15 and param17 the device
						// model and OS release, and param19 the app version, or empty when
						// StartMain.version is null.
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(name)));
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(surname)));
						nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(mail)));
						nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(pass)));
						nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(tel)));
						nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(city)));
				    	nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param9", StartMain.base64Encode("A")));
				    	nameValuePairs.add(new BasicNameValuePair("param10", StartMain.base64Encode(""+lat)));
						nameValuePairs.add(new BasicNameValuePair("param11", StartMain.base64Encode(""+lon)));
						nameValuePairs.add(new BasicNameValuePair("param12", StartMain.base64Encode(coor_city)));
						nameValuePairs.add(new BasicNameValuePair("param13", StartMain.base64Encode(coor_sub_city)));
						
						nameValuePairs.add(new BasicNameValuePair("param14", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param15", StartMain.base64Encode(device_model)));
						nameValuePairs.add(new BasicNameValuePair("param17", StartMain.base64Encode(os_version)));
						
						nameValuePairs.add(new BasicNameValuePair("param18", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param19", StartMain.base64Encode(StartMain.version != null ? StartMain.version : "")));
						
						String xml = MyApplication.post1(nameValuePairs, MyApplication.path+"/account_panel/new_account.php");
						
						if(xml != null && !xml.contentEquals("fail")){
							
							// Same prefix stripping as in Connection: everything through the first
							// '>' is dropped.
							int n = xml.indexOf(">");
							responseBody = xml.substring(n+1);
			        		
			        		doc = parser.getDomElement(responseBody);
			    			
			    			if(doc != null)
			    				nl = doc.getElementsByTagName("row");
			    			
			    			for (int i = 0; i < nl.getLength(); i++) {
			    	            Element e = (Element) nl.item(i);
			    	            
			    	            loginPart1 = parser.getValue(e,"part1");
			    	            loginPart1 = StartMain.base64Decode(loginPart1);

			    	            loginPart2 = parser.getValue(e,"part2");
			    	            loginPart2 = StartMain.base64Decode(loginPart2);
			    	            
			    	            loginPart3 = parser.getValue(e,"part3");
			    	            loginPart3 = StartMain.base64Decode(loginPart3);
			    	            
			    	            String part4 = parser.getValue(e,"part4");
				    	        part4 = StartMain.base64Decode(part4);
				    	        
				    	        // Splits on the literal text "[#]"; the brackets are escaped
				    	        // because they are regex metacharacters. E.g. "7[#]Ali[#]Kaya"
				    	        // gives three fields.
				    	        loginPart4 = part4.split("\\[#\\]");
			    			}
			    			
			    			// loginPart1 must be exactly "OK"; any other value yields "hata".
			    			if(loginPart1.contentEquals("OK")){
			    				
			    				// USER takes nine fields in the order the server sends them.
			    				// Missing trailing fields become empty strings, so a reply with
			    				// only three fields still builds a user.
			    				USER user = new USER(loginPart4.length > 0 ? loginPart4[0] : "",
				    					loginPart4.length > 1 ? loginPart4[1] : "",
				    					loginPart4.length > 2 ? loginPart4[2] : "",
				    					loginPart4.length > 3 ? loginPart4[3] : "",
				    					loginPart4.length > 4 ? loginPart4[4] : "",
				    					loginPart4.length > 5 ? loginPart4[5] : "",
				    					loginPart4.length > 6 ? loginPart4[6] : "",
				    					loginPart4.length > 7 ? loginPart4[7] : "",
				    					loginPart4.length > 8 ? loginPart4[8] : "");
					    			
			    				// Publishes the new user to StartMain's static fields before the
			    				// caller sees the result, so code there can read it at once.
			    				StartMain.welcome = "no";
					    		StartMain.main_user = user;
					    		StartMain.user_id = user.id;
					    		
					    		// The same user is serialized with Gson and written under the key
					    		// "USER" through StartMain.e. commit is called here, on the
					    		// background thread, before status marks success.
					    		Gson gson = new Gson();
					    		String json = gson.toJson(user);
					    		StartMain.e.putString("USER", json);
					    		StartMain.e.commit();
			    				
			    				status = "";
			    			}else
			    				status = "hata";
			    				
						}
						else{
							status = "hata";
						}
					}
					else{
						status = "hata";
		        	}
		        }// CONNECTION ONLINE
		        else{
		        	status = "false"; 
				}
			}// END TRY
			catch(Exception e)
			{
				status = "false"; 
			}
			
			return status;
		}
		
				
		@Override
		protected void onPostExecute (String status){
			
			if(pd != null)pd.dismiss();
			
			// On success loginPart2 goes back to the caller as the "mes" extra and this activity
			// closes. Any other status shows the connection dialog while the activity is still
			// open.
			if(status.contentEquals("")){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", loginPart2);
				setResult(RESULT_OK,returnIntent);
				finish();
			}else if(!isFinishing()){
				final MaterialDialog  mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog
					.setTitle(baglanti)
					.setMessage(baglanti_info)
					.setPositiveButton(kapat, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					})
					.setCanceledOnTouchOutside(true)
					.show();
			}
		}
	}

	/**
	 * Attaches a watcher that upper-cases the first character of the field after every edit, and
	 * adds a one-shot helper to place the cursor after each replacement.
	 */
	public void setCapitalizeTextWatcher(final EditText editText) {
	    TextWatcher textWatcher = new TextWatcher() {
	        int mStart = 0;

	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {   }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // Records where the latest change ends; e.g. typing one letter into an empty field
	            // gives 0 + 1 = 1.
	            mStart = start + count;
	        }
	        public void afterTextChanged(Editable s) {
	            String input = s.toString();
	            String capitalizedText = null;
	            // Empty text is left as is. Otherwise only the first character is upper-cased,
	            // using the default locale, so "ali" becomes "Ali" and the rest is untouched.
	            if (input.length() < 1) capitalizedText = input; else
	                capitalizedText = input.substring(0, 1).toUpperCase() + input.substring(1);
	            // Once the text is capitalized it equals the field's content, so the setText below
	            // re-enters this watcher without calling setText again, which ends the recursion.
	            if(!capitalizedText.equals(editText.getText().toString())){
	                // Restores the cursor position once the capitalized text is set
	                editText.addTextChangedListener(new TextWatcher() {
	                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
	                    // Runs after the outer watcher has also seen this replacement, so mStart
	                    // here is the value that setText's own onTextChanged call stored. The
	                    // listener removes itself, so it acts only for this one setText.
	                    public void afterTextChanged(Editable s) {
	                        editText.setSelection(mStart);
	                        editText.removeTextChangedListener(this);
	                    }
	                });
	                editText.setText(capitalizedText);
	            }
	        }
	    };
	    editText.addTextChangedListener(textWatcher);
	}
}
