package com.mivorio.dev529694.app550333;

/**
 * Asked by ActivityChooserModel when an activity is chosen; true means the choice was handled and
 * no intent is returned.
 */
interface OnChooseListener {
	boolean onChooseActivity();
}
