/*
 * Renders HTML passed in the starting intent inside a WebView, with the title taken from another
 * extra and a top-left button that closes the screen.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.gaziantep.zbkuafor.R;

/** The about page of LongTimeLiner: "desc" (HTML) shown as the page, "baslik" its title. */
public class Nedir extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_new);
		((MyTextView) findViewById(R.id.tv_baslik)).setText(getIntent().getStringExtra("baslik"));
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView1);
		// Colour 0 is fully transparent, so the layout's background shows through the page.
		webView.setBackgroundColor(0);
		webView.loadDataWithBaseURL("", getIntent().getStringExtra("desc"), "text/html", "UTF-8", "");
	}
}
