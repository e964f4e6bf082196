/*
 * Sets a loaded drawable on an ImageView only if the view still carries the same integer tag as
 * when the callback was made, then clears the tag. The view is held softly and may be gone by
 * then.
 */
package com.mivorio.dev529694.app550333;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback implements DrawableCallback {

	private final SoftReference viewRef;
	private final int tagId;
	
	public ImageViewCallback(ImageView imageView, int imageTag) {
		viewRef = new SoftReference<ImageView>(imageView);
		tagId = imageTag;
	}

	@Override
	final public void onDrawableLoaded(final Drawable loadedDrawable) {
		final ImageView imageView = (ImageView)viewRef.get();
		final int uniqueTagId = tagId;

		if (imageView != null) {
			final Object idTag = imageView.getTag();
			if (idTag != null && (idTag instanceof Integer)) {
				Integer viewTagId = (Integer)idTag;
				// Example: a callback made with tag 42 finds tag 42, clears it and sets the
				// drawable. A second callback with 42 then finds a null tag and does nothing.
				if (viewTagId.intValue() == uniqueTagId) {
					imageView.setTag(null);
					imageView.setImageDrawable(loadedDrawable);
				}
			}
		}
		
	}

}
