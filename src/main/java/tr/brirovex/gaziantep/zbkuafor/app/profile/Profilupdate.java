/*
 * Pre-fills five fields from StartMain.main_user, validates them on save, and builds a new USER in
 * edited that keeps the stored id, photo, device and date. A background task sends edited to the
 * backend. Only an "OK" first part makes edited the stored user, both in StartMain and as JSON
 * under "USER". The progress dialog and every message dialog are built on getParent(), the hosting
 * group.
 */
package tr.brirovex.gaziantep.zbkuafor.app.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import me.drakeet.materialdialog.MaterialDialog;

import tr.brirovex.extras.BackendRequest;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.zbkuafor.R;
import tr.brirovex.gaziantep.zbkuafor.USER;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;
import tr.brirovex.gaziantep.zbkuafor.app.user.NewUser;

/**
 * The stored user's details, hosted in ParentProfil.group: edited, checked as at sign-up, and saved
 * to the backend and to the stored user.
 */
public class Profilupdate extends Activity {

	private EditText et_name, et_surname, et_mail, et_tel, et_city;
	private TransparentProgressDialog pd;
	private USER edited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profil_update);
		((MyTextView) findViewById(R.id.tv_baslik)).setText("PROFİL AYARLARIM");
		((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ParentProfil.group.back();
			}
		});
		USER u = StartMain.main_user;
		et_name = field(R.id.et_name, u.name);
		et_surname = field(R.id.et_surname, u.surname);
		et_mail = field(R.id.et_mail, u.mail);
		et_tel = field(R.id.et_tel, u.tel);
		et_city = field(R.id.et_city, u.city);
		// Built on the parent because this screen runs inside ParentProfil's window rather than
		// its own.
		pd = new TransparentProgressDialog(getParent(), "Lütfen bekleyiniz...", true);

		((MyTextView) findViewById(R.id.tv_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim(), surname = et_surname.getText().toString().trim();
				// Names are trimmed first, so a blank field becomes "" and fails the + quantifier.
				// Only letters of any script and whitespace pass: "Ayşe Nur" passes and "Ali2"
				// fails.
				if (!name.matches("[\\p{L}\\s]+") || !surname.matches("[\\p{L}\\s]+")) {
					message("Form Hatası !", "Adınız ve soyadınız boş olamaz, rakam içeremez...");
				} else if (!NewUser.isValidEmail(et_mail.getText().toString().trim())) {
					message("Form Hatası !", "Lütfen geçerli bir e-posta adresi giriniz.");
				} else if (!NewUser.isPhoneNumberValid(et_tel.getText().toString())) {
					message("Form Hatası !", "Telefon numaranız (5XX) XXX-XXXX formatına uygun olmalıdır.");
				} else {
					USER u = StartMain.main_user;
					// Kept in a field because the background task reads it later; the stored user
					// is replaced only after the backend answers "OK".
					edited = new USER(u.id, name, surname, et_mail.getText().toString().trim(), et_tel.getText().toString(),
							et_city.getText().toString().trim(), u.photo, u.device, u.date);
					pd.show();
					new Connection().execute("");
				}
			}
		});
	}

	private EditText field(int id, String value) {
		EditText et = (EditText) findViewById(id);
		et.setText(value);
		return et;
	}

	private void message(String title, String text) {
		// Skips the dialog when the host is finishing, as there is then no window to show it in.
		if (getParent().isFinishing()) {
			return;
		}
		final MaterialDialog mMaterialDialog = new MaterialDialog(getParent());
		mMaterialDialog.setTitle(title).setMessage(text).setPositiveButton("Tamam", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
			}
		}).show();
	}

	private class Connection extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... args) {
			return BackendRequest.call("/account_panel/update_account.php", 2, edited.id, edited.name, edited.surname,
					edited.mail, edited.tel, edited.city, "A");
		}

		@Override
		protected void onPostExecute(String[] parts) {
			pd.dismiss();
			if (parts == null) {
				message("BAĞLANTI HATASI !", "Lütfen bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...");
			} else if (parts[0].contentEquals("OK")) {
				// Both the in-memory user and the stored copy are updated, so the change survives
				// a restart. parts[1] is the backend's message on either branch.
				StartMain.main_user = edited;
				StartMain.user_id = edited.id;
				StartMain.e.putString("USER", new Gson().toJson(edited));
				StartMain.e.commit();
				message("İŞLEM BAŞARILI !", parts[1]);
			} else {
				message("Hata Oluştu !", parts[1]);
			}
		}
	}
}
