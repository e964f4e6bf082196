/*
 * Handles every click, long click, item click and popup dismissal for an ActivityChooserView by
 * reading and writing that view's fields directly. The expand button opens the popup in launch
 * mode, and a long press on the default-activity button opens it in default-selection mode. A
 * plain press on the default-activity button launches the current default. The
 * selectingDefaultActivity flag, set before showPopup is called, decides whether a later item
 * click sets a new default or launches the chosen activity through the adapter's data model.
 */
package com.mivorio.dev529694.app550333;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener, PopupWindow.OnDismissListener {

	final ActivityChooserView chooserView;

	ActivityChooserListener(ActivityChooserView chooserView) {this.chooserView = chooserView;}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		// View types 1 and 0 are the only ones handled; any other type throws.
		switch (((ChooserAdapter) adapterView.getAdapter()).getItemViewType(position)) {
			case 1:
				// Show a popup with the available activities.
				chooserView.showPopup(Integer.MAX_VALUE);
				break;
			case 0:
				// Dismiss the popup if necessary.
				chooserView.dismissPopup();

				if (chooserView.selectingDefaultActivity) {
					// Only positions above 0 reach setDefaultActivity, so a click on position 0 in
					// selection mode just closes the popup.
					if (position > 0) {
						chooserView.adapter.getDataModel().setDefaultActivity(position);
					}
				} else {
					// When the default activity is not in the list, list positions
					// are shifted by one against the data model.
					final int itemIndex;
					if (!chooserView.adapter.getShowDefaultActivity()) {
						// For example, with the default hidden, list position 0 maps to data-model
						// index 1.
						itemIndex = position + 1;
					} else {
						itemIndex = position;
					}
					// Launch the chosen activity.
					Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity(itemIndex);
					// chooseActivity can return null, and then nothing is started.
					if (launchIntent != null) {
						chooserView.context.startActivity(launchIntent);
					}
				}
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == chooserView.defaultActivityButton) {
			chooserView.dismissPopup();
			ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
			// The default is turned back into a data-model index so that it is launched through
			// the same chooseActivity path as a list pick.
			final int index = chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
			Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity(index);
			if (launchIntent != null) {
				chooserView.context.startActivity(launchIntent);
			}
		} else if (v == chooserView.expandButton) {
			// Cleared so that item clicks in this popup launch an activity instead of setting a
			// default.
			chooserView.selectingDefaultActivity = false;
			chooserView.showPopup(chooserView.initialActivityCount);
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void onDismiss() {
		// Forwards the dismissal to the view's own listener first, then tells the provider the
		// sub-UI is hidden; each step is skipped when its target is null.
		if (chooserView.onDismissListener != null) {
			chooserView.onDismissListener.onDismiss();
		}
		if (chooserView.provider != null) {
			chooserView.provider.subUiVisibilityChanged(false);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == chooserView.defaultActivityButton) {
			// With an empty adapter a long press shows nothing, but it still returns true and
			// consumes the event.
			if (chooserView.adapter.getCount() > 0) {
				chooserView.selectingDefaultActivity = true;
				chooserView.showPopup(chooserView.initialActivityCount);
			}
		} else {
			throw new IllegalArgumentException();
		}

		return true;
	}
}
