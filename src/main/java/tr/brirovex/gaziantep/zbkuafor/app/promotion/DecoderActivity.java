/*
 * Hosts a CodeReaderView and registers itself as its listener. The text that is read becomes the
 * activity result and closes the screen.
 */
package tr.brirovex.gaziantep.zbkuafor.app.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import standin.camera.CodeReaderView;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.gaziantep.zbkuafor.R;

/** Reads a salon's QR code with the camera; answers RESULT_OK with the code in "result". */
public class DecoderActivity extends Activity implements CodeReaderView.OnCodeReadListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decoder);
		// Any exit other than a read code reports a cancel.
		setResult(RESULT_CANCELED);
		((MyTextView) findViewById(R.id.tv_baslik)).setText("KOD OKUT");
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((CodeReaderView) findViewById(R.id.reader)).setOnCodeReadListener(this);
	}

	@Override
	public void onCodeRead(String text) {
		Intent result = new Intent();
		result.putExtra("result", text);
		setResult(RESULT_OK, result);
		finish();
	}
}
