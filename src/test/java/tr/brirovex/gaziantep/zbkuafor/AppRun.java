package tr.brirovex.gaziantep.zbkuafor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as Android starts it: the launcher activity that the
 * manifest names, in MyApplication, against the running backend; then follows the screens it
 * opens and prints what the first screen a person sees shows. Run it with the README's start
 * command; it is no test, so the test command leaves it out.
 */
public class AppRun extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(MyApplication.package_name);
		Activity screen = launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		System.out.println("started " + screen.getClass().getSimpleName() + " in " + screen.getApplication().getClass().getSimpleName());
		for (int hop = 0; hop < 5; hop++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			long end = System.currentTimeMillis() + 15000;
			while (shadowOf(screen).peekNextStartedActivity() == null && !screen.isFinishing() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("opened " + opened.getClass().getSimpleName());
			if (!opened.isFinishing()) {
				screen = opened;
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("== " + screen.getClass().getSimpleName() + " shows ==");
		System.out.print(shown(screen.getWindow().getDecorView()));
		if (dialog() != null && dialog().isShowing()) {
			System.out.println("== and a dialog over it ==");
			System.out.print(texts(dialog()));
		}
	}

	/** The text of the views a person can see: visible and inside the screen. */
	static String shown(View v) {
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return "";
		}
		String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text += shown(((ViewGroup) v).getChildAt(i));
			}
		}
		return text;
	}
}
