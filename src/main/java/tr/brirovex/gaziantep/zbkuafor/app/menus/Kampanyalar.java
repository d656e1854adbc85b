/*
 * Lists campaigns for the current user, loaded from the server when the screen opens, and opens a
 * gallery screen for a tapped entry. onCreate shows a progress dialog and starts a Connection
 * task. The task checks an availability endpoint, posts the encoded user id, parses the XML reply
 * into KampanyaItem objects in results and returns a status string. On "true" onPostExecute calls
 * initializeViews to set up the list, header and adapter. Otherwise a dialog offers a retry with a
 * new task or closes the screen. The lazy adapter holds no list of its own and reads the
 * activity's results field on every call.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus;

import android.app.Activity;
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

import tr.brirovex.classes.KampanyaItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.zbkuafor.MyApplication;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.GaleriAll;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class Kampanyalar extends Activity{

    JazzyListView list;
    private lazy adapter;

    private TransparentProgressDialog pd;

    private MyTextView tv_baslik;
    private String baslik = "";
    private LinearLayout top_left;

    /**
     * Replaced with a fresh list on each load. Both the adapter and the item click listener index
     * into this same list, so a list position always names the matching KampanyaItem.
     */
    ArrayList<KampanyaItem> results;
    /**
     * A field, so it keeps the last decoded row value across loads.
     */
    public String[] part1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The title extra is the only input taken from the intent; the campaign request uses the
        // logged-in user's id instead.
        baslik = intent.getStringExtra("baslik");

        setContentView(R.layout.list_layout);

        // Stays up until onPostExecute dismisses it, whatever status the task returns.
        pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
        pd.show();

        new Connection().execute("");

    }

    /**
     * Expects results to be assigned already, which holds when it is called from onPostExecute
     * after a "true" result.
     */
    public void initializeViews() {

        list = (JazzyListView) findViewById(R.id.list);
        list.setTransitionEffect(4);
        list.setDividerHeight(1);
        // A tap opens GaleriAll and passes the tapped campaign's image under the "photo" extra.
        // getItemId returns the position, so position indexes results directly.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {

                Intent i = new Intent(Kampanyalar.this, GaleriAll.class);
                i.putExtra("photo", results.get(position).getImage());
                startActivity(i);

            }
        });

        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);

        top_left = (LinearLayout) findViewById(R.id.top_left);
        // Tapping the header's left area closes this screen.
        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        adapter = new lazy();
        list.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }

    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Any exception inside the try block leaves this at "false", which the UI side handles
            // as a failure.
            String Return = "false";

            try {


                String link = MyApplication.online;

                HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
                // The connection waits up to 15 seconds to connect and 10 seconds for each read
                // before it throws, which ends in the "false" status.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                String webPage = "";

                // The body lines are concatenated without separators before the exact "ONLINE"
                // comparison.
                while ((line = reader.readLine()) != null) {
                    webPage += line;
                }
                reader.close(); conn.disconnect();

                // Any body other than "ONLINE" skips the campaign request and returns "hata".
                if (webPage.contentEquals("ONLINE")) {

                    XMLParser parser = new XMLParser();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // Both the user id and the constant "A" are base64-encoded through StartMain
                    // before posting.
                    nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
                    nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
                    String xml = MyApplication.post1(nameValuePairs, MyApplication.path + "/get_campaings_data_list.php");

                    // Assigned before the reply is checked, so a "bos" or "hata" result still
                    // leaves an empty, non-null list.
                    results = new ArrayList<KampanyaItem>();

                    // A null reply or the literal "fail" returns "bos" without any parsing.
                    if (xml != null && !xml.contentEquals("fail")) {
                        // Cuts off everything through the first '>', e.g. "<?xml
                        // version=\"1.0\"?><rows>…" becomes "<rows>…"; without any '>', indexOf is
                        // -1 and nothing is cut.
                        xml = xml.substring(xml.indexOf(">") + 1, xml.length());

                        String xml_data = xml;
                        Document doc = parser.getDomElement(xml_data);

                        NodeList nl = doc.getElementsByTagName("row");
                        int i;
                        if (nl != null) {

                            for (i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);

                                // Each row overwrites part1, so only the last row's decoded value,
                                // split on "[##]" into items, reaches the loop below.
                                part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");

                            }

                            // With no row elements, part1 is still null on a first load, and the
                            // list stays empty. An empty decoded value splits to [""], which gives
                            // an empty list too, and still "true".
                            if (part1 != null && part1[0].contentEquals("") == false) {

                                for (i = 0; i < part1.length; i++) {
                                    // An item's fields are split on "[#]", and absent fields are
                                    // passed as "": "x[#]y[#]z" gives "x", "y", "z", "", "".
                                    String[] temp = part1[i].split("\\[#\\]");

                                    KampanyaItem c = new KampanyaItem(
                                            (temp.length > 0) ? temp[0] : "",
                                            (temp.length > 1) ? temp[1] : "",
                                            (temp.length > 2) ? temp[2] : "",
                                            (temp.length > 3) ? temp[3] : "",
                                            (temp.length > 4) ? temp[4] : "");

                                    results.add(c);

                                }


                            }

                            // Reached whenever a NodeList came back, even if it held no items.
                            Return = "true";

                        } else {
                            Return = "hata";
                        }

                    } else {
                        Return = "bos";
                    }
                } else {
                    Return = "hata";
                }
            } catch (Exception e) {
            }

            return Return;
        }

        @Override
        protected void onPostExecute(String result) {

            if (pd != null) {
                pd.dismiss();
            }

            // Only "true" builds the list; every other status offers the retry dialog instead.
            if (result.contentEquals("true")) {

                initializeViews();

            } else if (!isFinishing()) {

                // Built only while the activity is not finishing, so a closing screen shows no
                // dialog.
                final MaterialDialog mMaterialDialog = new MaterialDialog(Kampanyalar.this);
                mMaterialDialog.setTitle("BAĞLANTI HATASI !")
                        .setMessage("Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...")
                        .setPositiveButton("Yenile", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                pd.show();
                                // A new Connection is needed because an AsyncTask cannot be
                                // executed twice. The progress dialog dismissed earlier is shown
                                // again for the retry.
                                new Connection().execute("IMAGE_IDS");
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

        private Activity activity;
        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(Kampanyalar.this);
        }

        /**
         * Reads the activity's results field, so the row count follows whichever list the last
         * load assigned.
         */
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder=null;
            if (view==null) {
                holder=new ViewHolder();

                view=inflater.inflate(R.layout.salon_row2, null);
                holder.tv_name=(MyTextView)view.findViewById(R.id.tv_name);
                holder.tv_date=(MyTextView)view.findViewById(R.id.tv_date);
                holder.img=(ImageView)view.findViewById(R.id.img);
                view.setTag(holder);
            } else
                holder=(ViewHolder)view.getTag();


            holder.tv_date.setText(results.get(position).getDate());

            holder.tv_name.setText(results.get(position).getTitle());

            // Ion stretches the campaign image to fill the view, showing logo_grey while it loads
            // and if loading fails.
            Ion.with(holder.img)
                    .fitXY()
                    .placeholder(R.drawable.logo_grey)
                    .error(R.drawable.logo_grey)
                    .load(results.get(position).getImage());


            return view;
        }

        public class ViewHolder{

            MyTextView tv_name;
            MyTextView tv_date;
            ImageView img;

        }

    }

}
