/*
 * Stand-in for the StaggeredGridView library, which no registry serves: a scrolling grid of two
 * columns in which each cell keeps its own height, with a margin between cells and its own
 * item-click listener.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class StaggeredGridView extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private static final int COLUMNS = 2;
	private final LinearLayout row;
	private ListAdapter adapter;
	private OnItemClickListener listener;
	private int margin;

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	public void setItemMargin(int margin) {
		this.margin = margin;
		fill();
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fill();
			}
		});
		fill();
	}

	/** Puts each cell in the column that holds the fewest cells so far, top to bottom. */
	private void fill() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		LinearLayout[] columns = new LinearLayout[COLUMNS];
		for (int c = 0; c < COLUMNS; c++) {
			columns[c] = new LinearLayout(getContext());
			columns[c].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[c], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View cell = adapter.getView(i, null, columns[i % COLUMNS]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(StaggeredGridView.this, cell, position, adapter.getItemId(position));
					}
				}
			});
			columns[i % COLUMNS].addView(cell, lp);
		}
	}
}
