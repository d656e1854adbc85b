/*
 * Builds a list of videos from the video extra and plays the chosen one. onCreate splits the extra
 * into entries, sets up the list and header, shows a progress dialog and starts Connection. After
 * a status check, the task splits each entry into a title and a link. YouTube links get a
 * thumbnail URL built from extractYoutubeId. Other links are treated as Vimeo and resolved through
 * GET into an SD mp4 URL and a thumbnail. Results land in the static videoList, which the lazy
 * adapter reads directly; a tap opens the mp4 with ACTION_VIEW or the YouTube app, falling back to
 * the browser.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.zbkuafor.R;

public class VideoGaleri extends Activity {
	private TransparentProgressDialog pd;
	JazzyListView list;
	public lazy adapter;

	LinearLayout top_left;
	private MyTextView tv_baslik;
	private String baslik;
	private String top_baslik, video;
	/**
	 * Each element is one "title[#]link" entry taken from the video extra.
	 */
	private String[] videos;
	public String[] respPart1, respPart2;
	protected String icerik;

	/**
	 * Static and read directly by the adapter; it is replaced by a new list each time the status
	 * check passes.
	 */
	public static ArrayList<HashMap<String, String>> videoList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		top_baslik = intent.getStringExtra("baslik");
		video = intent.getStringExtra("video");
		// The video extra must be present, or split throws. For example, "A[#]url1[##]B[#]url2"
		// gives two entries.
		videos = video.split("\\[##\\]");

		setContentView(R.layout.list_layout);
		list = (JazzyListView) findViewById(R.id.list);
		list.setTransitionEffect(4);
		list.setDividerHeight(1);

		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(top_baslik);

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();

		Connection connect = new Connection();
		connect.execute("IMAGE_IDS");
	}

	/**
	 * Uses the last path segment of the link as the Vimeo id, so ".../video/12345" gives "12345",
	 * then fetches that id's player config. It returns the concatenated body, "" if any exception
	 * occurs, and "FAIL" only when the entity stream is null.
	 */
	public String GET(String link) {
		String id = link.substring(link.lastIndexOf("/") + 1);
		String url = "https://player.vimeo.com/video/" + id + "/config";
		String result = "";
		InputStream inputStream = null;
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null) {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					result += line;
				}
				inputStream.close();
			} else
				result = "FAIL";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	protected static String extractYoutubeId(String url) throws MalformedURLException {
		String id = null;
		try {
			String query = new URL(url).getQuery();
			if (query != null) {
				String[] param = query.split("&");
				for (String row : param) {
					String[] param1 = row.split("=");
					if (param1[0].equals("v")) {
						id = param1[1];
					}
				}
			} else {
				if (url.contains("embed")) {
					id = url.substring(url.lastIndexOf("/") + 1);
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
		return id;
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String return_var = "false";
			try {
				// Make sure the server is reachable before loading the videos
				String link = "http://status.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close(); conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {
					// Rebuilt on each run, so a retry starts from an empty list and fresh arrays.
					videoList = new ArrayList<HashMap<String, String>>();
					respPart1 = new String[videos.length];
					respPart2 = new String[videos.length];
					for (int k = 0; k < videos.length; k++) {
						// Each entry must contain [#], because temp[1] is read; an entry without
						// it throws and the whole load ends with "false".
						String[] temp = videos[k].split("\\[#\\]");
						respPart1[k] = temp[0];
						respPart2[k] = temp[1];

						// A plain substring test decides the type: any link not containing
						// "youtube" is sent to the Vimeo config lookup.
						if (!respPart2[k].contains("youtube")) {
							String info = GET(respPart2[k]);

							// An entry whose GET returns "FAIL" is silently skipped. A "" result
							// makes the JSONObject constructor throw, which ends the whole load
							// with "false".
							if (!info.contentEquals("FAIL")) {
								JSONObject jObject = new JSONObject(info);
								// Walks request.files.h264.sd.url for the playable link, then
								// reparses the same body to read video.thumbs, key "960", for the
								// thumbnail.
								JSONObject jsonData = new JSONObject(
										jObject.getString("request"));
								JSONObject jsonData1 = new JSONObject(
										jsonData.getString("files"));
								JSONObject jsonData2 = new JSONObject(
										jsonData1.getString("h264"));
								JSONObject jsonData3 = new JSONObject(
										jsonData2.getString("sd"));

								String videoLink = jsonData3.getString("url");

								JSONObject Json = new JSONObject(info);
								JSONObject JsonData = new JSONObject(
										Json.getString("video"));
								JSONObject JsonData1 = new JSONObject(
										JsonData.getString("thumbs"));
								String thumbnail = JsonData1.getString("960");

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("title", respPart1[k]);
								map.put("link", videoLink);
								map.put("img", thumbnail);
								map.put("type", "vimeo");
								videoList.add(map);
							}
						} else {
							String id = extractYoutubeId(respPart2[k]);
							// If no id was found, this URL contains the text "null" in place of
							// the id.
							String img_link = "http://img.youtube.com/vi/" + id
									+ "/0.jpg";
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("title", respPart1[k]);
							map.put("link", respPart2[k]);
							map.put("img", img_link);
							map.put("type", "youtube");
							videoList.add(map);
						}
					}
					// Set even when some Vimeo entries were skipped, so the list can be shorter
					// than videos.
					return_var = "true";
				} else {
					return_var = "false";
				}
			} catch (Exception e) {
			}
			return return_var;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}

			if (result.contentEquals("true")) {
				// The list argument is ignored; the adapter counts and binds from the static
				// videoList.
				adapter = new lazy(VideoGaleri.this, videoList);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else if (!isFinishing()) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(
						VideoGaleri.this);

				mMaterialDialog.setTitle("Hata Oluştu !")
						.setMessage("Lütfen tekrar deneyiniz...")
						.setPositiveButton("Yenile", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();

								// Shows the same progress dialog again, since onPostExecute
								// dismisses it on every run.
								pd.show();

								Connection connect = new Connection();
								connect.execute("IMAGE_IDS");
							}
						})
						.setNegativeButton("Vazgeç", new View.OnClickListener() {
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
		private LayoutInflater inflater = null;
		Context mContext;

		/**
		 * The list argument is not kept; counts and rows come from videoList.
		 */
		public lazy(Context context, ArrayList<HashMap<String, String>> d) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.video_row, null);

				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are bound from videoList by position. Ion loads the thumbnail asynchronously
			// and shows logo_grey both while loading and on error.
			holder.title.setText(videoList.get(position).get("title"));
			String images = videoList.get(position).get("img");

			Ion.with(holder.img).placeholder(R.drawable.logo_grey)
					.error(R.drawable.logo_grey).load(images);

			// Set on every bind, so a recycled row captures the current position rather than the
			// one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (videoList.get(position).get("type")
							.contentEquals("vimeo")) {

						Intent intent = new Intent();
						// The stored Vimeo link is the direct SD file URL, so it is opened with a
						// generic viewer typed video/mp4.
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(videoList.get(
								position).get("link")), "video/mp4");
						startActivity(intent);
					} else {
						try {
							Intent intent = null;
							try {
								// The vnd.youtube scheme with the extracted id targets the YouTube
								// app. If no activity handles it, the catch below opens the web
								// watch URL with the same id.
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + extractYoutubeId(videoList.get(position).get("link"))));
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							// Fall back to the browser when no YouTube app is installed
							Intent intent = null;
							try {
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + extractYoutubeId(videoList.get(position).get("link"))));
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							startActivity(intent);
						}
					}

				}
			});

			return convertView;
		}

		public class ViewHolder {
			ImageView img;
			TextView title;
		}
	}
}
