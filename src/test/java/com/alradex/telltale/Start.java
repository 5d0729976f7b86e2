package com.alradex.telltale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric, its host here, as Android launches it, and plays the game engine's part:
 * asks for the catalogue, then buys one episode, printing the app's log. Run with: mvn -q test -Dtest=Start
 * It is an example, not a test: it asserts nothing, and the test command doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** The activity that the manifest's launcher intent resolves to, not yet created. */
	static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.alradex.walkingdead100");
		Class<? extends Activity> activityClass =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activityClass, intent);
	}

	static void runMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		GoogleActivity activity = (GoogleActivity) launcher().setup().get();
		activity.updatePurchasesInternal();
		runMainLooper();
		activity.onPurchaseInternal(MySKU.EPISODE2.getSku());
		runMainLooper();
	}
}
