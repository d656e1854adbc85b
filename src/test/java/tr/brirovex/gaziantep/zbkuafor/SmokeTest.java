package tr.brirovex.gaziantep.zbkuafor;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import tr.brirovex.gaziantep.zbkuafor.app.StartMain;
import tr.brirovex.gaziantep.zbkuafor.app.user.NewUser;
import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.profile.ParentProfil;

public class SmokeTest extends AppTest {
	@Test
	public void startSignedOut() {
		StartMain s = launch(StartMain.class, new Intent());
		waitFor(() -> org.robolectric.Shadows.shadowOf(s).peekNextStartedActivity() != null);
		NewUser n = next(s, NewUser.class);
		System.out.println("NEWUSER: " + texts(n.getWindow().getDecorView()));
	}

	@Test
	public void mainAndProfile() throws Exception {
		signedInUser();
		StartMain s = launch(StartMain.class, new Intent());
		waitFor(() -> org.robolectric.Shadows.shadowOf(s).peekNextStartedActivity() != null);
		Main m = next(s, Main.class);
		waitFor(() -> m.findViewById(R.id.list) != null);
		System.out.println("MAIN: " + texts(m.getWindow().getDecorView()));
		ParentProfil p = launch(ParentProfil.class, new Intent());
		System.out.println("PROFILE: " + texts(p.getWindow().getDecorView()));
	}
}
