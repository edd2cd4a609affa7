/*
 * Lays out the cells of an ECMatrix as views inside a horizontal pager and decides which cells
 * hold a loaded image and which hold a placeholder. Each cell is a CellFrame whose center value is
 * a catalogue page number, and its view is found by the id page number plus 10000. A new cell view
 * is a FrameLayout tagged "init". renderViewat adds an ImageView with id 2 and retags the frame
 * "loaded", and removeViewat takes that image out and tags the frame "init" again. Snapping to a
 * cell runs viewReachedat, which renders the cells near it, updates the zoom view, and records the
 * current position. The matrix must be set, through the matrix constructor or initWithMatrix,
 * before any method that reads it is called.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ec.rpc.core.data.CellFrame;
import com.ec.rpc.core.view.ECMatrix;

import java.lang.reflect.Method;

public class ECScrollView extends ECHorizontalPager {

	public ECMatrix matrix;
	public boolean useinlineScroll, inZoomMode, wraponlyforEeven;
	public boolean enableZoomview;
	public boolean renderonDemand;
	public boolean autofitasSpread;
	public boolean inlinefillcontentSize, oneviewperScreen, useoneviewonTap;
	public boolean showasGrid;
	public boolean showasNormalview;
	public LinearLayout zoomviewLayout;
	/**
	 * One-shot request, consumed on the next onLayout, to run reposition once layout has been
	 * done.
	 */
	public boolean repostiononDraw = false;
	/**
	 * Page number of the cell last reached; viewReachedat and renderZoomView set it.
	 */
	public int currentCellId;
	private int currentZoomcellId=0;
	/**
	 * Matrix coordinates of the cell last reached; snapViewtoX and snapViewtoY keep the other axis
	 * from these.
	 */
	public int currentX, currentY;
	/**
	 * A cell view's id is its page number plus view_tag_prefix, so page 7 is looked up as id
	 * 10007.
	 */
	private final int view_tag_prefix = 10000, zoomview_tag_prefix = 20000;

	public boolean treatasSpreads, showasThumbview;
	private int listcellperRow;

	/**
	 * Both paths give the same id, center plus 10000, so the inline-scroll setting does not change
	 * the result: center 12 gives 10012.
	 */
	public int getViewIdat(int x, int y) {
		CellFrame cellData = (CellFrame) matrix.get(x, y);
		if (useinlineScroll) {
			if (matrix.YLength(x) > 1) {
				return cellData.center + view_tag_prefix;
			}
		}

		return cellData.center + view_tag_prefix;
	}
	public View getviewat(int x, int y) {
		
		View childView = null;
		CellFrame cellData = (CellFrame) matrix.get(x, y);

		// With inline scrolling, a column of more than one cell is expected to sit in a container
		// whose id is the column index x. The cell is searched inside that container, then in the
		// whole pager if not found there. Returns null when no cell view is found.
		if (useinlineScroll && matrix.YLength(x) >1) {
				View parentScroll = this.findViewById(x);
				if (parentScroll != null) {
					childView = parentScroll.findViewById(cellData.center + view_tag_prefix);
				}
				if (childView == null) {
					childView = this.findViewById(cellData.center + view_tag_prefix);
				}
	
		} else {
			childView = this.findViewById(cellData.center + view_tag_prefix);
		}

		return childView;
	}
	public int getListcellperRow() {
		return listcellperRow;
	}
	public ECScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ECScrollView(Context context) {
		super(context);
	}
	public ECScrollView(Context context, ECMatrix matrix) {
		super(context);
		initWithMatrix(matrix);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The flag is cleared before reposition runs, so the request is served once even if
		// reposition causes another layout pass.
		if(repostiononDraw){
			repostiononDraw = false;
			this.reposition();
		}
		
	}
	
	public void forceSnapViewTo(int cellId) {
		
		// setCurrentScreen takes a flat position, so the page number is first turned into its
		// index among the filled cells.
		this.setCurrentScreen(this.getMatrixIndex(cellId), true);
	}

	/**
	 * The TextView inside the placeholder gets id 1, and both views are tagged "init", which is
	 * the tag renderViewat checks before it fills the cell.
	 */
	public View getDummyviewforCell(int cId) {
		FrameLayout dummy = new FrameLayout(this.getContext());
		dummy.setId(cId + view_tag_prefix);
		TextView blankText = new TextView(dummy.getContext());
		blankText.setId(1);
		blankText.setTag("init");
		blankText.setGravity(Gravity.CENTER);

		dummy.addView(blankText);
		dummy.setTag("init");
		return dummy;
	}
	
	/**
	 * Counts the filled cells in column order, x outer and y inner, until the page matches. With
	 * 1, 2 and 2 filled cells in columns 0 to 2, a page at (2, 0) gives 3. A page that is not
	 * found returns the count of all filled cells.
	 */
	public int getMatrixIndex(int cataloguePageNo) {
		int totalPageIndex = 0;
		for (int x = 0; x < matrix.XLength(); x++) {
			for (int y = 0; y < matrix.YLength(x); y++) {
				if (matrix.hasValue(x, y)) {
					CellFrame cellData = (CellFrame) matrix.get(x, y);
					if (cataloguePageNo == cellData.center) {
						return totalPageIndex;
					} else {
						totalPageIndex++;
					}
				}
			}

		}
		return totalPageIndex;

	}

	/**
	 * Returns the first match. An unknown page gives {0, 0}, the zero-filled default, which is the
	 * same as the position of the first cell.
	 */
	public int[] getMatrixPosition(int cataloguePageNo) {
		for (int x = 0; x < matrix.XLength(); x++) {
			for (int y = 0; y < matrix.YLength(x); y++) {
				if (matrix.hasValue(x, y)) {
					CellFrame cellData = (CellFrame) matrix.get(x, y);
					if (cataloguePageNo == cellData.center) {
						return new int[] { x, y };
					}
				}
			}
		}
		return new int[2];

	}

	public ImageView getNormalView(int cataloguePageNo) {
		int[] position = getMatrixPosition(cataloguePageNo);
		ImageView _normalView = new ImageView(this.getContext());
		// Id 2 is the id replaceNormalWithDummyView looks up when it takes the image out again.
		_normalView.setId(2);
		_normalView.setImageDrawable(getThumbImage(cataloguePageNo));
		_normalView.setTag("loaded");
		
		// With autofitasSpread set, every cell except the first cell and the last column is tagged
		// "spread" instead of "loaded".
		if(autofitasSpread && this.isSpreadcell(cataloguePageNo)){
			
			_normalView.setTag("spread");
		}
		return _normalView;

	}

	/**
	 * In this class the method asks for a garbage collection and returns null, so the image view
	 * gets no drawable.
	 */
	public BitmapDrawable getThumbImage(int cataloguePageNo) {
		System.gc();
		return null;
	}

	
	public void initWithMatrix(ECMatrix _matrix) {
		
		listcellperRow = 0;

		matrix = _matrix;

		// Asks getZoomView for an initial zoom layout; in this class that is null.
		zoomviewLayout = getZoomView(0);
	}
	/**
	 * A page at (0, 0) or anywhere in the last column is not a spread, and any other page is. With
	 * 5 columns, x = 4 gives false and x = 2 gives true. An unknown page maps to (0, 0), so it
	 * also gives false.
	 */
	public boolean isSpreadcell(int cataloguePageNo) {
		

		int[] position = getMatrixPosition(cataloguePageNo);

		if ((position[0] == 0 && position[1] == 0)
				|| (position[0] == matrix.XLength() - 1)) {

			return false;
		}
		return true;
		
	}
	public void removeViewat(int x, int y) {
		
		CellFrame cellData = (CellFrame) matrix.get(x, y);

		View currentview = getviewat(x, y);
		
		// Only cells that already hold a loaded view are turned back into placeholders.
		if (currentview != null) {
			if (currentview.getTag() != "init") {
				renderDummyviewforView(currentview, cellData.center);
			}
		}
	}
	// Adds the actual image view into the dummy cell
	public void renderActualviewforView(View _parent, int cataloguePageNo) {
	
		ImageView normalview = getNormalView(cataloguePageNo);

		replaceDummyView(_parent, normalview);

		// Keeps the zoom layout above the image just added when this cell is the current one.
		if (enableZoomview && currentCellId == cataloguePageNo) {
			zoomviewLayout.bringToFront();
		}

	}
	public void renderallCells() {
		if (autofitasSpread) {


			
			// autoFitSpread is not declared in this class, so it is the pager's own field.
			autoFitSpread = true;
		}

		for (int x = 0; x < matrix.XLength(); x++) {
		}

	}
	//This is used to render dummy content at particular position
	public void renderDummyviewforView(View _parent, int cataloguePageNo) {
		// Passes null as the new view because replaceNormalWithDummyView only removes the image.
		replaceNormalWithDummyView(_parent, null);

	}
	//This is used to render cells near a particular cell
	public void renderNearCell(int x, int y) {
		if (renderonDemand) {
			try {
				// The methods are looked up on the runtime class, so public overrides in
				// subclasses are the ones handed to the matrix. renderViewat and removeViewat must
				// stay public with two int parameters; if they do not, getMethod throws, the catch
				// below swallows the exception, and no cells are rendered.
				Class cls = getClass();
				Class[] parameterTypes = new Class[2];
				parameterTypes[0] = Integer.TYPE;
				parameterTypes[1] = Integer.TYPE;
				
				
				Method method1 = cls.getMethod("renderViewat", parameterTypes);
				Method method2 = cls.getMethod("removeViewat", parameterTypes);

				matrix.performSelector(method1, this, 3, x, y, method2);
			}catch(Exception e){
			}
			
		}

		System.gc();

		
	}

	//This is used to show the actual cell at particular position if it still shows a dummy
	public void renderViewat(int x, int y) {
		CellFrame cellData = (CellFrame)matrix.get(x, y);
		View currentview = getviewat(x, y);

		if (currentview != null) {
			if(currentview.getTag() == "init")
				renderActualviewforView(currentview, cellData.center);
		}

	}
	// This is used to show a zoom view at particular position

	
	public void renderZoomView(int x, int y) {
		View currentview = getviewat(x, y);
		
		if (currentview != null) {
		CellFrame cellData = (CellFrame)matrix.get(x, y);
			// A child with id 3 inside the cell is taken as a zoom layout that already exists and
			// is reused.
			View zview=currentview.findViewById(3);
			if(zview!=null){
				zoomviewLayout = (LinearLayout) zview;
			}
			else{
				ViewGroup currentParentView = (ViewGroup) currentview.getParent();
				zoomviewLayout = getZoomView(cellData.center);
				// The zoom layout is first added to the cell's parent because replaceNormalView
				// takes it from its current parent, so it must already have one before it is moved
				// into the cell frame.
				currentParentView.addView(zoomviewLayout);
				
				getZoomImage(cellData.center);
				replaceNormalView(currentview, zoomviewLayout);
				
			}
			

			// Records the zoomed cell, which renderActualviewforView compares against when it
			// brings the zoom layout to the front.
			currentCellId = cellData.center;

		}

		
	}

	public void replaceDummyView(View _dummy, View _view) {
		FrameLayout dummy = (FrameLayout) _dummy;
		dummy.setTag("loaded");

		// The image is added on top of the placeholder TextView, and the TextView is not removed.
		dummy.addView(_view);

		
	}
	public void replaceNormalView(View currentview, View _view) {
		FrameLayout currentParentView = (FrameLayout) currentview;
		
		// _view must already have a parent, because it is removed from that parent before it is
		// added to the cell frame.
		ViewGroup newView = (ViewGroup)_view.getParent();
		
		// If the frame already contains a view with the same id, nothing is moved.
		if(currentParentView.findViewById(_view.getId())==null)
		{
			newView.removeView(_view);
			
			currentParentView.addView(_view);
		}
		

		
	}
	// Removes the loaded image view and marks the cell as dummy again
	public void replaceNormalWithDummyView(View currentParentView,
			View newSubView) {
		FrameLayout toReplaceView = (FrameLayout)currentParentView;
		View ImageLoad = toReplaceView.findViewById(2);
		if(ImageLoad!=null){
			toReplaceView.removeView(ImageLoad);
			// The tag is reset only when an image was found and removed.
			currentParentView.setTag("init");
		}
		
	}
	/**
	 * Does nothing in this class; updateZoomview calls it before it renders the zoom view.
	 */
	public void replaceZoomView(View zoom, View _zoom) {
	
	}
	
	// Overridden by subclasses to supply an image for zooming.
	public BitmapDrawable getZoomImage(int cataloguePageNo) {
		System.gc();
		return null;
	}
	// Overridden by subclasses to supply the zoom view.
	public LinearLayout getZoomView(int cataloguePageNo) {
		return null;
	}
	/**
	 * Snaps back to currentCellId and refreshes the zoom view at that cell's coordinates. onLayout
	 * calls it when repostiononDraw is set, and toggelView calls it too.
	 */
	public void reposition() {

		int[] position = getMatrixPosition(currentCellId);
		
		snapviewto(currentCellId);
		updateZoomview(position[0], position[1], false);

	}
	public void setListcellperRow(int cellperRow) {
		listcellperRow = cellperRow;
	}

	//Presets for catalogue mode
	public void setShowasNormalview(boolean value) {
		showasNormalview = value;

		if (showasNormalview) {
			showasGrid = true;
			enableZoomview = true;
			useinlineScroll = true;
			renderonDemand = true;
			inlinefillcontentSize = false;
			useoneviewonTap = false;
			oneviewperScreen = false;
		}
		// Passing false only switches showasThumbview on and leaves the other presets as they are.
		showasThumbview = value ? false : true;
	}

	public void setShowasThumbView(boolean value) {
		showasThumbview = value;

		if (showasThumbview) {
			showasGrid = true;
			enableZoomview = false;
			useinlineScroll = true;
			renderonDemand = false;
			inlinefillcontentSize = true;
			useoneviewonTap = true;
			oneviewperScreen = false;
		}
		// Passing false only switches showasNormalview on and leaves the other presets as they
		// are.
		showasNormalview = value ? false : true;
	}

	public void snapviewto(int cataloguePageNo) {
		int[] position = getMatrixPosition(cataloguePageNo);

		snapviewto(position[0], position[1]);

	}
	public void snapviewto(int x, int y) {
		viewReachedat(x, y);

	}
	
	public void snapViewtoX(int x) {
		snapviewto(x, currentY);
	}
	public void snapViewtoY(int y) {
		snapviewto(currentX, y);
	}

	//Re-applies the current view mode and repositions
	public void toggelView() {
		if (showasThumbview) {
			setShowasThumbView(true);
		} else {
			setShowasNormalview(true);
		}
		reposition();

	}
	//Renders the zoomable view at the given position, if enabled
	public void updateZoomview(int x, int y, boolean animated) {

			if (enableZoomview) {
				replaceZoomView(zoomviewLayout, null);
				renderZoomView(x, y);
			
		}

	}
	
	public void viewReachedat(int x, int y) {
		// An empty cell is ignored, and the current position stays the same.
		if(matrix.hasValue(x, y)){
		

			CellFrame cellData = (CellFrame)matrix.get(x, y);

			// Rendering and the zoom update run before the current position is stored, so while
			// they run currentCellId still names the previous cell.
			renderNearCell(x, y);
			updateZoomview(x, y, false);

			currentX = x;
			currentY = y;
			currentCellId = cellData.center;
		}
	}
}
