package tr.brirovex.gaziantep.zbkuafor;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for an ActivityGroup under Robolectric: an activity embedded by a
 * LocalActivityManager answers getParent() with the group that hosts it, and hands its finish()
 * to that group, as on a device.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = ReflectionHelpers.getField(activity, "mParent");
		return parent != null ? parent : super.getParent();
	}

	/** An embedded activity's finish() goes to its group, as on a device. */
	@Implementation
	@Override
	protected void finish() {
		Activity parent = getParent();
		if (parent != null) {
			parent.finishFromChild(activity);
		} else {
			super.finish();
		}
	}

	/** The same for an activity group that is itself embedded in one. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowEmbeddedActivity {
	}
}
