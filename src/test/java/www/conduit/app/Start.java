package www.conduit.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: boots the app in Robolectric as Android's launcher would, then plays the page script's part.
 * Each line of standard input is a plugin call, "Service action [json args]"; it prints the result,
 * each JavaScript statement that the app sends to its pages and each activity that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.PrintingWebView.class, ConduitTestBase.TargetSdkServiceIntents.class})
public class Start {
	public static void main(String[] args) {
		// Robolectric instruments the Android jar at run time here instead of loading a
		// preinstrumented one.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit code is 0 only if the run passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ConduitTestBase.bindAudioService();
		// Android's media player plays each track, of half a minute here
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ConduitMainAct main = Robolectric.buildActivity(ConduitMainAct.class, launcher).setup().get();
		settle();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			// The line splits into at most three parts, so spaces inside the JSON arguments
			// survive: "Video play [\"a b\"]" gives Video, play and the array.
			String[] call = line.trim().split("\\s+", 3);
			// Blank lines and lines of one word are skipped.
			if (call.length < 2) {
				continue;
			}
			// The callback id is "Service.action", and missing arguments become an empty array.
			System.out.println("result: " + main.exec(call[0], call[1], call[0] + "." + call[1], call.length > 2 ? call[2] : "[]"));
			settle();
		}
	}

	/** Runs what the app posted and launches the activities that it started */
	private static void settle() throws Exception {
		ConduitTestBase.idle();
		// Launching one activity may start others, so the loop runs until none are left.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			System.out.println("started: " + intent);
			ComponentName component = intent.getComponent();
			// Only the app's own activities are built; intents for other apps are just printed.
			if (component != null && component.getClassName().startsWith("www.conduit.app.")) {
				Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
			}
			ConduitTestBase.idle();
		}
	}

	@Implements(WebView.class)
	public static class PrintingWebView extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			if (url.startsWith("javascript:")) {
				// 11 is the length of "javascript:", so only the statement is printed.
				System.out.println("js: " + url.substring(11));
			}
			// The shadow still records the URL, so lastUrl keeps working.
			super.loadUrl(url);
		}
	}
}
