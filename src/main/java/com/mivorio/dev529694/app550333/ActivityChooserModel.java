/*
 * Keeps, per history name, a shared list of the activities that can handle an intent plus a
 * bounded history of which ones were chosen. getInstance creates or reuses the model and queues a
 * history load on one background executor; setIntent fills the activity list from the package
 * manager. chooseActivity and setDefaultActivity append a weighted history record, which is
 * trimmed to the newest fifty, queued for saving and handed with the activities to the persistence
 * handler before observers are notified. The lists and the mCanRead, mCanWrite and mHistoryRead
 * flags are guarded by mInstanceLock.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {

    final String mHistoryFileName;
    final Context mContext;
    static final String TAG = ActivityChooserModel.class.getSimpleName();
    private static final Object sLock = new Object();
    /**
     * Instances keyed by the history name exactly as passed to getInstance, before any .xml suffix
     * is added, so "a" and "a.xml" map to separate models that use the same file name.
     */
    private static final Map sInstances = new HashMap();
    /**
     * One worker thread, so load and save tasks from every instance run one at a time in the order
     * they were queued.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    final Object mInstanceLock = new Object();
    private final List<ActivityEntry> mActivities = new ArrayList<>();
    final List<HistoricalRecord> mHistoricalRecords = new ArrayList<>();
    private Intent mIntent;
    private OnChooseListener mOnChooseListener;
    private PersistHandler mPersistence = new PersistenceImpl(this);
    /**
     * Maximum number of history records kept; pruneHistoricalRecords drops the oldest beyond it.
     */
    private int mHistorySize = 50;
    /**
     * mCanRead and mCanWrite alternate: a load may be queued only while both are true, and queuing
     * a save sets mCanRead true and mCanWrite false. mHistoryRead records that a load was started,
     * which addHistoricalRecord requires.
     */
    private boolean mCanRead = true;
    private boolean mHistoryRead = false;
    boolean mCanWrite = true;
    /**
     * A Handler created with no arguments binds to the constructing thread's Looper, so the first
     * getInstance call for a name must run on a thread that has one.
     */
    final Handler mHandler = new Handler();

    private ActivityChooserModel(Context context, String hist) {
        mContext = context.getApplicationContext();
        // Empty names and names already ending in .xml are used as is; "history" becomes
        // "history.xml".
        if (TextUtils.isEmpty(hist) || hist.endsWith(".xml")) {
            mHistoryFileName = hist;
        } else {
            mHistoryFileName = hist + ".xml";
        }
    }

    public static ActivityChooserModel getInstance(Context context, String hist) {
        synchronized (sLock) {
            ActivityChooserModel inst = (ActivityChooserModel)sInstances.get(hist);
            if (inst == null) {
                inst = new ActivityChooserModel(context, hist);
                sInstances.put(hist, inst);
            }

            synchronized (inst.mInstanceLock) {
                // The flags are flipped under the instance lock before queuing, so a second
                // getInstance call does not queue another load. For an empty file name no task is
                // queued, but mHistoryRead is still set.
                if (inst.mCanRead && inst.mCanWrite) {
                    inst.mCanRead = false;
                    inst.mHistoryRead = true;
                    if (!TextUtils.isEmpty(inst.mHistoryFileName)) {
                        sExecutor.execute(new LoadHistoryTask(inst));
                    }
                }
            }

            return inst;
        }
    }

    private boolean addHistoricalRecord(HistoricalRecord hist) {
        synchronized (mInstanceLock) {
            // ArrayList.add returns true, so the prune, save and persist branch runs for every new
            // record.
            boolean needPersist = mHistoricalRecords.add(hist);
            if (needPersist) {
                mCanWrite = true;

                // Pruning runs before the save is queued, so the saved history holds at most
                // mHistorySize records.
                pruneHistoricalRecords();
                synchronized (mInstanceLock) {
                    // Re-entering mInstanceLock is allowed because Java monitors are reentrant.
                    // Records may only be added after getInstance has started a history load for
                    // this instance; otherwise IllegalStateException is thrown.
                    if (!mHistoryRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    // mCanWrite was set just above, so a save is queued here; leaving mCanWrite
                    // false afterwards keeps the next getInstance call from queuing a load.
                    if (mCanWrite) {
                        mCanWrite = false;
                        mCanRead = true;
                        if (!TextUtils.isEmpty(mHistoryFileName)) {
                            sExecutor.execute(new SaveHistoryTask(this));
                        }
                    }
                }

                persistHistory();
            }

            return needPersist;
        }
    }

    final void persistHistory() {
        synchronized (mInstanceLock) {
            // Nothing is persisted or notified while no activity has been resolved or no handler
            // is set; the records are passed as a read-only view.
            if (mPersistence != null && !mActivities.isEmpty()) {
                mPersistence.update(mActivities, Collections.unmodifiableList(mHistoricalRecords));
                notifyChanged();
            }
        }
    }

    final void pruneHistoricalRecords() {
        List<HistoricalRecord> historicalRecords = mHistoricalRecords;
        // Example: 53 records with mHistorySize 50 gives remove 3, and removing index 0 three
        // times drops the three oldest, which sit at the front because records are appended.
        int remove = historicalRecords.size() - mHistorySize;
        if (remove > 0) {
            mCanWrite = true;

            for (int i = 0; i < remove; ++i) {
                historicalRecords.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        synchronized (mInstanceLock) {
            return mActivities.size();
        }
    }

    /**
     * Matches by reference, not equals, so only the same ResolveInfo objects held in the entries,
     * such as those returned by getActivity, are found; any other object gives -1.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List<ActivityEntry> activities = mActivities;
        int size = activities.size();

        for (int i = 0; i < size; ++i) {
            ActivityEntry entry = activities.get(i);
            if (entry.resolveInfo == activity) {
                return i;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int i) {
        synchronized (mInstanceLock) {
            return mActivities.get(i).resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (mInstanceLock) {
            // Setting the same Intent reference again does nothing; any other value, including
            // null, clears the list and rebuilds it.
            if (mIntent != intent) {
                mIntent = intent;
                mActivities.clear();

                if (mIntent != null) {
                    PackageManager mPm = mContext.getPackageManager();
                    // Each activity the package manager resolves for the intent, with flags 0,
                    // becomes one entry in the returned order.
                    List<ResolveInfo> packageManager = mPm.queryIntentActivities(mIntent, 0);
                    int packageManagerSize = packageManager.size();

                    for (int i = 0; i < packageManagerSize; ++i) {
                        ResolveInfo info = packageManager.get(i);
                        mActivities.add(new ActivityEntry(this, info));
                    }

                    persistHistory();
                    // persistHistory neither persists nor notifies for an empty list, so observers
                    // are told here that the list is now empty.
                    if (mActivities.isEmpty()) {
                        notifyChanged();
                    }
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setOnChooseActivityListener(OnChooseListener listener) {
        mOnChooseListener = listener;
    }

    /**
     * Builds an explicit intent for the entry at position from a copy of mIntent; if the listener
     * returns true the choice counts as handled, null is returned and no history is recorded.
     * Otherwise a record with weight 1 and the current time is added. An out-of-range position
     * makes ArrayList.get throw.
     */
    public final Intent chooseActivity(int position) {
        ActivityEntry entry = mActivities.get(position);
        ComponentName component = new ComponentName(entry.resolveInfo.activityInfo.packageName, entry.resolveInfo.activityInfo.name);
        Intent intent = new Intent(mIntent);
        intent.setComponent(component);

        if (mOnChooseListener != null) {
            new Intent(intent);
            // the listener handled the choice itself
            if (mOnChooseListener.onChooseActivity()) {
                return null;
            }
        }

        addHistoricalRecord(new HistoricalRecord(component, System.currentTimeMillis(), 1.0f));
        return intent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (mInstanceLock) {
            return (!mActivities.isEmpty()) ? mActivities.get(0).resolveInfo : null;
        }
    }

    public final void setDefaultActivity(int position) {
        ActivityEntry entry = mActivities.get(position);
        ActivityEntry oldEntry = mActivities.get(0);
        // With the current default at index 0 weighing 3 and the chosen entry 1, the record gets 3
        // - 1 + 5 = 7; a null entry at index 0 gives weight 1.
        float weight = (oldEntry != null) ? oldEntry.weight - entry.weight + 5.0f : 1.0f;
        ComponentName name = new ComponentName(entry.resolveInfo.activityInfo.packageName, entry.resolveInfo.activityInfo.name);
        addHistoricalRecord(new HistoricalRecord(name, System.currentTimeMillis(), weight));
    }
}
