/*
 * Supplies the rows of the search result list. Each row pairs a matched text line with the
 * catalogue cell id at the same index of a second list. getView reads the cell's image path from
 * the catalogue SQLite database and stores a thumbnail URL as a tag. It asks the shared pager for
 * the page number and sub-chapter title, renders them as HTML text, and has the ImageFetcher load
 * the thumbnail. getCount uses only the line list, so the page-number list must be at least as
 * long. Any failure in a row is logged, and the view is returned as far as it was filled.
 */
package com.ec.rpc.search;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.bitmap.util.ImageFetcher;
import com.ec.rpc.controller.Pager;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.image.lazylist.ImageLoader;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;

import java.util.ArrayList;

import org.json.JSONArray;

// Adapter to set search text and corresponding Thumbnail Image
public class ListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mInflater;
	SearchModel model;
	ArrayList<String> adapList_line;
	ArrayList<Integer> adapList_pageno;
	boolean rtl;
	String dbName;
	private SQLiteDatabase db;
	private ImageFetcher mImageFetcher;
	String pageNo;
	ImageLoader lazyload;
	String pageNumber = "";
	String title = null;

	public ListAdapter(Context searchContext, ArrayList<String> line,
			ArrayList<Integer> page_no, boolean isrtl, int catalogueID,
			ImageFetcher mSearchImageFetcher) {
		context = searchContext;
		adapList_line = line;
		adapList_pageno = page_no;
		rtl = isrtl;
		mInflater = LayoutInflater.from(context);
		model = SearchModel.getInstance();
		lazyload = new ImageLoader(context);
		mImageFetcher = mSearchImageFetcher;
	}

	/**
	 * Display density, e.g. 1.5 on an hdpi phone or 2.0 on xhdpi.
	 */
	public static float getScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Screens whose size class is large or xlarge count as tablets.
	 */
	public static boolean isTablet(Context context) { 
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 						== Configuration.SCREENLAYOUT_SIZE_XLARGE); 
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 						== Configuration.SCREENLAYOUT_SIZE_LARGE); 
		return (xlarge || large); 
	}

	/**
	 * Returns {width, height}. Tablets keep 220x165. Phones go by density: 2.0 or more gives
	 * 320x200, above 1 (e.g. 1.5) gives 220x170, and 1 or less gives 170x90.
	 */
	public int[] calculateThumbImageSize(Context mcontext) {

		int iHeight = 165;
		int iWidth = 220;
		if (!isTablet(mcontext)) {
			if (getScale(mcontext) >= 2) {

				iHeight = 200;
			} else if (getScale(mcontext) > 1) {
				iHeight = 170;
			} else
				iHeight = 90;

			if (getScale(mcontext) >= 2) {

				iWidth = 320;
			} else if (getScale(mcontext) > 1) {
				iWidth = 220;
			} else
				iWidth = 170;
		}
		return new int[] { iWidth, iHeight };
	}

	@Override
	public int getCount() {
		return adapList_line.size();
	}

	@Override
	public Object getItem(int pos) {
		return adapList_line.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder holder;

		try {

			// A holder is built only when a row is inflated. The rtl flag is fixed for the
			// adapter's life, so recycled views always match the chosen layout.
			if (view == null) {
				if (rtl)
					view = mInflater.inflate(R.layout.rtl_search_result, null);
				else
					view = mInflater.inflate(R.layout.search_result, null);

				holder = new ViewHolder();

				holder.textLine = (TextView) view.findViewById(R.id.t_name);
				holder.image = (ImageView) view.findViewById(R.id.thump);
				holder.img_layout = (LinearLayout) view
						.findViewById(R.id.img_layout);
				holder.search_thumb_lay = (LinearLayout) view
						.findViewById(R.id.search_img_layout);
				holder.parentlayout = (RelativeLayout) view
						.findViewById(R.id.lineItem);
				view.setTag(holder);
			}

			// Cast the tag object to our holder class from above
			holder = (ViewHolder) view.getTag();

			dbName = FileManager.getCatalogueDBPath();

			final Cursor mycursor;

			// The id is a number from the list, e.g. 42 gives "select * from CellSource where
			// cell_id=42".
			String query = "select * from CellSource where cell_id="
					+ String.valueOf(adapList_pageno.get(pos));

			// db is a field, so each row closes the handle opened for the previous row before
			// reopening it. This leaves at most one open per adapter.
			if (db != null && db.isOpen())
				db.close();
			db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE,
					null);

			mycursor = db.rawQuery(query, null);

			JSONArray arr = model.getArrayForCursor(mycursor);

			// With no matching row, optJSONObject(0) is null. The exception is then caught at the
			// outer catch and the row keeps its recycled content.
			String filePath = arr.optJSONObject(0).getString("url");

			final String url = FileManager.getImageBasePath(FreeScrollView.pager.catalougeId) + filePath
					+ SearchView.IMAGENAME;
			holder.image.setTag(url);

			// The thumbnail box is twice the publication width and one publication height.
			LinearLayout.LayoutParams handsetParam = ViewManager
					.linearLayoutParams(ViewManager.PUB_WIDTH * 2,
							ViewManager.PUB_HEIGHT);
			holder.search_thumb_lay.setLayoutParams(handsetParam);
			holder.parentlayout.setBackgroundResource(R.drawable.bg_ikea_c14);
			holder.textLine.setTextColor(Color.BLACK);
			// Cleared before each row so that values from the previous row cannot leak into this
			// one.
			pageNumber = "";
			title = null;

			
			try {
				
				Pager.CellData data=FreeScrollView.pager.getCellData(adapList_pageno
						.get(pos));
				// pageNumber and title are fields, not locals. They are reset above for each row,
				// so a failed getCellData leaves them at their initial values.
				pageNumber=data.pageNo;
				Logger.log("Size of the Adapter line and page is :"+adapList_line.size()+" "+adapList_pageno.size()+" "+pageNumber);
				title=data.subChapter;
				// An empty sub-chapter is replaced by a fixed fallback title. A null sub-chapter
				// stays null.
				if(title!=null && title.length()<=0)
				{
					title="Nordvik";
				}
				Logger.log("After Pager  Number method"+pageNumber+" "+title);
				// RTL swaps the halves around the dash, so "4-5" becomes "5-4". A page number
				// without a dash throws here, and pageNumber keeps the unswapped value.
				if(rtl){
                    String rtl_pageNo[]=pageNumber.split("-");
                    pageNumber=rtl_pageNo[1]+"-"+rtl_pageNo[0];
                    Logger.log("rtl Page No","=="+pageNumber);
                }

			} catch (Exception e) {

				// The nested catches only retry logging with less information; none of them
				// changes the row.
				try {
					Logger.error("Error on adapter for pageno or title"
							+ pageNumber + " " + pos + "   " + e);
				} catch (Exception f) {
					try {
						Logger.error("Error on adapter for pageno or title"
								+ title + " " + f);
					} catch (Exception g) {
						Logger.error("Error on adapter for pageno or title", g);
					}
				}
			}

			try {

				Logger.log("Line Is :" + adapList_line.get(pos));

			} catch (Exception f) {
				Logger.error("Error on Line Arraylist");
			}
			// The text shows the title in bold, then a gray "found on page" label from
			// SearchView.dictionary with the page number. In left-to-right mode it also shows the
			// matched line, smaller and gray; RTL rows leave the line out.
			holder.textLine
					.setText(Html.fromHtml("<b>"
							+ title
							+ "</b>"
							+ "<br /><small><font color='gray'>"
							+SearchView.dictionary.get("SEARCH_FOUND_ON_PAGE")+" "
							+ pageNumber
							+ "</font></small><BR /><BR />"
							+ (rtl ? ""
									: ("<small><small><font color='gray'>"
											+ adapList_line.get(pos) + "</font></small></small>"))));

			// The thumbnail is loaded by the pager's selection position for this cell, not by the
			// URL stored in the image tag above.
			mImageFetcher.loadImage(FreeScrollView.pager
					.getSelectionPositionByNavigationId(adapList_pageno.get(pos)),
					holder.image);
			
			// Keeps the row's cell id on the view so it can be read back from the view later.
			holder.img_layout.setTag(adapList_pageno.get(pos));

		} catch (Exception g) {

			Logger.error("Adapter Exception in View", g);
		}

		return view;
		
	}

	/**
	 * Caches the row's child views so findViewById runs only when a view is first inflated.
	 */
	public class ViewHolder {
		public ImageView image;
		public TextView textLine;
		public LinearLayout img_layout, search_thumb_lay;
		public RelativeLayout parentlayout;

	}

}
