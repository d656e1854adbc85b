/*
 * Shows one collection as a staggered image grid. It reads a title and a photo string from the
 * intent. The photo string is split on "[#]" to feed the StaggeredAdapter, and tapping any cell
 * opens GaleriAll with the whole unsplit string. The same margin value spaces the cells and pads
 * the grid's sides.
 */
package tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.origamilabs.library.views.StaggeredAdapter;
import com.origamilabs.library.views.StaggeredGridView;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.GaleriAll;

public class KoleksiyonSingle extends Activity {
	private String baslik;
	private String photo;
	LinearLayout top_left;
	private MyTextView tv_baslik;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Intent intent = getIntent();
	    baslik = intent.getStringExtra("baslik");
	    // Must be present, since it is split below without a null check.
	    photo = intent.getStringExtra("photo");
		    	    
	    setContentView(R.layout.koleksiyon_single);
		    
	    tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
	    tv_baslik.setText(baslik);
	    top_left = (LinearLayout) findViewById(R.id.top_left);
	    top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();		        
			}
		});
		
		StaggeredGridView gridView = (StaggeredGridView) findViewById(R.id.staggeredGridView1);
		gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener(){
            @Override
            public void onItemClick(final StaggeredGridView parent, final View view, final int position, final long id) {
            	Intent i = new Intent(KoleksiyonSingle.this, GaleriAll.class);
 		        // The tapped position is not passed on, so each cell opens the gallery with the
 		        // full photo list.
 		        i.putExtra("photo", photo);
 		        startActivity(i);	
            }
        });
		
		// The dp10 dimension is converted to pixels for the current screen density.
		int margin = getResources().getDimensionPixelSize(R.dimen.dp10);

        gridView.setItemMargin(margin); // set the GridView margin

        gridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well 
		
		// For example "a.jpg[#]b.jpg" gives a two-cell grid; a string with no "[#]" gives a single
		// cell.
		StaggeredAdapter adapter = new StaggeredAdapter(this, R.id.imageView1, photo.split("\\[#\\]"));
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
