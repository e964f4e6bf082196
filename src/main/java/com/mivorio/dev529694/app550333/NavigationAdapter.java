package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

/**
 * The entries of the navigation drop-down (ActionBarHelper): one per podcast list screen, with
 * the icons IconLoader loads. Choosing another entry than the screen's own starts that screen.
 */
final class NavigationAdapter extends BaseAdapter implements IconCache, ActionBar.OnNavigationListener {
	private final Activity activity;
	private final LayoutInflater inflater;
	private final int selectedIndex;
	private final String[] classNames;
	private final String[] titles;
	private final SparseArray<Drawable> icons = new SparseArray<Drawable>();
	/** A row waiting for its icon, by position. */
	private final SparseArray<DrawableCallback> pendingIcons = new SparseArray<DrawableCallback>();

	/**
	 * @param context the action bar's themed context, for the rows
	 * @param selectedIndex the screen's own entry
	 */
	NavigationAdapter(Activity activity, Context context, int selectedIndex) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.selectedIndex = selectedIndex;
		classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
		titles = activity.getResources().getStringArray(R.array.activity_000_names);
		new IconLoader(this, activity).loaderThread.start();
	}

	@Override
	public int getCount() {
		return classNames.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The closed drop-down shows the title only. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) inflater.inflate(R.layout.sherlock_spinner_item, parent, false);
		}
		view.setText(titles[position]);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.navigation_item, parent, false);
		}
		((TextView) view.findViewById(R.id.navigation_title)).setText(titles[position]);
		final ImageView iconView = (ImageView) view.findViewById(R.id.navigation_icon);
		if (containsIcon(position)) {
			iconView.setTag(null);
			iconView.setImageDrawable(getIcon(position));
		} else {
			// The icon is set when it arrives, unless the row shows another entry by then.
			iconView.setTag(position);
			iconView.setImageDrawable(null);
			pendingIcons.put(position, new ImageViewCallback(iconView, position));
		}
		return view;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (itemPosition != selectedIndex) {
			ActivityLauncher.launchActivityByName(activity, classNames[itemPosition], titles[itemPosition]);
		}
		return true;
	}

	@Override
	public void putIcon(int key, Drawable icon) {
		icons.put(key, icon);
		final DrawableCallback callback = pendingIcons.get(key);
		if (callback != null) {
			pendingIcons.remove(key);
			callback.onDrawableLoaded(icon);
		}
	}

	@Override
	public Drawable getIcon(int key) {
		return icons.get(key);
	}

	@Override
	public boolean containsIcon(int key) {
		return icons.indexOfKey(key) >= 0;
	}
}
