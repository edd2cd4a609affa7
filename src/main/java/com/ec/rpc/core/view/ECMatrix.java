/*
 * Stores objects in a jagged grid of Vectors, one Vector per x column, with ECNull.object()
 * filling every slot skipped on the way to a higher y. Reads outside the grid return that
 * placeholder. hasValue, index and the performSelector variants count only real values, in
 * x-then-y order, and call reflected methods on a sender with each value's x and y.
 */
package com.ec.rpc.core.view;

import com.ec.rpc.core.data.ECNull;
import com.ec.rpc.core.log.Logger;

import java.lang.reflect.Method;
import java.util.Vector;

public class ECMatrix {
	
	public Vector<Vector<Object>> matrix;
	
	public ECMatrix(){
		matrix = new Vector<Vector<Object>>();
	}
	
	public void add(int x, int y, Object e){
		// An absent slot grows the grid: add(2,1,e) on an empty matrix creates columns 0 to 2 and
		// leaves column 2 as [ECNull, e]. An existing slot is replaced in place.
		if (!has(x,y)){
			for (int i= XLength(); i <= x; i++){
				matrix.add(i, new Vector<Object>());
			}
			for (int j= YLength(x); j < y; j++){
				set(x,j, ECNull.object(), false);
			}
			set(x,y,e, false);
		}else{
			set(x,y,e);
		}
	}
	
	public Object get(int x, int y){
		return has(x,y) ? matrix.get(x).get(y) : ECNull.object();
	}
	
	public boolean has(int x, int y){
		return (x >= 0 && y >= 0 && XLength() > 0 ? x < XLength() && y < YLength(x) : false);
	}
	
	public boolean hasValue(int x, int y){
		return has(x,y) && !(get(x,y) instanceof ECNull);
	}
	
	/**
	 * 
	 * @param x position of matrix at x-axis
	 * @param y position of matrix at y-axis
	 * @return index of matrix relative to xy
	 */
	public int index(int x, int y){
		// Gives the position of (x,y) among real values: with column 0 holding [a, ECNull, b] and
		// column 1 holding [c], (1,0) gives 2. A slot with no value returns the count of all
		// values.
		int _index = 0;

		for (int i=0; i<XLength(); i++){
			for (int j=0; j<YLength(i); j++){
				if (hasValue(i, j)){
					if (i == x && j == y){						
						return _index;
					}
					_index++;
				}
			}
		}
		return _index;
	}
	
	public void performSelector(Method fn, Object sender) throws Exception{
		for (int i=0; i<XLength(); i++){
			for (int j=0; j<YLength(i); j++){
				this.performSelector(fn, sender, i, j);
			}
		}
	}
	
	/**
	 * fn must accept two int arguments; returns whether it was called.
	 */
	public boolean performSelector(Method fn, Object sender, int x, int y) throws Exception {
		if (hasValue(x,y)){
				fn.invoke(sender, x, y);
				return true;
		}
		return false;
	}
	
	/**
	 * Calls fn on values within max_cell/2 places of the index of (x,y) and removeFn on the rest.
	 * With max_cell 4 at index 5 the window spans indexes 3 to 7, and without removeFn it stops
	 * after four calls, at index 6.
	 */
	public void performSelector(Method fn, Object sender, int max_cell, int x, int y, Method removeFn) throws Exception{
		int index = this.index(x, y);
		int cindex = 0;
		int lower_limit = index - (max_cell / 2);
		int upper_limit = index + (max_cell / 2);		
		int current_index = 0;
		for (int i=0; i<XLength(); i++){
			for (int j=0; j<YLength(i); j++){
				if (hasValue(i,j) && (cindex >= lower_limit && cindex <= upper_limit)){
					this.performSelector(fn, sender, i, j);
					current_index++;
					if (removeFn == null && current_index==max_cell){
						return;
					}
				}else if (hasValue(i,j) && removeFn != null){
					this.performSelector(removeFn, sender, i, j);
				}
				if (hasValue(i,j))
					cindex++;
			}
		}
	}

	public void print(){
		for (int i=0; i<=XLength(); i++){
			for (int j=0; j<YLength(i); j++){
				if (hasValue(i, j)){
					Object value = get(i, j);
					Logger.trace(String.format("%d  %d  \t%s\n", i, j, value.toString()));
				}
				else
					Logger.trace(String.format("%d  %d  \t''\n", i, j));
			}
		}	
	}
	
	public void set(int x, int y, Object e){
		set(x,y,e,true);
	}
	
	/**
	 * true replaces the slot; false inserts, shifting the later slots of that column up.
	 */
	public void set(int x, int y, Object e, boolean set){
		if (set)
			matrix.get(x).set(y, e);
		else
			matrix.get(x).add(y, e);
	}
	
	/**
	 * Counts every slot, ECNull placeholders included, unlike index.
	 */
	public int total(){
		int total = 0;
		for (int i=0; i<XLength(); i++){
			for (int j=0; j<YLength(i); j++){
				total++;
			}
		}
		return total;
	}
	
	public int XLength(){
		return matrix.size();
	}
	
	public int YLength(int x){
		if (x >= XLength())
			return 0;
		Vector<Object> yAxis = matrix.get(x);
		return yAxis.size();
	}
}
