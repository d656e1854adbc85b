package tr.brirovex.gaziantep.zbkuafor.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.gaziantep.zbkuafor.R;

/**
 * The salon's own ad, shown before the menu. "onemli" holds its title, image URL and text; closing
 * it, by its button or by back, answers RESULT_OK.
 */
public class SelfAd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_ad);
		String[] onemli = getIntent().getStringArrayExtra("onemli");

		((MyTextView) findViewById(R.id.tv_baslik)).setText(onemli.length > 0 ? onemli[0] : "");
		((MyTextView) findViewById(R.id.tv_desc)).setText(onemli.length > 2 ? onemli[2] : "");
		if (onemli.length > 1 && !onemli[1].contentEquals("")) {
			Picasso.with(this).load(onemli[1]).placeholder(R.drawable.logo_grey).error(R.drawable.logo_grey)
					.into((ImageView) findViewById(R.id.img));
		}
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
