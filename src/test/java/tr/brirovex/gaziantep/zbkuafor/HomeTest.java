/*
 * Exercises the home screen reached through StartMain. It covers the first-visit chain of self ad,
 * survey and check message, and the gift shown when those are switched off. It also covers the
 * menu grid and the screens its positions start, the note form that replaces booking, the call and
 * mail intents, the about dialog, the contact details, and push registration. Tests call settings
 * and storedUser before launching StartMain, so the start chain sees them. Menu positions are
 * fixed: 0 opens the about dialog, 1 to 8 start screens and 9 starts mail.
 */
package tr.brirovex.gaziantep.zbkuafor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.SelfAd;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;
import tr.brirovex.gaziantep.zbkuafor.app.Survey;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Hizmetlerimiz;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Kampanyalar;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Salon;
import tr.brirovex.gaziantep.zbkuafor.app.menus.TabContact;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.Guzellik;
import tr.brirovex.gaziantep.zbkuafor.app.menus.ikram.Ikramlar2;
import tr.brirovex.gaziantep.zbkuafor.app.profile.BildirimlerProfil;
import tr.brirovex.gaziantep.zbkuafor.app.promotion.PromosyonNew;

/** The home screen: its start chain, menu, note, call, mail, about us, contact and push registration. */
public class HomeTest extends AppTest {

	/**
	 * Clicks the menu grid item with no view, using position as the id too.
	 */
	static void tapMenu(Main main, int position) {
		((GridView) main.findViewById(R.id.list)).performItemClick(null, position, position);
	}

	@Test
	public void menuShowsItsItemsAndEachOpensItsScreen() throws Exception {
		Main main = home();
		// The status text of the booking area keeps a trailing space.
		assertEquals("RANDEVU AL ", ((TextView) main.findViewById(R.id.tv_main_status)).getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.list);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("Hizmetlerimiz", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.menu_title)).getText());

		// Slot 0 is null because position 0 opens a dialog rather than an activity, which is why
		// the loop starts at 1.
		Class<?>[] screens = { null, Hizmetlerimiz.class, Salon.class, Kampanyalar.class, Guzellik.class, Ikramlar2.class,
				PromosyonNew.class, TabContact.class, BildirimlerProfil.class };
		for (int i = 1; i < screens.length; i++) {
			tapMenu(main, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Positions 1 to 7 pass their tile title as "baslik"; position 8 is checked only for
			// its target class.
			if (i < 8) {
				assertEquals(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_title)).getText(), started.getStringExtra("baslik"));
			}
		}
	}

	@Test
	public void firstVisitShowsTheSelfAdThenTheSurveyThenTheMenu() throws Exception {
		storedUser(false);
		Main main = awaitNext(launch(StartMain.class, new Intent()), Main.class);
		SelfAd ad = awaitNext(main, SelfAd.class);
		assertTrue(texts(ad.getWindow().getDecorView()).contains("Yeni Sezon Renkleri"));
		// While the ad is showing, the menu grid does not exist yet.
		assertNull(main.findViewById(R.id.list));
		ad.findViewById(R.id.top_left).performClick();
		// returnTo hands the ad's result back to the home screen, which then starts the survey.
		returnTo(main, ad);

		Survey survey = next(main, Survey.class);
		assertEquals(AppTest.APP + "survey.html", survey.getIntent().getStringExtra("link"));
		survey.findViewById(R.id.tv_complete).performClick();
		returnTo(main, survey);
		// The menu is filled only after the survey has been completed.
		waitFor(() -> ((GridView) main.findViewById(R.id.list)).getAdapter() != null);

		// the check message of the first visit, with its button
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.button_positive) != null);
		Dialog check = dialog();
		assertEquals("Anladım", ((TextView) check.findViewById(R.id.button_positive)).getText().toString());
		check.findViewById(R.id.button_positive).performClick();
		assertFalse(check.isShowing());
	}

	@Test
	public void leavingTheSurveyClosesTheHomeScreen() throws Exception {
		// With the ad cleared, the survey comes first, and backing out of it cancels.
		settings("first_selfad=");
		storedUser(false);
		Main main = awaitNext(launch(StartMain.class, new Intent()), Main.class);
		Survey survey = awaitNext(main, Survey.class);
		survey.findViewById(R.id.top_left).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(survey).getResultCode());
		returnTo(main, survey);
		// A cancelled survey closes the home screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void giftComesFirstWithoutAdOrSurvey() throws Exception {
		// With the ad, survey and check message all cleared, the gift dialog comes first, and the
		// menu waits for its button.
		settings("first_selfad=\nfirst_survey=\nfirst_check=");
		storedUser(false);
		Main main = awaitNext(launch(StartMain.class, new Intent()), Main.class);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.gift_title) != null);
		Dialog gift = dialog();
		assertEquals("Hoş Geldin Hediyesi", ((TextView) gift.findViewById(R.id.gift_title)).getText().toString());
		assertEquals("Teşekkürler", ((TextView) gift.findViewById(R.id.gift_btn1)).getText().toString());
		assertNull(main.findViewById(R.id.list));
		gift.findViewById(R.id.gift_btn1).performClick();
		waitFor(() -> ((GridView) main.findViewById(R.id.list)).getAdapter() != null);
	}

	@Test
	public void noteIsSentAndAnEmptyNoteRefused() throws Exception {
		// With appointments set to 0, the booking area becomes a note form with its own status
		// text.
		settings("appointments=0");
		Main main = home();
		assertEquals("NOT BIRAKIN ", ((TextView) main.findViewById(R.id.tv_main_status)).getText().toString());
		main.findViewById(R.id.lay_randevu).performClick();
		Dialog note = dialog();
		note.findViewById(R.id.ll_send).performClick();
		assertTrue(texts(dialog()).contains("FORM HATASI"));
		// The form error is dismissed so that dialog() returns the note's next dialog; the note
		// dialog itself is still held in note.
		dialog().dismiss();

		((ActionEditText) note.findViewById(R.id.et_message)).setText("Cumartesi fön için yer var mı?");
		note.findViewById(R.id.ll_send).performClick();
		waitFor(() -> texts(dialog()).contains("İŞLEM BAŞARILI"));
		assertTrue(texts(dialog()).contains("Notunuz salonumuza iletildi"));
	}

	@Test
	public void callOpensTheDialerAndMailTheMailApp() throws Exception {
		Main main = home();
		main.findViewById(R.id.img_call).performClick();
		Dialog call = dialog();
		assertEquals("0342 555 00 00", ((TextView) call.findViewById(R.id.txt_no)).getText().toString());
		call.findViewById(R.id.tv_call).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number goes into the tel: link as shown, spaces included.
		assertEquals("tel:0342 555 00 00", dial.getData().toString());

		// Position 9 starts a mailto: intent with the recipient in EXTRA_EMAIL.
		tapMenu(main, 9);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getData().toString());
		assertArrayEquals(new String[] { "info@backend.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void aboutUsShowsItsSectionsAndShares() throws Exception {
		Main main = home();
		tapMenu(main, 0);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.list_hakkimizda) != null);
		Dialog about = dialog();
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_ver)).getText().toString());
		assertEquals(2, ((ListView) about.findViewById(R.id.list_hakkimizda)).getAdapter().getCount());
		about.findViewById(R.id.lay_share).performClick();
		// Share is wrapped in a chooser, so the real intent is read from EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("tr.brirovex.gaziantep.zbkuafor"));
	}

	@Test
	public void contactShowsTheSalonsDetails() throws Exception {
		Main main = home();
		tapMenu(main, 7);
		TabContact contact = next(main, TabContact.class);
		// Contact details load asynchronously; a non-empty phone text marks the end of that load.
		waitFor(() -> ((TextView) contact.findViewById(R.id.tv_phone)).getText().length() > 0);
		assertEquals("İletişim", ((TextView) contact.findViewById(R.id.tv_baslik)).getText().toString());
		assertEquals("0342 555 00 00", ((TextView) contact.findViewById(R.id.tv_phone)).getText().toString());
		assertTrue(((TextView) contact.findViewById(R.id.tv_address)).getText().toString().contains("Gaziantep"));
	}

	@Test
	public void homeScreenRegistersTheDeviceForPushMessages() throws Exception {
		USER user = signedInUser();
		Main main = awaitNext(launch(StartMain.class, new Intent()), Main.class);
		// Registration runs in its own activity, which finishes itself.
		Register register = awaitNext(main, Register.class);
		assertTrue(register.isFinishing());
		waitFor(() -> {
			try {
				// The backend is polled until the registration notice appears; the checked
				// exception is wrapped because the waitFor lambda cannot throw it.
				return post("account_panel/get_notifications.php", user.id)[0].contains("Bu cihaza bildirim gönderilecek");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
