/*
 * Drives the profile, a ParentProfil activity group whose first hosted screen is SizeHome, under
 * Robolectric starting from Main's top-left button. Each menu row is tapped by its list position,
 * and the tests check one of two outcomes: the row swaps the screen the group shows, or it starts
 * an activity outside the group. They also check how back and each top-left button return through
 * the group or leave it. Tests that need stored state use signedInUser and homeOfStoredUser, then
 * confirm against the backend with post. QR codes are drawn and read with ZXing, so a scan can be
 * fed to the reader and a shown code can be decoded.
 */
package tr.brirovex.gaziantep.zbkuafor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import standin.camera.CodeReaderView;
import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;
import tr.brirovex.gaziantep.zbkuafor.app.profile.BildirimlerProfil;
import tr.brirovex.gaziantep.zbkuafor.app.profile.ParentProfil;
import tr.brirovex.gaziantep.zbkuafor.app.profile.Profilupdate;
import tr.brirovex.gaziantep.zbkuafor.app.profile.QrKodumCustomer;
import tr.brirovex.gaziantep.zbkuafor.app.profile.SizeHome;
import tr.brirovex.gaziantep.zbkuafor.app.profile.Yardim;
import tr.brirovex.gaziantep.zbkuafor.app.promotion.DecoderActivity;
import tr.brirovex.gaziantep.zbkuafor.app.promotion.Mygifts;
import tr.brirovex.gaziantep.zbkuafor.app.promotion.PromosyonHome;
import tr.brirovex.gaziantep.zbkuafor.app.promotion.ShowQRCode;
import tr.brirovex.gaziantep.zbkuafor.app.reservation.Randevularim;
import tr.brirovex.gaziantep.zbkuafor.app.user.NewUser;

/** The profile and what it hosts: update, QR code, notifications, points and gifts, log out. */
public class ProfileTest extends AppTest {

	/**
	 * The tap on the home screen's top-left button starts the profile, and next yields that
	 * started ParentProfil.
	 */
	static ParentProfil profile(Main main) {
		main.findViewById(R.id.top_left).performClick();
		return next(main, ParentProfil.class);
	}

	/**
	 * Right after the profile opens this is SizeHome, and later it is whichever screen a row
	 * swapped in.
	 */
	static Activity current(ParentProfil group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps an entry of the profile's menu (1 is the first under the header). */
	static Activity entry(ParentProfil group, int position) {
		((ListView) group.getLocalActivityManager().getActivity("SizeHome").findViewById(R.id.list)).performItemClick(null, position, position);
		// Read after the click, so a row that swaps the hosted screen returns the new activity;
		// for rows that start an activity outside the group the tests ignore the result.
		return current(group);
	}

	/** The hosted screen the group shows now. */
	static android.view.View shownIn(ParentProfil group) {
		// The first child of the content frame is the decor view the group put on show, so tests
		// compare it with a hosted activity's decor view to tell which screen is visible.
		return ((android.view.ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Copies the pixels row by row with stride equal to the width, then binarizes and decodes
	 * them; decode throws when no code is found, which fails the calling test.
	 */
	static String readQr(Bitmap b) throws Exception {
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	/**
	 * Encodes a 300 by 300 module matrix and maps array index i to x = i % 300, y = i / 300, so i
	 * = 301 is (1, 1); set modules become black.
	 */
	static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int[] pixels = new int[300 * 300];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = m.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
		}
		return Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void eachProfileEntryOpensItsScreenAndBackReturnsThroughTheGroup() throws Exception {
		ParentProfil group = profile(home());
		SizeHome home = (SizeHome) current(group);
		String shown = texts(home.getWindow().getDecorView());
		// The decor view's texts come joined by newlines in view order, so this checks the
		// header's lines and the first two rows together.
		assertTrue(shown, shown.contains("Elif Demir\nGaziantep\nProfil Ayarlarım\nQR Kodum"));
		// Ten rows: the header at position 0 and nine entries, reached by positions 1 to 9 in
		// these tests.
		assertEquals(10, ((ListView) home.findViewById(R.id.list)).getAdapter().getCount());

		// The null at index 0 stands for the header so that each array index equals its list
		// position; rows 1 to 3 swap the shown screen, and back must restore SizeHome's decor
		// view.
		Class<?>[] hosted = { null, Profilupdate.class, QrKodumCustomer.class, BildirimlerProfil.class };
		for (int i = 1; i < hosted.length; i++) {
			assertEquals(hosted[i], entry(group, i).getClass());
			group.onBackPressed();
			assertEquals(home.getWindow().getDecorView(), shownIn(group));
		}
		// Row 8 opens the points screen inside the group; the test waits for its total to load,
		// and then its top-left button returns to SizeHome instead of finishing.
		Activity points = entry(group, 8);
		assertEquals(PromosyonHome.class, points.getClass());
		waitFor(() -> ((TextView) points.findViewById(R.id.tv_total)).getText().length() > 0);
		points.findViewById(R.id.top_left).performClick();
		assertEquals(home.getWindow().getDecorView(), shownIn(group));

		// Rows 4 to 7 start activities outside the group, so each check reads the group's next
		// started intent rather than the current hosted activity.
		entry(group, 4);
		assertEquals(Randevularim.class.getName(), shadowOf((Activity) group).getNextStartedActivity().getComponent().getClassName());
		entry(group, 5);
		assertEquals(Yardim.class.getName(), shadowOf((Activity) group).getNextStartedActivity().getComponent().getClassName());
		entry(group, 6);
		// Row 6 opens a mail composer through ACTION_SENDTO, with the backend's contact address as
		// its first recipient.
		Intent mail = shadowOf((Activity) group).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("info@backend.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		entry(group, 7);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf((Activity) group).getNextStartedActivity().getAction());

		// back from the profile's first screen leaves it, and so does its "Geri"
		group.onBackPressed();
		assertTrue(group.isFinishing());
		// Clearing the flag lets the next check prove that SizeHome's top-left button finishes the
		// group by itself.
		shadowOf((Activity) group).resetIsFinishing();
		home.findViewById(R.id.top_left).performClick();
		assertTrue(group.isFinishing());
	}

	@Test
	public void pointsThatCannotLoadOfferToGoBack() throws Exception {
		ParentProfil group = profile(home());
		// The notice is set before row 8 is tapped, so the points load ends in the error dialog,
		// and its "Vazgeç" button must bring back SizeHome.
		settings("notice=Bakım[#]Kısa bir bakım çalışması");
		entry(group, 8);
		waitFor(() -> texts(dialog()).contains("Hata Oluştu"));
		clickText(dialog().getWindow().getDecorView(), "Vazgeç");
		assertEquals(group.getLocalActivityManager().getActivity("SizeHome").getWindow().getDecorView(), shownIn(group));
	}

	@Test
	public void helpPageIsLoaded() throws Exception {
		home();
		Yardim help = launch(Yardim.class, new Intent());
		// The page is loaded off the main thread, so the test waits until the WebView shadow
		// records a loadDataWithBaseURL call.
		waitFor(() -> shadowOf((android.webkit.WebView) help.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL() != null);
		assertEquals("YARDIM", ((TextView) help.findViewById(R.id.tv_baslik)).getText().toString());
		assertTrue(shadowOf((android.webkit.WebView) help.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("randevu alabilirsiniz"));
	}

	@Test
	public void profileUpdateIsCheckedAndSaved() throws Exception {
		USER user = signedInUser();
		ParentProfil group = profile(homeOfStoredUser());
		Profilupdate update = (Profilupdate) entry(group, 1);
		assertEquals("Elif", ((EditText) update.findViewById(R.id.et_name)).getText().toString());

		((EditText) update.findViewById(R.id.et_tel)).setText("05321112233");
		// A phone number without the (5XX) XXX-XXXX mask is refused with a dialog naming that
		// mask.
		update.findViewById(R.id.tv_save).performClick();
		assertTrue(texts(dialog()).contains("(5XX) XXX-XXXX"));
		dialog().dismiss();

		((EditText) update.findViewById(R.id.et_tel)).setText("(544) 999-8877");
		((EditText) update.findViewById(R.id.et_name)).setText("Elifnur");
		update.findViewById(R.id.tv_save).performClick();
		// Success is checked in three places: the in-memory user, the stored USER JSON, and a
		// fresh backend sign-in whose fourth field starts with id, new name and surname joined by
		// [#].
		waitFor(() -> texts(dialog()).contains("İŞLEM BAŞARILI"));
		assertEquals("Elifnur", StartMain.main_user.name);
		assertTrue(MyApplication.myPrefs.getString("USER", "").contains("(544) 999-8877"));
		String[] signIn = post("account_panel/login.php", user.mail, "secret1");
		assertTrue(signIn[3].startsWith(user.id + "[#]Elifnur[#]Demir"));
	}

	@Test
	public void myQrCodeShowsAReadableCode() throws Exception {
		USER user = signedInUser();
		Main main = homeOfStoredUser();
		// Main's top-right button opens the QR screen on its own, outside the profile group.
		main.findViewById(R.id.top_right).performClick();
		QrKodumCustomer alone = next(main, QrKodumCustomer.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) alone.findViewById(R.id.qr)).getDrawable()).getBitmap();
		// The code holds base64 text, and once decoded the user's id must be its fifth
		// dash-separated group.
		String code = StartMain.base64Decode(readQr(shown));
		assertTrue(code, code.matches("ZBKUAFOR-\\d{4}-\\d{2}-\\d{4}-" + user.id + "-\\d{3}-\\d{2}"));
		alone.findViewById(R.id.top_left).performClick();
		assertTrue(alone.isFinishing());

		ParentProfil group = profile(main);
		QrKodumCustomer hosted = (QrKodumCustomer) entry(group, 2);
		// Inside the group, row 2 shows the QR screen; both its top-left button and back return to
		// SizeHome without finishing the group.
		assertEquals(hosted.getWindow().getDecorView(), shownIn(group));
		hosted.findViewById(R.id.top_left).performClick();
		assertEquals(group.getLocalActivityManager().getActivity("SizeHome").getWindow().getDecorView(), shownIn(group));
		entry(group, 2).onBackPressed();
		assertEquals(group.getLocalActivityManager().getActivity("SizeHome").getWindow().getDecorView(), shownIn(group));
		assertFalse(group.isFinishing());
	}

	@Test
	public void notificationsAloneAndInTheProfile() throws Exception {
		Main main = home();
		// Main's menu row 8 opens notifications as a standalone activity, which its top-left
		// button finishes.
		HomeTest.tapMenu(main, 8);
		BildirimlerProfil alone = next(main, BildirimlerProfil.class);
		waitFor(() -> ((ListView) alone.findViewById(R.id.list)).getAdapter() != null);
		ListView list = (ListView) alone.findViewById(R.id.list);
		// The list's last item must carry the title "Hoş geldiniz".
		assertEquals("Hoş geldiniz", ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.title)).getText().toString());
		alone.findViewById(R.id.top_left).performClick();
		assertTrue(alone.isFinishing());

		ParentProfil group = profile(main);
		BildirimlerProfil hosted = (BildirimlerProfil) entry(group, 3);
		waitFor(() -> ((ListView) hosted.findViewById(R.id.list)).getAdapter() != null);
		hosted.findViewById(R.id.top_left).performClick();
		// Hosted in the group, the top-left button does not finish the notifications screen; the
		// group switches back to SizeHome instead.
		assertFalse(hosted.isFinishing());
		assertEquals(group.getLocalActivityManager().getActivity("SizeHome").getWindow().getDecorView(), shownIn(group));
	}

	@Test
	public void logOutReturnsToSignUp() throws Exception {
		Main main = home();
		ParentProfil group = profile(main);
		entry(group, 9);
		// Confirming row 9's dialog clears the user in memory and in prefs, then finishes the
		// group with RESULT_OK after starting StartMain.
		clickText(dialog().getWindow().getDecorView(), "Çıkış");
		assertNull(StartMain.main_user);
		assertNull(MyApplication.myPrefs.getString("USER", null));
		assertTrue(group.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) group).getResultCode());
		StartMain start = next(group, StartMain.class);
		// Handing that result to Main finishes it, and with no stored user StartMain lands on
		// sign-up page 0.
		returnTo(main, group);
		assertTrue(main.isFinishing());
		assertEquals(0, StartTest.currentPage(awaitNext(start, NewUser.class)));
	}

	@Test
	public void pointsGrowWithAScannedCodeOnceAndGiveAGift() throws Exception {
		USER user = signedInUser();
		ParentProfil group = profile(homeOfStoredUser());
		PromosyonHome points = (PromosyonHome) entry(group, 8);
		// A fresh user starts at 0 points; the null check covers the moments before the total's
		// view exists.
		waitFor(() -> points.findViewById(R.id.tv_total) != null && "0".equals(((TextView) points.findViewById(R.id.tv_total)).getText().toString()));
		assertEquals("PUANLARIM", ((TextView) points.findViewById(R.id.tv_title)).getText().toString());

		// The same code is scanned twice: the first scan awards 100 points, and the second is
		// refused as already scanned, so the backend total stays at 100.
		for (int scan = 0; scan < 2; scan++) {
			points.findViewById(R.id.tv_scan).performClick();
			DecoderActivity reader = next(group, DecoderActivity.class);
			((CodeReaderView) reader.findViewById(R.id.reader)).onFrame(qr("ZBKUAFOR-SALON-BOYA"));
			assertEquals("ZBKUAFOR-SALON-BOYA", shadowOf(reader).getResultIntent().getStringExtra("result"));
			// Hands the reader's result to the points screen hosted in the group, which then sends
			// the code to the backend.
			returnToEmbedded(group, points, reader);
			if (scan == 0) {
				waitFor(() -> texts(dialog()).contains("İŞLEM BAŞARILI"));
				assertTrue(texts(dialog()).contains("100 puan kazandınız"));
				clickText(dialog().getWindow().getDecorView(), "Tamam");
				waitFor(() -> "100".equals(((TextView) points.findViewById(R.id.tv_total)).getText().toString()));
			} else {
				waitFor(() -> texts(dialog()).contains("daha önce okuttunuz"));
			}
		}
		assertEquals("100", post("account_panel/get_points.php", user.id)[0]);

		points.findViewById(R.id.tv_gift).performClick();
		Mygifts gifts = next(group, Mygifts.class);
		ListView list = (ListView) gifts.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Ücretsiz Fön", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		list.performItemClick(null, 0, 0);
		ShowQRCode shown = next(gifts, ShowQRCode.class);
		// The gift's code arrives as PNG bytes under "byteArray", decoded here with ImageIO rather
		// than an Android bitmap.
		byte[] png = shown.getIntent().getByteArrayExtra("byteArray");
		java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		// getRGB returns ARGB row by row with scansize equal to the width, the same layout readQr
		// builds.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		assertEquals("HDY-" + user.id + "-1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
		assertTrue(((ImageView) shown.findViewById(R.id.img)).getDrawable() != null);
	}
}
