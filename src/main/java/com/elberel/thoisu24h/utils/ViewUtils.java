/*
 * Expands a hidden view by driving its layout height with a ValueAnimator over 300 ms.
 */
package com.elberel.thoisu24h.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
	private static final long EXPAND_DURATION = 300;

	/**
	 * Shows a GONE view by growing its height from 0 to its wrap_content height; the height ends
	 * at WRAP_CONTENT.
	 */
	public static void expand(final View view) {
		// The view is measured at exactly the parent's current width with unbounded height, so
		// getMeasuredHeight is the height its content wants at that width. A parent not yet laid
		// out has width 0.
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		ValueAnimator animator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
		animator.addUpdateListener(animation -> {
			// The last frame sets WRAP_CONTENT instead of fixed pixels, so later content changes
			// can still resize the view.
			layoutParams.height = animation.getAnimatedFraction() == 1
					? ViewGroup.LayoutParams.WRAP_CONTENT : (int) animation.getAnimatedValue();
			view.requestLayout();
		});
		animator.setDuration(EXPAND_DURATION);
		// The height goes to 0 before the view becomes VISIBLE, so no layout pass shows it at full
		// height before the first frame.
		layoutParams.height = 0;
		view.setVisibility(View.VISIBLE);
		animator.start();
	}
}
