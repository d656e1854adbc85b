/*
 * Loads the URL from the starting intent into an in-page WebView with JavaScript on. The caller
 * learns the outcome only from the result code, which starts as cancelled and is switched to OK
 * just before finishing from the complete button.
 */
package tr.brirovex.gaziantep.zbkuafor.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.gaziantep.zbkuafor.R;

/** The survey page at "link". Finishing it answers RESULT_OK; leaving it answers RESULT_CANCELED. */
public class Survey extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey);
		// Set before anything else so that any exit, including the system back key, reports a
		// cancel unless the complete button overrides it.
		setResult(RESULT_CANCELED);

		((MyTextView) findViewById(R.id.tv_baslik)).setText("ANKET");
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, links followed inside the survey would be handed to an outside
		// browser instead of staying in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));

		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((MyTextView) findViewById(R.id.tv_complete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
