package com.ec.rpc.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * The dashboard's grid: it lays the adapter's views out in rows of a column count, all rows
 * shown at full height (it sits inside the dashboard's scroll view), and rebuilds them when the
 * adapter's data changes.
 */
public class ECGridView extends LinearLayout {

	private ListAdapter mAdapter;
	private int mNumColumns = 1;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutChildren();
		}

		@Override
		public void onInvalidated() {
			layoutChildren();
		}
	};

	public ECGridView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ECGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = Math.max(1, numColumns);
		layoutChildren();
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		layoutChildren();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** One horizontal row per mNumColumns items; the last row is padded with empty cells. */
	private void layoutChildren() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			if (i % mNumColumns == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			View cell = mAdapter.getView(i, null, row);
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		if (row != null) {
			for (int i = count % mNumColumns; i != 0 && i < mNumColumns; i++) {
				row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
			}
		}
	}
}
