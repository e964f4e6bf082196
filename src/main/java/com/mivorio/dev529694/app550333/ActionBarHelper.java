package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of every screen: the drop-down navigation between the podcast list screens,
 * their titles, the up button of the episode screens and the common menu items (About).
 * A screen's index is its place in the activity_000_* arrays; -1 means not listed.
 */
public final class ActionBarHelper {
	private ActionBarHelper() {
	}

	/** The index of the given screen's own class. */
	public static int getActivityIndex(Context context) {
		return getActivityIndex(context, context.getClass().getName());
	}

	/** The index of the list screen with the given full class name. */
	public static int getActivityIndex(Context context, String className) {
		final String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classNames.length; i++) {
			if (className.equals(context.getPackageName() + "." + classNames[i])) {
				return i;
			}
		}
		return -1;
	}

	public static String getActivityTitle(Context context, int index) {
		return context.getResources().getStringArray(R.array.activity_000_names)[index];
	}

	/**
	 * Home as up for the episode screens. The icon is a drawable id from ThemeHelper; 0 keeps the
	 * default one.
	 */
	public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int icon) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		if (icon != 0) {
			actionBar.setIcon(icon);
		}
	}

	/** Shows the drop-down of all podcast list screens in place of the title, this one selected. */
	public static void setupNavigation(Activity activity, ActionBar actionBar, int index) {
		final NavigationAdapter adapter = new NavigationAdapter(activity, actionBar.getThemedContext(), index);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, adapter);
		actionBar.setSelectedNavigationItem(index);
	}

	/** Selects the screen's own entry again, e.g. after coming back to it. */
	public static void setSelectedIndex(ActionBar actionBar, int index) {
		actionBar.setSelectedNavigationItem(index);
	}

	public static void setTitle(ActionBar actionBar, CharSequence title) {
		actionBar.setTitle(title);
	}

	/** Adds the common items after the screen's own. */
	public static void addMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/**
	 * About shows dialog 0, which every screen builds with DialogFactory. Home (the up button of
	 * the episode screens, the only screens not in the list) goes back like the back key.
	 * @return true if the item was handled
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			activity.showDialog(0);
			return true;
		case android.R.id.home:
			if (getActivityIndex(activity) < 0) {
				activity.onBackPressed();
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
