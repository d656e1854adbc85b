/*
 * Shows the signed-in customer's QR screen. onCreate builds a code string from random digit groups
 * around StartMain.main_user.id, Base64-encodes it with StartMain.base64Encode and passes it to
 * the FileTouchImageView through setUrl. The "call_type" extra decides how back navigation works:
 * "0" closes this activity, and any other value steps back within ParentProfil.group. The back key
 * and the top-left button both follow that rule.
 */
package tr.brirovex.gaziantep.zbkuafor.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.truba.touchgallery.GalleryWidget.FileTouchImageView;

import java.util.Random;

import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

public class QrKodumCustomer extends Activity{
	LinearLayout top_left;
	String code="ZBKUAFOR";
	private String call_type;
	FileTouchImageView qr;
	public void onBackPressed() {
		if(call_type.contentEquals("0")){
			finish();
		}else{
			ParentProfil.group.back();
		}
	}
	
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		 // Precondition: the launching intent must carry extras holding "call_type". SizeHome
		 // passes "1".
		 call_type = intent.getExtras().getString("call_type");
		setContentView(R.layout.qr_kodum);
		
		
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(call_type.contentEquals("0")){
    				finish();
    			}else{
    				ParentProfil.group.back();
    			}
			}
		});
		
		qr=(FileTouchImageView)findViewById(R.id.qr);
		
		// Code layout: ZBKUAFOR-dddd-dd-dddd-<user id>-ddd-dd with random digits
		code = "ZBKUAFOR-";
		for(int i =0 ;i<4;i++)code = code +String.valueOf(getRandomInt(0,9));
		code = code +"-";
		for(int i =0 ;i<2;i++)code = code +String.valueOf(getRandomInt(0,9));
		code = code +"-";
		for(int i =0 ;i<4;i++)code = code +String.valueOf(getRandomInt(0,9));
		code = code +"-"+StartMain.main_user.id+"-";
		for(int i =0 ;i<3;i++)code = code +String.valueOf(getRandomInt(0,9));
		code = code +"-";
		for(int i =0 ;i<2;i++)code = code +String.valueOf(getRandomInt(0,9));
		
		
		qr.setUrl(StartMain.base64Encode(code));
	}
	
	/**
	 * Both ends are inclusive. For (0,9) this calls nextInt(10), which gives 0 to 9, so each loop
	 * pass above appends exactly one decimal digit.
	 */
	public int getRandomInt(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min) + 1) + min;
		}
}
