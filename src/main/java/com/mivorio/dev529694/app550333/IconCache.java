/*
 * Cache of icon drawables stored and looked up by integer key.
 */
package com.mivorio.dev529694.app550333;

import android.graphics.drawable.Drawable;

public interface IconCache {
	void putIcon(int key, Drawable icon);
	Drawable getIcon(int key);
	boolean containsIcon(int key);
}
