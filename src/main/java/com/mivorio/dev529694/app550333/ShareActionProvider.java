package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The app's share action (menu attribute actionProviderClass): in the action bar an
 * ActivityChooserView, in the overflow a sub-menu of the share targets. Targets and history come
 * from the ActivityChooserModel of the history file.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	private final Context context;
	private String shareHistoryFileName;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	public void setShareHistoryFileName(String shareHistoryFileName) {
		this.shareHistoryFileName = shareHistoryFileName;
	}

	public void setShareIntent(Intent shareIntent) {
		ActivityChooserModel.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
	}

	@Override
	public View onCreateActionView() {
		ActivityChooserView view = new ActivityChooserView(context);
		view.adapter.setDataModel(ActivityChooserModel.getInstance(context, shareHistoryFileName));
		view.provider = this;
		return view;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		ActivityChooserModel model = ActivityChooserModel.getInstance(context, shareHistoryFileName);
		PackageManager packageManager = context.getPackageManager();
		int count = model.getActivityCount();
		for (int i = 0; i < count; i++) {
			ResolveInfo activity = model.getActivity(i);
			subMenu.add(0, i, i, activity.loadLabel(packageManager))
					.setIcon(activity.loadIcon(packageManager))
					.setOnMenuItemClickListener(this);
		}
	}

	/** A sub-menu item starts its target, the item id being its index in the model. */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent launchIntent = ActivityChooserModel.getInstance(context, shareHistoryFileName).chooseActivity(item.getItemId());
		if (launchIntent != null) {
			context.startActivity(launchIntent);
		}
		return true;
	}
}
