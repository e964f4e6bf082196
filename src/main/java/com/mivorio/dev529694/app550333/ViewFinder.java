package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Finds a view by id inside another view.
 */
final class ViewFinder {

	private ViewFinder() {
	}

	/** The view with the given id in root's tree, or null when there is none. */
	static View findView(View root, int id) {
		return root.findViewById(id);
	}

}
