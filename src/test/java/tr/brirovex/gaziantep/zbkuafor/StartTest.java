/*
 * Launches StartMain under Robolectric to test each way it can go: with no stored user it opens
 * NewUser's paged sign-up, with a stored user it starts Main, and with a maintenance notice it
 * shows Repair and finishes. Sign-up pages sit in a CustomViewPager. page, currentPage and
 * fillContact step through them by finding the page that holds a field and clicking that page's
 * own tv_positive. Accounts made through post let sign-in and the taken-address check run against
 * real backend data. returnTo hands a finished activity's result back so the next started activity
 * can be checked.
 */
package tr.brirovex.gaziantep.zbkuafor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Test;

import tr.brirovex.extras.CustomViewPager;
import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;
import tr.brirovex.gaziantep.zbkuafor.app.user.Login;
import tr.brirovex.gaziantep.zbkuafor.app.user.NewUser;

/** Start, sign-up, sign-in and the maintenance notice, from the launcher. */
public class StartTest extends AppTest {

	/** The sign-up page that holds the view with this id. */
	static View page(Activity a, int id) {
		// Climbs the parent chain until the parent is the pager, so the view returned is the page;
		// an id outside the pager lets the climb run past the view tree and throw.
		View v = a.findViewById(id);
		while (!(v.getParent() instanceof CustomViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	static int currentPage(Activity a) {
		return ((CustomViewPager) a.findViewById(R.id.jazzy_pager)).getCurrentItem();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static NewUser startSignedOut() {
		StartMain start = launch(StartMain.class, new Intent());
		// StartMain opens sign-up only after checking for a stored user, so awaitNext waits for
		// NewUser to be started.
		return awaitNext(start, NewUser.class);
	}

	static void fillContact(NewUser n, String mail, String tel, String pass) {
		type(n, R.id.et_mail, mail);
		type(n, R.id.et_tel, tel);
		type(n, R.id.et_pass, pass);
		// Each page has its own tv_positive, so the button is looked up inside the page holding
		// et_mail; a lookup from the activity would find some other page's button first.
		page(n, R.id.et_mail).findViewById(R.id.tv_positive).performClick();
	}

	@Test
	public void signedOutStartOpensSignUp() {
		NewUser n = startSignedOut();
		assertEquals(0, currentPage(n));
		assertTrue(texts(n.getWindow().getDecorView()).contains("KULLANICI SÖZLEŞMESİ"));
	}

	@Test
	public void newUserSignsUpThroughEveryPageAndStaysSignedIn() {
		StartMain start = launch(StartMain.class, new Intent());
		NewUser n = awaitNext(start, NewUser.class);
		page(n, R.id.webView1).findViewById(R.id.tv_positive).performClick();
		assertEquals(1, currentPage(n));

		// The name is typed in lower case, and the stored user later holds "Elif", so the first
		// letter is capitalized.
		type(n, R.id.et_name, "elif");
		type(n, R.id.et_surname, "Demir");
		page(n, R.id.et_name).findViewById(R.id.tv_positive).performClick();
		assertEquals(2, currentPage(n));

		String mail = newMail();
		fillContact(n, mail, "(532) 111-2233", "secret1");
		// Page 3 comes only after the backend accepts the address, hence the wait.
		waitFor(() -> currentPage(n) == 3);

		ListView cities = (ListView) n.findViewById(R.id.list);
		assertEquals("Gaziantep", cities.getAdapter().getItem(2));
		cities.performItemClick(cities.getAdapter().getView(2, null, cities), 2, 2);
		assertEquals(4, currentPage(n));

		n.findViewById(R.id.tv_complete).performClick();
		// Completing finishes NewUser with RESULT_OK, and returnTo passes that result to
		// StartMain, which then starts Main.
		waitFor(n::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
		returnTo(start, n);
		assertStarted(start, Main.class);

		USER stored = new Gson().fromJson(MyApplication.myPrefs.getString("USER", null), USER.class);
		assertEquals("Elif", stored.name);
		assertEquals(mail, stored.mail);
		assertEquals("Gaziantep", stored.city);
		assertEquals(stored.id, StartMain.user_id);

		// a restart goes straight to the home screen
		StartMain again = launch(StartMain.class, new Intent());
		// With USER stored, a restart starts Main directly, but only after an asynchronous step,
		// so the test waits for any started activity.
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertStarted(again, Main.class);
	}

	@Test
	public void signedInStartOpensMain() throws Exception {
		USER user = signedInUser();
		StartMain start = launch(StartMain.class, new Intent());
		waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		assertStarted(start, Main.class);
		assertEquals(user.id, StartMain.main_user.id);
	}

	@Test
	public void knownUserSignsInFromTheFirstPage() throws Exception {
		String mail = newMail();
		// The account is created straight on the backend so the sign-in has one to find.
		post("account_panel/new_account.php", "Can", "Kaya", mail, "secret1", "(533) 222-3344", "Ankara");
		StartMain start = launch(StartMain.class, new Intent());
		NewUser n = awaitNext(start, NewUser.class);
		page(n, R.id.webView1).findViewById(R.id.tv_negative).performClick();
		Login login = next(n, Login.class);

		// a wrong password is refused with the backend's message
		type(login, R.id.et_mail, mail);
		type(login, R.id.et_pass, "wrong1");
		login.findViewById(R.id.tv_login).performClick();
		waitFor(() -> texts(dialog()).contains("şifreniz hatalı"));
		assertFalse(login.isFinishing());
		dialog().dismiss();

		type(login, R.id.et_pass, "secret1");
		login.findViewById(R.id.tv_login).performClick();
		waitFor(login::isFinishing);
		// Login reports success as "ok" under "mes", after which NewUser finishes too and
		// StartMain starts Main.
		assertEquals("ok", shadowOf(login).getResultIntent().getStringExtra("mes"));
		returnTo(n, login);
		assertTrue(n.isFinishing());
		returnTo(start, n);
		assertStarted(start, Main.class);
		assertEquals("Can", StartMain.main_user.name);
		assertTrue(MyApplication.myPrefs.getString("USER", "").contains(mail));
	}

	@Test
	public void signUpChecksRefuseBadInput() throws Exception {
		NewUser n = startSignedOut();
		page(n, R.id.webView1).findViewById(R.id.tv_positive).performClick();
		View names = page(n, R.id.et_name);

		// A name or surname with a digit is refused with its own dialog, and the page advances
		// only once both are letters.
		type(n, R.id.et_name, "Elif2");
		type(n, R.id.et_surname, "Demir");
		names.findViewById(R.id.tv_positive).performClick();
		assertTrue(texts(dialog()).contains("Adınız rakam içeremez"));
		type(n, R.id.et_name, "Elif");
		type(n, R.id.et_surname, "D3mir");
		names.findViewById(R.id.tv_positive).performClick();
		assertTrue(texts(dialog()).contains("Soyadınız rakam içeremez"));
		type(n, R.id.et_surname, "Demir");
		names.findViewById(R.id.tv_positive).performClick();
		assertEquals(2, currentPage(n));

		// Each bad field gets its own dialog: address form, phone mask, then a password under six
		// characters.
		fillContact(n, "not-an-address", "(532) 111-2233", "secret1");
		assertTrue(texts(dialog()).contains("geçerli bir e-posta"));
		fillContact(n, newMail(), "0532 111 22 33", "secret1");
		assertTrue(texts(dialog()).contains("(5XX) XXX-XXXX"));
		fillContact(n, newMail(), "(532) 111-2233", "12345");
		assertTrue(texts(dialog()).contains("en az 6 karakter"));

		String taken = newMail();
		post("account_panel/new_account.php", "Can", "Kaya", taken, "secret1", "(533) 222-3344", "Ankara");
		fillContact(n, taken, "(532) 111-2233", "secret1");
		// A taken address is refused after a backend round trip, and the pager stays on page 2.
		waitFor(() -> texts(dialog()).contains("Kayıtlı Kullanıcı"));
		assertTrue(texts(dialog()).contains(taken + " Kullanılmaktadır."));
		assertEquals(2, currentPage(n));
	}

	@Test
	public void maintenanceNoticeIsShownInsteadOfTheApp() throws Exception {
		settings("notice=Bakım Çalışması[#]Yarın 09:00'da hizmetinizdeyiz.");
		StartMain start = launch(StartMain.class, new Intent());
		Repair repair = awaitNext(start, Repair.class);
		assertTrue(start.isFinishing());
		// The notice's two parts, split at [#], are shown on two lines.
		assertEquals("Bakım Çalışması\nYarın 09:00'da hizmetinizdeyiz.", ((android.widget.TextView) repair.findViewById(R.id.tv2)).getText().toString());
		// Runs ten seconds of scheduled work so the screen's repeating animation is under way
		// before close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		repair.findViewById(R.id.close).performClick();
		assertTrue(repair.isFinishing());
		// the logo's zoom loop ends with the screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// A zero next-task time means nothing is left scheduled on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
