/*
 * Checks the form locally, then signs in on a background task that sends the mail, the password
 * and the device id. The task does all the storing itself. It rebuilds a USER from the fourth
 * reply part, sets StartMain's welcome, main_user and user_id, and commits the JSON under "USER".
 * Its result string picks the UI outcome: close with a result, show the backend's text kept in
 * loginPart2, or show a connection error.
 */
package tr.brirovex.gaziantep.zbkuafor.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.Arrays;

import me.drakeet.materialdialog.MaterialDialog;

import tr.brirovex.extras.BackendRequest;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.USER;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/**
 * Sign-in with e-mail and password. On success the user is stored as NewUser stores it and the
 * screen answers RESULT_OK with "mes" = "ok"; a refusal shows the backend's message.
 */
public class Login extends Activity {

	private EditText et_mail, et_pass;
	private TransparentProgressDialog pd;
	private String mail, pass;
	public String loginPart2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);

		((MyTextView) findViewById(R.id.tv_baslik)).setText("GİRİŞ YAP");
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_mail = (EditText) findViewById(R.id.et_mail);
		et_pass = (EditText) findViewById(R.id.et_pass);
		((MyTextView) findViewById(R.id.tv_login)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mail = et_mail.getText().toString().trim();
				// The mail is trimmed, but the password is sent exactly as typed, spaces included.
				pass = et_pass.getText().toString();
				// Any non-empty password passes; only the mail format is checked here.
				if (NewUser.isValidEmail(mail) && pass.length() > 0) {
					pd.show();
					new Connection().execute("");
				} else {
					showMessage("Form Hatası !", "Lütfen e-posta adresinizi ve şifrenizi giriniz.");
				}
			}
		});
	}

	private void showMessage(String title, String message) {
		if (isFinishing()) {
			return;
		}
		final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
		mMaterialDialog.setTitle(title).setMessage(message).setPositiveButton("Kapat", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
			}
		}).show();
	}

	/** Returns "true" when signed in, "fail" when the backend refused, and "false" otherwise. */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String[] parts = BackendRequest.call("/account_panel/login.php", 4, mail, pass, StartMain.android_id, "A");
			if (parts == null) {
				return "false";
			}
			// Kept before the OK test because on a refusal part 1 is the text shown to the person.
			loginPart2 = parts[1];
			if (!parts[0].contentEquals("OK")) {
				return "fail";
			}
			// Arrays.copyOf fixes the count at nine: fewer fields are padded with nulls and extra
			// ones are cut. split drops trailing empty strings, so "7[#]Elif[#]Demir[#][#]" gives
			// three fields and six nulls, which the loop turns into "".
			String[] f = Arrays.copyOf(parts[3].split("\\[#\\]"), 9);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i] != null ? f[i] : "";
			}
			USER user = new USER(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
			StartMain.welcome = "no";
			StartMain.main_user = user;
			StartMain.user_id = user.id;
			StartMain.e.putString("USER", new Gson().toJson(user));
			StartMain.e.commit();
			return "true";
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// The "mes" extra with "ok" is sent back only on success; every other path keeps the
			// screen open and shows a dialog.
			if (result.contentEquals("true")) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "ok");
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if (result.contentEquals("fail")) {
				showMessage("Hata Oluştu !", loginPart2);
			} else {
				showMessage("Bağlantı Hatası !", "Bağlantı ayarlarınızı kontrol edip tekrar deneyin...");
			}
		}
	}
}
