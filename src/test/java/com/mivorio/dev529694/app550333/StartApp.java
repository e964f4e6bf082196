package com.mivorio.dev529694.app550333;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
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
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FeedHost.start();
		try {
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

			View window = screen.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(shot));
			FileOutputStream out = new FileOutputStream("target/podcast17353.png");
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: target/podcast17353.png");
		} finally {
			FeedHost.stop();
		}
	}
}
