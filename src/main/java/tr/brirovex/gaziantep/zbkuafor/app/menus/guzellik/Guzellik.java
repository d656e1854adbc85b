/*
 * Static beauty menu screen. It puts the title extra in the header and closes on the top-left
 * button. Two tiles start LongTimeLiner and Koleksiyon, each with its own fixed title extra, and a
 * description text is set from a literal.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.gaziantep.zbkuafor.R;

public class Guzellik extends Activity {
	private String baslik;
    private LinearLayout top_left;
	private MyTextView tv_baslik;
	LinearLayout lay_ltl, lay_collection;
	TextView tv_aciklama;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.guzellik);
	    
	    Intent intent = getIntent();
	    // Title comes from the caller's extra; if it is missing the header receives null.
	    baslik = intent.getStringExtra("baslik");
	    
	    tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
	    tv_baslik.setText(baslik);
	    top_left = (LinearLayout) findViewById(R.id.top_left);
	    top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();		        
			}
		});
	    lay_ltl = (LinearLayout) findViewById(R.id.lay_ltl);
	    lay_ltl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Guzellik.this, LongTimeLiner.class);
				// The next screen reads this fixed value as its title, so the tile's title does
				// not depend on the one this screen got.
				i.putExtra("baslik", "LONG TIME LINER");
				startActivity(i);			        
			}
		});
	    
	    lay_collection = (LinearLayout) findViewById(R.id.lay_collection);
	    lay_collection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Guzellik.this, Koleksiyon.class);
				// Koleksiyon shows this extra in its header.
				i.putExtra("baslik", "Koleksiyon");
				startActivity(i);			        
			}
		});
	    
	    tv_aciklama = (TextView) findViewById(R.id.tv_aciklama);
	    // The description is built in code from literal strings rather than read from resources.
	    tv_aciklama.setText("\u0130\u015fe \u00e7\u0131rakl\u0131k k\u00fclt\u00fcr\u00fc ile ba\u015flayan,mesleklerinin bir nevi sanat oldu\u011funa inanm\u0131\u015f kuaf\u00f6rlerin bir araya gelmesi ile olu\u015fuyor Demo Salon...\n\n"+
"Butik kuaf\u00f6r anlay\u0131\u015f\u0131na sahip, ad\u0131nda bulunan 'ekip' ruhunu misyon edinmi\u015f, yeteneklerini e\u011fitim ile destekleyerek, "+
"sa\u00e7lar\u0131n\u0131za imza atmaya g\u00f6n\u00fcll\u00fc, amat\u00f6r ruhunu kaybetmemekte kararl\u0131 olan Demo Salon hizmet vermeye ba\u015flad\u0131! Her metrekaresini "+
"b\u00fcy\u00fck bir keyif ve \u00f6zenle yapt\u0131\u011f\u0131m\u0131z salonumuzda bulu\u015fmak \u00fczere...");
	}
}
