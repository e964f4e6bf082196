/*
 * Runs the app's start-up path in a single test. The local feed server starts first and is stopped
 * in the finally block, even if a step throws. Services are bound before any activity is set up.
 * After each activity starts, the services it started are run and the main looper is idled, so
 * lists and broadcasts are in place before output is printed or a screenshot is taken. Later
 * screens are built from the intents the previous screen recorded.
 */
package com.mivorio.dev529694.app550333;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.ActionBar;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app under Robolectric, doing the host's part: serves stubs/web on localhost:8089,
 * binds the app's services, runs the services it starts, launches Podcast17353, prints what it
 * shows and saves a screenshot to target/podcast17353.png. Run: mvn -B test -Dtest=StartApp
 * With -Dpodcast=N it then chooses entry N of the drop-down and opens that list's first row,
 * saving target/<screen>.png for the list and its episode screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 3000 ms duration and no preparation delay, so preparing any
		// track succeeds at once.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		FeedHost.start();
		try {
			// Binds made while the activity is set up find their binders only if they are
			// registered before the activity is built.
			ServiceRunner.bindServices(app);

			Podcast17353 screen = Robolectric.buildActivity(Podcast17353.class).setup().get();
			ServiceRunner.runStartedServices(app);

			ActionBar bar = screen.getSupportActionBar();
			System.out.println("Title: " + screen.getTitle());
			for (int i = 0; i < bar.getNavigationItemCount(); i++) {
				System.out.println((i == bar.getSelectedNavigationIndex() ? "* " : "  ") + ActionBarHelper.getActivityTitle(screen, i));
			}
			ListAdapter rows = screen.getListAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				System.out.println("Row " + i + ": " + ((AudioItem) rows.getItem(i)).getTitle());
			}

			screenshot(screen, "target/podcast17353.png");

			// The system property defaults to 0, which skips the drop-down step; only a value
			// above 0 selects an entry and opens further screens.
			int chosen = Integer.getInteger("podcast", 0);
			if (chosen > 0) {
				bar.setSelectedNavigationItem(chosen);
				// Idling lets the navigation listener's startActivity be recorded before
				// getNextStartedActivity reads it.
				shadowOf(Looper.getMainLooper()).idle();
				ListActivity list = (ListActivity) start(shadowOf(screen).getNextStartedActivity(), app);
				rows = list.getListAdapter();
				for (int i = 0; rows != null && i < rows.getCount(); i++) {
					System.out.println("Row " + i + ": " + ((AudioItem) rows.getItem(i)).getTitle());
				}
				screenshot(list, "target/" + list.getClass().getSimpleName() + ".png");
				// Clicks row 0 with no view and id 0, the same way the list's item click would
				// report a tap on the first row.
				list.getListView().performItemClick(null, 0, 0);
				shadowOf(Looper.getMainLooper()).idle();
				Activity episode = start(shadowOf(list).getNextStartedActivity(), app);
				screenshot(episode, "target/" + episode.getClass().getSimpleName() + ".png");
			}
		} finally {
			FeedHost.stop();
		}
	}

	/**
	 * Builds the activity named by the intent's component, with that intent. asSubclass throws if
	 * the class is not an Activity. The helper then runs the services the activity started and
	 * idles the main looper.
	 */
	private static Activity start(Intent intent, Application app) throws Exception {
		System.out.println("Started: " + intent.getComponent().getClassName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ServiceRunner.runStartedServices(app);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		View window = activity.getWindow().getDecorView();
		// Uses the decor view's size after setup's layout; createBitmap throws if either size is
		// 0.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality value of 100 has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + path);
	}
}
