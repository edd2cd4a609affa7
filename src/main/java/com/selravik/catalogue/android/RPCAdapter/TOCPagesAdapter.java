/*
 * Feeds page thumbnails for a table of contents, one item per page id read from
 * TOCActivity.selectedSubIndexIds. FreeScrollView.pager maps each page id to a cell id, whose
 * thumbnail, page number and bookmark state fill an RPCThumbImageView tagged with that cell id.
 * Bookmark state comes from the cached bookmarkCellId list, which is rebuilt from GlobalFavourite
 * in the constructor and after each bookmark toggle. Tapping a thumbnail moves the main pager to
 * that page and finishes the hosting activity, which must be a BaseFragmentActivity.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ec.rpc.bitmap.util.ImageFetcher;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.components.RPCThumbImageView;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.image.lazylist.ImageLoader;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.TOCActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TOCPagesAdapter extends BaseAdapter {

    public int coverImgWidth;
    Bitmap bitmap;
    private int iWidth;
    private int iHeight;
    private float scale;
    /**
     * Static, so every instance shares the edit flag and it outlives this adapter.
     */
    public static boolean isEditButtonEnabled = false;
    public boolean isDeleteNotVisible = false;
    Context mContext;
    JSONArray pageJSONValues;
    String[] pageCellIds;
    ArrayList<String> bookmarkCellId = new ArrayList<String>();
    RPCThumbImageView thumbViewObj;
    ImageLoader loader;
    private ImageFetcher mImageFetcher;

    public TOCPagesAdapter(Context cntx, ImageFetcher imageFetcher) {
        this.mContext = cntx;
        this.mImageFetcher = imageFetcher;
        // The fetcher's cache is cleared each time an adapter is built, so thumbnails are fetched
        // again.
        mImageFetcher.clearCache();
        // Width and height come from ViewManager. On phones, calculateThumbImageSize can overwrite
        // them later.
        iWidth = ViewManager.calculateThumbImageSize(mContext, false)[0];
        iHeight = ViewManager.calculateThumbImageSize(mContext, false)[1];

        // Page ids and bookmarks are both read before the first getView.
        setPageCellIds();
        setBookmarkedDatas();

    }

    public void setPageCellIds() {
        try {
            // Takes the first object in selectedSubIndexIds, the array under its first key, and
            // that array's first element, split on commas. For example, {"a":["12,15,20"]} gives
            // "12", "15" and "20". Any failure leaves pageCellIds unchanged (null at first), so
            // getCount returns 0.
            pageCellIds = ((JSONArray) TOCActivity.selectedSubIndexIds.optJSONObject(0).get(TOCActivity.selectedSubIndexIds.optJSONObject(0).names().getString(0))).get(0).toString().split(",");
            Logger.log("TOC : selectedSubIndexIds = " + pageCellIds + " > " + TOCActivity.selectedSubIndexIds.toString());
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error("TOC : Error while reading selectedSubIndexIds - " + e.toString());
        }
    }

    public void enableEditMode() {
        isEditButtonEnabled = true;
        notifyDataSetChanged();
    }

    public void disableEditMode() {
        isEditButtonEnabled = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null id array, left by a failed read, gives an empty list.
        return pageCellIds != null ? pageCellIds.length : 0;

    }

    @Override
    public Object getItem(int position) {
        return pageCellIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are reused. The field keeps the last view built, which setAdapterViewSize
        // changes later.
        thumbViewObj = (RPCThumbImageView) convertView;
        if (thumbViewObj == null) {
            thumbViewObj = new RPCThumbImageView(mContext, FreeScrollView.pager.isRtl);
        }
        try {
            thumbViewObj.setContainerColor("#f5f5f5");

            // The stored value is a source id, converted to a cell position and then to a cell id.
            // A non-numeric entry throws, and the partly filled view is still returned.
            int cellId = FreeScrollView.pager.getCellId(FreeScrollView.pager.getCellPositionBySourceId(Integer.parseInt(pageCellIds[position].toString())));
            Logger.log("TOC : Pages Adapter Cell Id - " + cellId + " - " + position);
            // The fetcher is keyed by the cell's position, not by its id.
            mImageFetcher.loadImage(FreeScrollView.pager.getCellPositionById(cellId), thumbViewObj.getThumbImage());
            thumbViewObj.setThumbLayoutParams(iWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            thumbViewObj.setPageNumber(View.VISIBLE, FreeScrollView.pager.getCellData(cellId).pageNo);
            thumbViewObj.getPageNumber().setTextColor(Color.GRAY);
            thumbViewObj.setPageNumberLayoutParams(iWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // Bookmarks are stored as strings, so the int cell id is compared in string form.
            boolean bookmarkStatus = bookmarkCellId.contains(String.valueOf(cellId));

            thumbViewObj.setFavIconVisibility(View.VISIBLE);
            if (bookmarkStatus) {
                thumbViewObj.getFavouriteIcon().setImageResource(R.drawable.actionbar_bookmark_selected);
            } else {
                thumbViewObj.getFavouriteIcon().setImageResource(R.drawable.actionbar_bookmark);
            }
            // The tag carries the cell id that the click handlers parse back.
            thumbViewObj.setTag(cellId);
            thumbViewObj.setOnClickListener(viewClick);
        } catch (Exception e) {
            Logger.error("Error while parsing the Page Bookmark data's");
        }
        Logger.log("PageFragment Adapter Success");

        return thumbViewObj;

    }

    /**
     * Applies to the last view returned by getView, not to the cell named by the id, which is not
     * used.
     */
    public void setAdapterViewSize(Bitmap image, int CellId) {
        thumbViewObj.setThumbImage(image);
        thumbViewObj.setThumbLayoutParams(iWidth, iHeight);
    }

    RPCThumbImageView.OnClickListener viewClick = new RPCThumbImageView.OnClickListener() {

        @Override
        public void onClick(View v) {

        }

        @Override
        public void onDeleteClick(View v) {
        }

        @Override
        public void onFavClick(View v) {
            // Adding a bookmark requires the tag to parse as an integer.
            String cellId = v.getTag().toString();
            // Toggles the bookmark. An existing favourite is removed. Otherwise a page favourite
            // is added, and a bookmark stat is sent with that cell's page number even if adding
            // fails.
            if (GlobalFavourite.isFavourited(cellId)) {
                GlobalFavourite.deleteFavourite(cellId);
                Toast.makeText(mContext, Dictionary.getWord("LABEL_BOOKMARKS_REMOVED"), Toast.LENGTH_SHORT).show();
            } else {
                GlobalFavourite fav = new GlobalFavourite(mContext, GlobalFavourite.PAGE, Integer.parseInt(cellId));
                fav.setFavouriteView((ImageView) v);
                if (fav.addFavourite()) {
                    Toast.makeText(mContext, Dictionary.getWord("LABEL_BOOKMARKS_ADDED"), Toast.LENGTH_SHORT).show();
                }

                //For Statistics
                StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
                ClientSettings.getStatsHandler().trackbookmarks("", FreeScrollView.pager.getPageNo(FreeScrollView.pager.getCellPositionById(Integer.parseInt(cellId))));
            }
            // The local bookmark list is rebuilt and the views redrawn so the icon shows the new
            // state.
            setBookmarkedDatas();
            notifyDataSetChanged();
        }

        @Override
        public void onDescClick(View v) {

        }

        @Override
        public void onThumbClick(View v) {
            // The main pager switches to this cell's screen without animation before the TOC
            // activity finishes, so the reader lands on that page.
            int cellId = Integer.parseInt(v.getTag().toString());

            //For Statistics
            StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
            ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_TOC;

            FreeScrollView.mViewPager.setCurrentScreen(FreeScrollView.pager.getScreenPositionByNavigationId(cellId), false);

            ((BaseFragmentActivity) mContext).setMainActivity(true);
            ((Activity) mContext).finish();
        }
    };

    public void calculateThumbImageSize() {
        scale = BaseApp.getContext().getResources().getDisplayMetrics().density;
        // Only phones change size. Density 2 or more gives 500 by 260, lower density gives 360 by
        // 200, and tablets keep the ViewManager size.
        if (!Utils.isTablet(BaseApp.getContext())) {
            if (scale >= 2)
                coverImgWidth = 250;
            else
                coverImgWidth = 180;

            if (scale >= 2)
                iHeight = 260;
            else
                iHeight = 200;
            iWidth = coverImgWidth * 2;
        }
        Logger.log("Favourite : Thumb Image Size :" + iWidth + "*" + iHeight);
    }

    public void setBookmarkedDatas() {
        // Reads the active publication's favourites and keeps each "item_id". Entries lacking it
        // are logged and skipped.
        JSONArray bookmarkPageJSONValues = new GlobalFavourite(mContext, GlobalFavourite.PAGE).activePublicationFavourites();
        // Cleared first so removed bookmarks do not linger.
        bookmarkCellId.clear();
        for (int ii = 0; ii < bookmarkPageJSONValues.length(); ii++) {
            try {
                bookmarkCellId.add(bookmarkPageJSONValues.getJSONObject(ii).getString("item_id"));

            } catch (JSONException e) {
                Logger.error("Error while parse bookmark on TOC image Adapter");
            }
        }
    }
}
