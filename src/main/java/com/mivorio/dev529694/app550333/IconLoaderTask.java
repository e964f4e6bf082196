package com.mivorio.dev529694.app550333;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Runs on IconLoader's thread: reads every icon of its array, then hands them to the loader's
 * IconCache on the handler's thread and recycles the array.
 */
final class IconLoaderTask implements Runnable {
	private final IconLoader loader;

	/** The byte argument is unused. */
	IconLoaderTask(IconLoader loader, byte unused) {
		this.loader = loader;
	}

	@Override
	public void run() {
		final TypedArray iconArray = loader.iconArrayRef == null ? null : (TypedArray) loader.iconArrayRef.get();
		if (iconArray == null) {
			return;
		}
		for (int i = 0; i < iconArray.length(); i++) {
			loader.loadedIcons.add(iconArray.getDrawable(i));
		}
		loader.handler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < loader.loadedIcons.size(); i++) {
					loader.owner.putIcon(i, (Drawable) loader.loadedIcons.get(i));
				}
				loader.recycleIcons();
			}
		});
	}
}
