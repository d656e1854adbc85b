/*
 * Sets up shared app state when the process starts and provides a blocking form-POST helper.
 * onCreate initialises the global ImageLoader and stores a SharedPreferences instance and its
 * editor in static fields, so other classes can read and write preferences through MyApplication.
 * post1 sends form data to a full URL and returns the response body, or "fail" on error.
 * Hizmetlerimiz calls it from a background task, building the URL as path plus a script name.
 */
package tr.brirovex.gaziantep.zbkuafor;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyApplication extends Application
{
	
	public static String launcher_badge = "http://www.backend.example/SALON/mobil/account_panel/get_launcher_notitication_count.php";
		
		public static String language_id = "1";
		public static String package_name = "tr.brirovex.gaziantep.zbkuafor";
		public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
		
		public static String online = "http://backend.example/check_con.php";
		public static String path = "http://www.backend.example/SALON/mobil";
		public static final String FILE_UPLOAD_URL = "http://backend.example/SALON/mobil/account_panel/change_pofile_image.php";	
		public static final String FILE_REQUEST_URL = "http://backend.example/SALON/mobil/add_request_image.php";
		public  static final String IMAGE_DIRECTORY_NAME = "temp1";
		public static final String FILE_LIFE_UPLOAD_URL = "http://backend.example/SALON/mobil/life_services/add_request_image.php";		
		static final String SERVER_URL_CUSTOMER = "http://www.backend.example/" + "SALON" + "/" + "mobil/gcm/register_customer.php";
		
		/**
		 * The static editor and preferences are null until onCreate runs, and all callers share
		 * this one editor.
		 */
		public  static SharedPreferences.Editor e;
		public static  SharedPreferences myPrefs;
		public static Typeface tfHelvacticaNeueBold,tfHelvetica;		
		@Override
		public void onCreate()
		{
			super.onCreate();
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
			ImageLoader.getInstance().init(config);
			
			MyApplication.myPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()); 
			// This assignment replaces the one above, so myPrefs and e both refer to the private
			// file named "myPrefs".
			MyApplication.myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
			MyApplication.e = myPrefs.edit();
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
		}
		
		/**
		 * Blocks until the whole response is read, which is why the caller runs it in
		 * doInBackground. The pairs are form-encoded as UTF-8 and posted to services_part, which
		 * must be a complete URL. The body is decoded as UTF-8. Callers must compare the result
		 * against "fail", because protocol and I/O errors return that string instead of throwing.
		 */
		public static String post1(List nameValuePairs,String services_part)
		{
			String result2="";
			HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(services_part);
	        try
	        {
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
	            	            
	            HttpResponse response = httpclient.execute(httppost);
	          
	            HttpEntity resEntity = response.getEntity();
	                      
	            result2 = EntityUtils.toString(resEntity, "UTF-8");
	            
	        } catch (ClientProtocolException e) {
	        	e.printStackTrace();
	        	result2 = "fail";
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	result2 = "fail";
	        }
			return result2;
			
		}
}
