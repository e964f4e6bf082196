/*
 * Runnable that starts an animation on a view. It holds the view weakly so a pending run does not
 * keep the view alive, and it skips a collected view, a null animation or a GONE view.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

	private final WeakReference viewRef;
	private final Animation animation;
	
	public AnimationStarter(View itemView, Animation anim) {
		viewRef = new WeakReference(itemView);
		animation = anim;
	}

	@Override
	final public void run() {
		final View itemView = (View)viewRef.get();
		final Animation anim = animation;
		if (itemView == null || anim == null) {
			return;
		}
		if (itemView.getVisibility() != View.GONE) {
			itemView.startAnimation(anim);
		}
	}

}
