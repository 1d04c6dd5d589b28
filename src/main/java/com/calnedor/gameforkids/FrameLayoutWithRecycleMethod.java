/*
 * Keeps a lazily created list of child views and, on request, hands each one to DisplayUtils to
 * recycle its background and, for ImageViews, its foreground image.
 */
package com.calnedor.gameforkids;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FrameLayoutWithRecycleMethod extends FrameLayout{

	/**
	 * Stays null until the first trackView call, so recycleImages does nothing if no view was ever
	 * tracked.
	 */
	private List<View> views;

	public FrameLayoutWithRecycleMethod(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void trackView(View view) {
		if(views == null) {
			views = new ArrayList<View>();
		}
		// Duplicates are not filtered, so a view added twice is recycled twice.
		views.add(view);
	}

	public void recycleImages() {
		if(views != null) {
			for(View view : views) {
				Log.d("CLEAN", "i FrameLayoutWithRecycleMethod->recycleImages");
				DisplayUtils.recycleBackground(view);
				if(view instanceof ImageView) {
					DisplayUtils.recycleForeground((ImageView) view);
				}
			}
		}
	}

}
