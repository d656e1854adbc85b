package tr.brirovex.gaziantep.zbkuafor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/**
 * What the tests share: the backend replacement, started as the README starts it when nothing
 * answers on port 80; the host's media info; and helpers that drive the app as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowEmbeddedActivity.class, ShadowEmbeddedActivity.Group.class })
public abstract class AppTest {

	static final File BACKEND = new File(System.getProperty("backend.dir", "stubs/backend"));
	static final String APP = "http://www.backend.example/SALON/mobil/";

	@BeforeClass
	public static void startBackend() throws Exception {
		if (listening()) {
			return;
		}
		new File(BACKEND, "work").mkdirs();
		Process backend = new ProcessBuilder("java", new File(BACKEND, "SalonBackend.java").getPath(), BACKEND.getPath())
				.redirectErrorStream(true).redirectOutput(new File(BACKEND, "work/backend.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		for (int i = 0; i < 300 && !listening(); i++) {
			Thread.sleep(100);
		}
		if (!listening()) {
			fail("the backend did not start");
		}
	}

	static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Before
	public void hostMedia() throws Exception {
		// The host's part: Robolectric's MediaPlayer plays only what it is told about. A long duration,
		// as the home video loops and each loop's restart is posted twice.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
		// the system context that Android's own activity thread holds (an ActivityGroup needs it)
		ActivityThread.currentActivityThread().getSystemContext();
		// and the device's id, which a real device always has
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		settings("");
	}

	@After
	public void resetSettings() throws Exception {
		settings("");
	}

	/** Overrides the backend's settings (work/settings.txt), "" for none. */
	static void settings(String lines) throws Exception {
		File f = new File(BACKEND, "work/settings.txt");
		if (lines.isEmpty()) {
			f.delete();
		} else {
			Files.write(f.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Posts to the backend directly, as a second client would; the last row's parts, decoded. */
	static String[] post(String page, String... values) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			body.append(i > 0 ? "&" : "").append("param").append(i + 1).append('=')
					.append(URLEncoder.encode(Base64.getEncoder().encodeToString(values[i].getBytes(StandardCharsets.UTF_8)), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(APP + page).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		String xml = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<row>(.*?)</row>").matcher(xml);
		String last = null;
		while (m.find()) {
			last = m.group(1);
		}
		List<String> parts = new ArrayList<>();
		Matcher p = Pattern.compile("<part\\d+>(.*?)</part\\d+>").matcher(last);
		while (p.find()) {
			parts.add(new String(Base64.getDecoder().decode(p.group(1)), StandardCharsets.UTF_8));
		}
		return parts.toArray(new String[0]);
	}

	static String newMail() {
		return "u" + System.nanoTime() + "@test.example";
	}

	/** An account made at the backend and stored in the app as signed in; its first visit done. */
	static USER signedInUser() throws Exception {
		return storedUser(true);
	}

	static USER storedUser(boolean firstVisitDone) throws Exception {
		String[] r = post("account_panel/new_account.php", "Elif", "Demir", newMail(), "secret1", "(532) 111-2233", "Gaziantep");
		String[] f = r[3].split("\\[#\\]", -1);
		USER user = new USER(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
		if (firstVisitDone) {
			post("init_scr.php", user.id);
		}
		MyApplication.e.putString("USER", new Gson().toJson(user)).commit();
		return user;
	}

	/** The home screen of a signed-in user, its menu built; the push registration it started is taken off. */
	static Main home() throws Exception {
		signedInUser();
		return homeOfStoredUser();
	}

	static Main homeOfStoredUser() {
		StartMain start = launch(StartMain.class, new Intent());
		Main main = awaitNext(start, Main.class);
		waitFor(() -> main.findViewById(R.id.list) != null && ((GridView) main.findViewById(R.id.list)).getAdapter() != null);
		assertEquals(Register.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return main;
	}

	/** Runs the main looper until the condition holds, letting background requests finish. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that from started last, launched as Android would launch it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return launch(expected, intent);
	}

	/** Asserts that the next activity started is of this class, without launching it. */
	static void assertStarted(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** Hands the finished callee's result back to the caller that started it for a result. */
	static void returnTo(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/**
	 * Hands the callee's result to the embedded activity that asked for it, through its group, as
	 * a device does (Robolectric records no embedded id for a request made from a child).
	 */
	static void returnToEmbedded(ActivityGroup group, Activity child, Activity callee) {
		ShadowActivity.IntentForResult request;
		do {
			request = shadowOf((Activity) group).getNextStartedActivityForResult();
		} while (!request.intent.filterEquals(callee.getIntent()));
		int requestCode = request.requestCode;
		ReflectionHelpers.callInstanceMethod(Activity.class, group, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(child, "mEmbeddedID")),
				ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(callee).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(callee).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}

	/** Waits for the caller to start its next activity, then launches it. */
	static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the view of the tree that shows exactly this text. */
	static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows " + text, v);
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All the text a view tree shows, one line a TextView. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static String texts(Dialog d) {
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}
}
