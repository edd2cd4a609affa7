package com.ec.rpc.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A grid that is not a scrolling AdapterView: it lays out all the adapter's views in rows of
 * numColumns, so it can sit inside a scroll view (and its views can be removed).
 */
public class ECGridView extends LinearLayout {

	private int mNumColumns = 1;
	private ListAdapter mAdapter;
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
		if (mAdapter != null) {
			layoutChildren();
		}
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

	private void layoutChildren() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		LinearLayout row = null;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (i % mNumColumns == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			View child = mAdapter.getView(i, null, row);
			row.addView(child, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		// The last row keeps the column widths of the full rows.
		if (row != null) {
			for (int i = row.getChildCount(); i < mNumColumns; i++) {
				row.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
			}
		}
	}
}
