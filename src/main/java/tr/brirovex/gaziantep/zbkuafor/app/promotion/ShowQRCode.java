/*
 * Full-screen, zoomable viewer for an image passed in as bytes under the "byteArray" extra. The
 * bytes are decoded into a bitmap on a TouchImageView, the header text comes from string resource
 * s88, and tapping lyt_close finishes the activity.
 */
package tr.brirovex.gaziantep.zbkuafor.app.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import tr.brirovex.extras.TouchImageView;
import tr.brirovex.gaziantep.zbkuafor.R;

public class ShowQRCode extends Activity{
	private TouchImageView image;
	private TextView tvCikis,tvName;
	private DecimalFormat df;
	LinearLayout lyt_close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_touchimageview2);
        // The bitmap is decoded only when the extra is present; otherwise the image view keeps
        // whatever the layout gives it.
        if(getIntent().hasExtra("byteArray")) {
            image = (TouchImageView) findViewById(R.id.img);
            // The whole array is decoded, from offset 0 to its full length.
            Bitmap b = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byteArray"), 0, getIntent().getByteArrayExtra("byteArray").length);
            image.setImageBitmap(b);
        }
        // Looked up again without a condition so that image is non-null when the touch listener is
        // attached below, even when no byteArray extra was sent.
        image = (TouchImageView)findViewById(R.id.img);
        tvName = (TextView) findViewById(R.id.name);
        lyt_close = (LinearLayout) findViewById(R.id.lyt_close);
        lyt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        tvName.setText(getResources().getString(R.string.s88));
        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                image.getScrollPosition();
                image.getZoomedRect();
                image.getCurrentZoom();
                image.isZoomed();
            }
        });
    }
}
