/*
 * Stand-in for the JazzyListView library, which no registry serves: a ListView whose rows
 * animate in, with the effect chosen by setTransitionEffect, as its callers use it.
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

public class JazzyListView extends ListView implements AbsListView.OnScrollListener {

	private int effect;
	private int firstShown = -1, lastShown = -1;

	public JazzyListView(Context context) {
		this(context, null);
	}

	public JazzyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	/** 0 none, 1 slide in, 2 grow, any other fades the new rows in. */
	public void setTransitionEffect(int effect) {
		this.effect = effect;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
		// only rows that scroll into view after the first layout are animated
		if (firstShown >= 0 && effect != 0) {
			for (int i = 0; i < visibleCount; i++) {
				int position = firstVisible + i;
				if (position < firstShown || position > lastShown) {
					animateRow(getChildAt(i));
				}
			}
		}
		firstShown = firstVisible;
		lastShown = firstVisible + visibleCount - 1;
	}

	private void animateRow(View row) {
		if (row == null) {
			return;
		}
		Animation a;
		if (effect == 1) {
			a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		} else if (effect == 2) {
			a = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			a = new AlphaAnimation(0, 1);
		}
		a.setDuration(400);
		row.startAnimation(a);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
