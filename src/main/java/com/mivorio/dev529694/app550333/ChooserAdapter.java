/*
 * Supplies the rows of an activity chooser list from an ActivityChooserModel. Rows are activities,
 * optionally skipping the default one and capped at maxActivityCount, followed by an optional
 * footer row. Each setter calls notifyDataSetChanged only on a real change, except setDataModel,
 * which always does. measureContentWidth lifts the cap for a moment to find the widest row.
 */
package com.mivorio.dev529694.app550333;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {

    /**
     * View type values returned by getItemViewType; getItem and getView dispatch on them.
     */
    private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;

    private static final int ITEM_VIEW_TYPE_FOOTER = 1;

    /**
     * getViewTypeCount reports 3, although getItemViewType returns only 0 or 1; the count must be
     * at least the number of types returned.
     */
    private static final int ITEM_VIEW_TYPE_COUNT = 3;

    private ActivityChooserModel dataModel;

    /**
     * Caps the activity rows only; the footer is added on top of this cap.
     */
    private int maxActivityCount = 4;
    
    final ActivityChooserView chooserView;

    private boolean showDefaultActivity = true;

    private boolean highlightDefaultActivity;

    private boolean showFooterView;
    
    
    
    private ChooserAdapter(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

    /**
     * The byte argument is ignored; this constructor only gives the package access to the private
     * one.
     */
    ChooserAdapter(ActivityChooserView chooserView, byte marker) {
        this(chooserView);
    }

    public void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public void setDataModel(ActivityChooserModel dataModel) {
        ActivityChooserModel oldDataModel = chooserView.b.dataModel;
        // The observer is moved only while the chooser view is shown, matching the register step
        // below.
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooserView.k);
            } catch (IllegalStateException e) {
                // Observer already removed, swallow this exception.
            }
        }
        // Hook up the model and gather some data.
        this.dataModel = dataModel;
        // A null model leaves no observer registered.
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.k);
        }
        // Always notifies, even when the same model is set again.
        notifyDataSetChanged();
    }

    public void setShowFooterView(boolean showFooterView) {
        if (this.showFooterView != showFooterView) {
            this.showFooterView = showFooterView;
            notifyDataSetChanged();
        }
    }

    public void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightDefaultActivity) {
        if (this.showDefaultActivity != showDefaultActivity
                || this.highlightDefaultActivity != highlightDefaultActivity) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefaultActivity = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    public int getActivityCount() {
        // dataModel must be set before this and getDefaultActivity are called.
        return dataModel.getActivityCount();
    }

    public ResolveInfo getDefaultActivity() {
        return dataModel.getDefaultActivity();
    }

    public int getMaxActivityCount() {
        return maxActivityCount;
    }

    public ActivityChooserModel getDataModel() {
        return dataModel;
    }

    public boolean getShowDefaultActivity() {
        return showDefaultActivity;
    }

    /**
     * Worked example: 6 activities with the default hidden and present gives 5, the cap of 4 gives
     * 4, and the footer makes 5 rows, with the footer at position 4.
     */
    public int getCount() {
        int count = 0;
        count = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            count--;
        }
        count = Math.min(count, maxActivityCount);
        if (showFooterView) {
            count++;
        }
        return count;
    }

    public Object getItem(int position) {
        final int itemViewType = getItemViewType(position);

        Object item = null;
        switch (itemViewType) {
            case ITEM_VIEW_TYPE_ACTIVITY:
                // The shift by one treats the default as the model's first activity, so row 0
                // shows model activity 1 when the default is hidden.
                if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                    position++;
                }
                item = dataModel.getActivity(position);
                break;
            case ITEM_VIEW_TYPE_FOOTER:
                item = null;
                break;
            default:
                // getItemViewType returns only 0 or 1, so no position reaches this branch.
                throw new IllegalArgumentException();
        }
        return item;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        // The footer is always the last row, and only when showFooterView is on.
        if (showFooterView && position == getCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return ITEM_VIEW_TYPE_ACTIVITY;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_VIEW_TYPE_FOOTER:
                // A reused view is kept for the footer only if it already carries id 1.
                if (convertView == null || convertView.getId() != 1) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    // Id 1 marks the row as a footer, so the activity branch, which reuses only
                    // views with id R.id.abs__list_item, inflates a fresh row instead.
                    convertView.setId(1);
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(chooserView.s.getString(
                            R.string.activity_chooser_view_see_all));
                }
                return convertView;

            case ITEM_VIEW_TYPE_ACTIVITY:
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooserView.s.getPackageManager();
                // Set the icon
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));

                // Set the title.
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                titleView.setText(activity.loadLabel(packageManager));

                // Activated state is set only when ActivityChooserView.t is true; row 0 is
                // highlighted only when both the show and highlight flags are on.
                if (ActivityChooserView.t) {
                    if (showDefaultActivity && position == 0 && highlightDefaultActivity) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                return convertView;

            default:
                throw new IllegalArgumentException();

        }

    }

    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    public int measureContentWidth() {
        // The user may have specified some of the target not to be shown but we
        // want to measure all of them since after expansion they should fit.
        final int oldMaxActivityCount = maxActivityCount;
        // With the cap at Integer.MAX_VALUE, getCount includes every activity; the old cap comes
        // back before returning.
        maxActivityCount = Integer.MAX_VALUE;

        int contentWidth = 0;
        View itemView = null;
        int width = 0;
        // UNSPECIFIED specs let each row report its natural width.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int itemCount = getCount();
        for (int i = 0; i < itemCount; i++) {
            // The previous row is passed as convertView, so rows of the same type reuse one view
            // while measuring.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            width = itemView.getMeasuredWidth();
            contentWidth = Math.max(contentWidth, width);
        }

        maxActivityCount = oldMaxActivityCount;

        return contentWidth;
    }
}
