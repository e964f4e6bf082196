package com.mivorio.dev529694.app550333;

import android.content.Context;

/**
 * Looks up the drawables the screens name for their kind of screen ("list"), for the action bar.
 */
public final class ThemeHelper {

	/** The drawable with the given name, or 0 if there is none. */
	public int getIcon(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
