package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Starts activities or runs actions of the application, either from a ready intent
 * or from a class name relative to the application's package.
 */
public final class ActivityLauncher {

	/**
	 * Starts the given intent through the activity tracker.
	 * @param activity the current activity
	 * @param intent the intent to start
	 */
	public static void launchIntent(final Activity activity, final Intent intent) {
		ActivityTracker.prepare();
		ActivityTracker.launch(activity, new IntentRunnable(activity, intent));
	}

	/**
	 * Starts an activity of the application by class name, or, for a class that is not
	 * an activity, creates an instance and calls its "runIntent" methods.
	 * @param activity the current activity, also used for determining the package
	 * @param className the class name relative to the application's package
	 * @param analyticsRef the screen name sent to analytics after a "runIntent" call
	 */
	public static void launchActivityByName(Activity activity, final String className, String analyticsRef) {
		// The name is joined to the package with a dot. For example, "Foo" in package "a.b"
		// becomes "a.b.Foo".
		final String packageName = activity.getPackageName();
		final String fullName = packageName + "." + className;

		try {
			boolean createInstance = true;
			final Class<?> activityClass = Activity.class;
			final Class<?> actionClass = Class.forName(fullName);

			if (activityClass.isAssignableFrom(actionClass)) {
				createInstance = false;
				final Intent intent = new Intent(activity, actionClass);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of
				// the target instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityTracker.prepare();
				ActivityTracker.launch(activity, new IntentRunnable(activity, intent));
			}

			if (createInstance) {
				// A non-activity class needs an accessible no-argument constructor. Otherwise the
				// exception is logged and nothing runs.
				final Object actionInstance = actionClass.newInstance();
				final Method[] methods = actionClass.getDeclaredMethods();
				for (Method method : methods) {
					final String methodName = method.getName();

					// Every declared method named runIntent is called with the activity. Analytics
					// is sent only after a call returns normally, so a call that throws is
					// skipped.
					if (methodName.equals("runIntent")) {
						try {
							method.invoke(actionInstance, activity);
							Analytics.trackAdEvent(analyticsRef);
						} catch (InvocationTargetException e) {}
					}
				}
			}

		} catch (ClassNotFoundException e) {
			final String msg = "Unknown class '" + fullName + "' for '" + analyticsRef + "' activity.";
			Log.w("ActivityLauncher", msg, e);
		} catch (InstantiationException e) {
			Log.w("ActivityLauncher", "Cannot instantiate '" + fullName + "'.", e);
		} catch (IllegalAccessException e) {
			Log.w("ActivityLauncher", "Cannot access '" + fullName + "'.", e);
		}
	}

}
