/*
 * Splits one delimited string of image URLs into a grid of centre-cropped cells loaded through
 * Ion, with a grey logo while loading and on error. Any tap opens the full gallery with the same
 * unsplit string; the tapped position is not passed on.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.GaleriAll;

/** The photos of "photo" (URLs split on "[#]") in a grid; a tap opens them all in GaleriAll. */
public class FotoGaleri extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_layout6);
		final String photo = getIntent().getStringExtra("photo");
		((MyTextView) findViewById(R.id.tv_baslik)).setText(getIntent().getStringExtra("baslik"));
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each cell is half the screen width tall; on a 1080-pixel-wide screen that is 540 pixels.
		final int cell = getResources().getDisplayMetrics().widthPixels / 2;
		GridView list = (GridView) findViewById(R.id.list);
		// The layout id 0 is never inflated because getView builds its own views. The escapes make
		// the literal "[#]" the separator, so "a.jpg[#]b.jpg" gives two cells.
		list.setAdapter(new ArrayAdapter<String>(this, 0, photo.split("\\[#\\]")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is; its size, crop and image are all set again
				// below, so no earlier picture stays in it.
				ImageView img = convertView != null ? (ImageView) convertView : new ImageView(FotoGaleri.this);
				img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cell));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Ion.with(img).placeholder(R.drawable.logo_grey).error(R.drawable.logo_grey).load(getItem(position));
				return img;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(FotoGaleri.this, GaleriAll.class);
				i.putExtra("photo", photo);
				startActivity(i);
			}
		});
	}
}
