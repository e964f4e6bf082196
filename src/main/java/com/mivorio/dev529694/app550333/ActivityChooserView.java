/*
 * The share action view of the action bar, built from the ActionBarSherlock layout
 * abs__activity_chooser_view. One button shows the most used share target and the other opens a
 * popup list of all targets. Changes to the model reach ChooserAdapter through observer k while
 * the view is attached. The adapter's own observer then calls updateAppearance, which shows or
 * hides the default button. showPopup configures the adapter before each show. The popup is
 * created on first use and reused after that.
 */
package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share widget's action view (ABS layout abs__activity_chooser_view): a button with the most
 * used share target, shown once there is a history, and a share button that opens the list of all
 * targets in a popup. ChooserAdapter fills the list from an ActivityChooserModel, and
 * ActivityChooserListener handles the clicks.
 */
class ActivityChooserView extends ViewGroup {
	/** Rows can be shown activated (API 11+). */
	static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Used by updateAppearance to reach the package manager when it loads the default target's
	 * icon.
	 */
	final Context context;
	final Context s;
	final ChooserAdapter adapter;
	final ChooserAdapter b;
	/** Registered on the model while the view is attached; passes model changes to the adapter. */
	final DataSetObserver k;
	final View defaultActivityButton;
	final View expandButton;
	/**
	 * When true, showPopup lists the default target in the popup even though the default button is
	 * also visible.
	 */
	boolean selectingDefaultActivity;
	int initialActivityCount = 4;
	PopupWindow.OnDismissListener onDismissListener;
	/**
	 * Told when the popup opens, through subUiVisibilityChanged(true); may be null.
	 */
	ActionProvider provider;

	private final ActivityChooserListener listener;
	private final View content;
	private final Drawable contentBackground;
	private final ImageView defaultActivityImage;
	/**
	 * Upper bound for the popup's content width, computed once in the constructor.
	 */
	private final int listPopupMaxWidth;
	/**
	 * Created lazily by the first showPopup call and reused for every later call.
	 */
	private IcsListPopupWindow popup;

	ActivityChooserView(Context context) {
		super(context);
		this.context = context;
		this.s = context;
		// Attaching to this makes the inflated content this view's only measured and laid-out
		// child.
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		listener = new ActivityChooserListener(this);

		content = findViewById(R.id.abs__activity_chooser_view_content);
		// The background is kept so that updateAppearance can remove it and later put it back.
		contentBackground = content.getBackground();
		defaultActivityButton = findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(listener);
		defaultActivityButton.setOnLongClickListener(listener);
		defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
		expandButton = findViewById(R.id.abs__expand_activities_button);
		expandButton.setOnClickListener(listener);
		// The share icon comes from the theme attribute, so it follows the current theme.
		TypedValue shareDrawable = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, shareDrawable, true);
		((ImageView) expandButton.findViewById(R.id.abs__image)).setImageResource(shareDrawable.resourceId);

		adapter = new ChooserAdapter(this, (byte) 0);
		b = adapter;
		// Every change in the adapter, including those forwarded by k, refreshes the enabled state
		// and visibility of both buttons.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateAppearance();
			}
		});
		// Registered on the model only between onAttachedToWindow and onDetachedFromWindow, so a
		// detached view gets no model updates.
		k = new DataSetObserver() {
			@Override
			public void onChanged() {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				adapter.notifyDataSetInvalidated();
			}
		};

		Resources resources = context.getResources();
		// On a screen 720 px wide, half the width is 360 px, and the larger of that and the dialog
		// width dimension becomes the cap.
		listPopupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
				resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
	}

	/**
	 * Shows the list popup with at most maxActivityCount rows; a longer list ends in a "see all"
	 * row.
	 */
	void showPopup(int maxActivityCount) {
		boolean defaultActivityButtonShown = defaultActivityButton.getVisibility() == VISIBLE;
		int activityCount = adapter.getActivityCount();
		// When the default button is visible it holds one target, so the list can hold one more
		// target before a footer is needed.
		int maxActivityCountOffset = defaultActivityButtonShown ? 1 : 0;
		// Example: with maxActivityCount 4, the default button visible and 6 targets, 6 > 5 turns
		// the footer on and caps the rows at 3. With 5 targets the footer stays off and the cap is
		// 4. Integer.MAX_VALUE always means the full list with no footer.
		if (maxActivityCount != Integer.MAX_VALUE
				&& activityCount > maxActivityCount + maxActivityCountOffset) {
			adapter.setShowFooterView(true);
			adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			adapter.setShowFooterView(false);
			adapter.setMaxActivityCount(maxActivityCount);
		}

		// The same listener handles both item clicks and dismissal, as it handles the button
		// clicks.
		if (popup == null) {
			popup = new IcsListPopupWindow(getContext());
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(listener);
			popup.setOnDismissListener(listener);
		}
		// A popup that is already open is left alone, so its default-row setting and width are not
		// recomputed.
		if (!popup.isShowing()) {
			// The default target is put in the list when the user is choosing a new default, or
			// when no default button shows it.
			if (selectingDefaultActivity || !defaultActivityButtonShown) {
				adapter.setShowDefaultActivity(true, defaultActivityButtonShown);
			} else {
				adapter.setShowDefaultActivity(false, false);
			}
			// The width is the adapter's measured width, limited to listPopupMaxWidth.
			popup.setContentWidth(Math.min(adapter.measureContentWidth(), listPopupMaxWidth));
			popup.show();
			if (provider != null) {
				provider.subUiVisibilityChanged(true);
			}
		}
	}

	void dismissPopup() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Without a model there is nothing to observe. The registration made here is removed again
		// in onDetachedFromWindow.
		ActivityChooserModel model = adapter.getDataModel();
		if (model != null) {
			model.registerObserver(k);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ActivityChooserModel model = adapter.getDataModel();
		if (model != null) {
			model.unregisterObserver(k);
		}
		// Closing the popup here keeps it from staying on screen after its anchor view has left
		// the window.
		dismissPopup();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without the default button it is as tall as the action bar, like a plain action button.
		if (defaultActivityButton.getVisibility() != VISIBLE) {
			// Only the height is forced to EXACTLY; the width spec is passed to the child
			// unchanged.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The content fills this view's full bounds, measured in local coordinates.
		content.layout(0, 0, right - left, bottom - top);
	}

	private void updateAppearance() {
		// The share button is disabled when the adapter has no rows to show.
		expandButton.setEnabled(adapter.getCount() > 0);
		ActivityChooserModel model = adapter.getDataModel();
		int historySize;
		// The history list is read under the model's own lock, because the model keeps it in an
		// instance field.
		synchronized (model.mInstanceLock) {
			historySize = model.mHistoricalRecords.size();
		}
		// The default button and the content background appear only when there is at least one
		// target and at least one history record.
		if (adapter.getActivityCount() > 0 && historySize > 0) {
			defaultActivityButton.setVisibility(VISIBLE);
			defaultActivityImage.setImageDrawable(adapter.getDefaultActivity().loadIcon(context.getPackageManager()));
			content.setBackgroundDrawable(contentBackground);
		} else {
			defaultActivityButton.setVisibility(GONE);
			content.setBackgroundDrawable(null);
		}
	}
}
