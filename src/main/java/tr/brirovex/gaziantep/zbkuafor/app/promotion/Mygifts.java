/*
 * Loads the user's gifts on a background task into a JazzyListView through RecordAdapter; a tap
 * encodes that record's second field as a QR image. qrPng turns ZXing's bit matrix into a bitmap
 * pixel by pixel and compresses it to PNG bytes, which travel to ShowQRCode in the intent. A
 * failed fetch offers a retry through connectionError.
 */
package tr.brirovex.gaziantep.zbkuafor.app.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayOutputStream;

import tr.brirovex.extras.BackendRequest;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.RecordAdapter;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/**
 * The user's gifts from get_my_gifts.php, each "title[#]code[#]date". A tap shows that gift's code
 * as a QR code through ShowQRCode, which gets it as a PNG in "byteArray".
 */
public class Mygifts extends Activity {

	private TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		((MyTextView) findViewById(R.id.tv_baslik)).setText("HEDİYELERİM");
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("");
	}

	/** The code as a black-on-white QR code, PNG-encoded. */
	static byte[] qrPng(String code) throws WriterException {
		// For a short code the matrix is 400x400, so the loops below make 160,000 setPixel calls:
		// each set module becomes black and each unset one white.
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private class Connection extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... args) {
			return BackendRequest.call("/account_panel/get_my_gifts.php", 1, StartMain.main_user.id, "A");
		}

		@Override
		protected void onPostExecute(String[] result) {
			pd.dismiss();
			if (result == null) {
				BackendRequest.connectionError(Mygifts.this, new Runnable() {
					public void run() {
						pd.show();
						new Connection().execute("");
					}
				});
				return;
			}
			final RecordAdapter gifts = new RecordAdapter(Mygifts.this, result[0]);
			JazzyListView list = (JazzyListView) findViewById(R.id.list);
			list.setTransitionEffect(4);
			list.setAdapter(gifts);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						Intent i = new Intent(Mygifts.this, ShowQRCode.class);
						// Index 1 of the tapped record's fields is the gift code.
						i.putExtra("byteArray", qrPng(gifts.fields(position)[1]));
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
