/*
 * Callback that receives a drawable once it has finished loading.
 */
package com.mivorio.dev529694.app550333;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawableLoaded(Drawable loadedDrawable);
}
