package com.ec.rpc.core.data;

/**
 * A page (cell) of a catalogue grid with the ids of its neighbours above, left, below and right,
 * and its own data.
 */
public class CellFrame {

	public int top;
	public int left;
	public int bottom;
	public int right;
	public int center;
	public Object object;

	public CellFrame() {
	}

	public CellFrame(int top, int left, int bottom, int right, int center, Object object) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.center = center;
		this.object = object;
	}
}
