package tr.brirovex.gaziantep.zbkuafor.app.profile;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import tr.brirovex.gaziantep.zbkuafor.app.StartMain;

/**
 * The profile: an ActivityGroup that shows SizeHome first and its sub-screens in its place. group is
 * the running instance, which the hosted screens use to move through it.
 */
public class ParentProfil extends ActivityGroup {

	public static ParentProfil group;
	private final ArrayList<View> history = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		replaceView(getLocalActivityManager().startActivity("SizeHome",
				new Intent(this, SizeHome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}

	/** Shows a hosted screen in place of the current one; back returns to the one before. */
	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	/** Returns to the screen before, or leaves the profile from its first screen. */
	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/** Ends the profile with RESULT_OK, so Main closes, and returns the app to its start. */
	public void user_exit() {
		setResult(RESULT_OK);
		Intent intent = new Intent(this, StartMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
