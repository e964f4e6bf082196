/*
 * Loads the icons of a fixed array resource as a TypedArray held through a weak reference, and can
 * recycle it or obtain it again. It also sets up a handler, a loader task and a thread around that
 * task, which is not started in this class.
 */
package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
	
	final Handler handler;
	final IconLoaderTask loaderTask;
	
	final ArrayList loadedIcons;
	WeakReference contextRef;
	WeakReference iconArrayRef;
	Thread loaderThread;
	final IconCache owner;
	private int iconArrayResId;

	IconLoader(IconCache parent, Context ctx) {
		handler = new Handler();
		loaderTask = new IconLoaderTask(this, (byte) 0);
		contextRef = null;
		iconArrayRef = null;
		loadedIcons = new ArrayList();
		iconArrayResId = 0;
		loaderThread = new Thread(loaderTask);
		owner = parent;

		// Stored so that reloadIcons can obtain the same array again.
		iconArrayResId = R.array.activity_000_icons;
		contextRef = new WeakReference(ctx);
		final Resources res = ctx.getResources();
		// With no resources the reference stays null, which recycleIcons allows for.
		if (res != null) {
			final TypedArray iconArray = res.obtainTypedArray(R.array.activity_000_icons);
			iconArrayRef = new WeakReference(iconArray);
		}
	}
	
	/**
	 * A TypedArray must not be read after recycle(). The weak reference is cleared, so reload before
	 * reading icons again.
	 */
	final public void recycleIcons() {
		// release icon array
		if (iconArrayRef != null) {
			// The collector may already have cleared the weak reference, in which case recycle is
			// skipped.
			Object obj = iconArrayRef.get();
			if (obj != null) {
				TypedArray iconArray = (TypedArray)obj;
				iconArray.recycle();
			}
			iconArrayRef.clear();
		}
		
	}
	
	final public void reloadIcons(Resources res) {
		// The old array is released before a new one is obtained. A null res leaves the reference
		// cleared, so later reads get null.
		recycleIcons();
		if (res != null) {
			final TypedArray iconArray = res.obtainTypedArray(iconArrayResId);
			iconArrayRef = new WeakReference(iconArray);
		}
	}
}
