/*
 * Shows a list of favourited catalogue pages, with a thumbnail, page number, title and an editable
 * note for each, inside the activity that views all favourites. The constructor loads the entries
 * for one display group and sizes the thumbnails, and getView binds each entry. The listeners save
 * edited notes, open the chosen page and delete entries. Each time an entry is saved or deleted,
 * favData is reloaded from the GlobalFavourite controller so that the count and the bound rows
 * follow the store. Edit and delete modes are flags that are read again on the next rebind, which
 * notifyDataSetChanged triggers.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.components.RPCThumbImageView;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.RPCSupport.FavouritePageFragment;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritePagesAdapter extends BaseAdapter {

    /**
     * Display group this adapter lists; it is passed again on every reload and selects which
     * divider setDividerVisiblity touches.
     */
    GlobalFavourite.DISPLAYGROUP group;

    /**
     * Holds the row view that getView is binding; setAdapterViewSize works on it, so it is valid
     * only during that call.
     */
    RPCThumbImageView thumbViewObj;
    Context mContext;
    /**
     * Each element has an int "catalogue_id" and a "data" string that holds nested JSON with
     * comments, cell_id, page_no and title.
     */
    JSONArray favData;
    GlobalFavourite gfController;
    private float scale;
    public int coverImgWidth;
    private int iWidth, iHeight;

    /**
     * Static, so enabling edit mode in one adapter sets it for every instance.
     */
    public static boolean isEditButtonEnabled = false;
    /**
     * Flipped by a long press and passed to setOuterDeleteMode each time a row is bound.
     */
    public boolean isDeleteNotVisible = false;
    Bitmap bitmap;
    int orderIndex = 0;
    ViewAllFavouriteActivity vafActivity = null;

    /**
     * The context must be a ViewAllFavouriteActivity, or the cast below throws ClassCastException;
     * its mParentView selects which favourites are loaded.
     */
    public FavouritePagesAdapter(
            Context cntx,
            GlobalFavourite controller,
            GlobalFavourite.DISPLAYGROUP group
    ) {
        mContext = cntx;
        vafActivity = (ViewAllFavouriteActivity) mContext;
        gfController = controller;
        this.group = group;

        favData = controller.getFavouritesData(vafActivity.mParentView, group);
        // This runs after favData is assigned, because setDividerVisiblity reads the first entry
        // when the list is not empty.
        setDividerVisiblity(group, (favData.length() > 0) ? View.VISIBLE : View.GONE);

        FavouritePageFragment.checkNShowNoFavMessage();
        iWidth = ViewManager.calculateThumbImageSize(mContext, ClientSettings.isTreatAsSingle)[0];
        iHeight = ViewManager.calculateThumbImageSize(mContext, ClientSettings.isTreatAsSingle)[1];

        // The density is cast to int, so fractional densities round down; for example 2.75 becomes
        // 2 and gives a height of 175. This fixed height replaces the computed one, while the
        // computed width is kept.
        int iScale = (int) SystemUtils.getDensity();
        if (iScale >= 3) iHeight = 300;
        else if (iScale >= 2) iHeight = 175;
        else if (iScale > 1) iHeight = 140;
        else iHeight = 140;
    }

    /**
     * Sets the shared flag and rebinds all visible rows.
     */
    public void enableEditMode() {
    	isEditButtonEnabled = true;
        notifyDataSetChanged();
        return;
    }

    public void disableEditMode() {
    	isEditButtonEnabled = false;
        notifyDataSetChanged();
        return;
    }

//Methods
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return (null == favData) ? 0 : favData.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null rather than throwing when the position is out of range or the
        // element is not an object.
        return favData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Android passes back a recycled row; it is reused as the thumbnail view, and a new one is
        // created only when none is supplied.
        thumbViewObj = (RPCThumbImageView) convertView;

        if (null == thumbViewObj) {
            thumbViewObj = new RPCThumbImageView(mContext, ViewManager.isRtl);
        }

        String description = "";
        try {
            if (favData != null) {
                // Each of these getters throws JSONException when its key is missing; the catch
                // below logs it and returns the row only partly bound.
                int catalogueId = favData.getJSONObject(position).getInt("catalogue_id");
                JSONObject cuurentData = new JSONObject(favData.getJSONObject(position).getString("data"));

                description = cuurentData.getString("comments");
                int cell_id = cuurentData.getInt("cell_id");
                String pageNo = cuurentData.getString("page_no");
                String pubName = cuurentData.getString("title");
                // The cell id is the key for the cached page image and also becomes the view id
                // that the click and delete handlers read back.
                Bitmap image = FileManager.getPageImages("" + cell_id);

                setAdapterViewSize(image);
                int pagePaddingRightLeft = 10;
                float wPer = 0.50f;

                if (SystemUtils.getDensity() >= 3) {
                    pagePaddingRightLeft = 30;
                }

                thumbViewObj.setRTL(ViewManager.isRtl);

                if (position == 0) {
                    thumbViewObj.setThumbLayoutParams(iWidth, iHeight);
                } else {
                    thumbViewObj.setThumbLayoutParams(iWidth, iHeight);
                }
                thumbViewObj.setId(cell_id);
                // The catalogue id is stored as the tag; onThumbClick unboxes it as an Integer, so
                // it must stay an int.
                thumbViewObj.setTag(catalogueId);
                thumbViewObj.setPageNumberLayoutParams(iWidth + pagePaddingRightLeft, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                thumbViewObj.setPageNumber(0, pageNo, true);
                // Short page numbers leave more room for the title: with iWidth 200, a page number
                // of three characters or fewer gives a title width of 150, and a longer one gives
                // 100.
                if (pageNo.length() <= 3) wPer = 0.25f;
                else wPer = 0.5f;
                
                thumbViewObj.getPublicationName().setLayoutParams(
                		new RelativeLayout.LayoutParams((iWidth - (int) (iWidth * wPer)), ViewGroup.LayoutParams.WRAP_CONTENT));
                thumbViewObj.setPublicatoinName(0, pubName, true);
                thumbViewObj.getPageNumber().setTextColor(Color.GRAY);
                thumbViewObj.getPublicationName().setTextColor(Color.GRAY);
                thumbViewObj.getPageNumber().setTypeface(null, Typeface.NORMAL);
                thumbViewObj.getPublicationName().setTypeface(null, Typeface.NORMAL);
                thumbViewObj.getPageNumber().setTextColor(Color.parseColor("#222222"));
                thumbViewObj.getPublicationName().setTextColor(Color.parseColor("#222222"));
                thumbViewObj.getPageNumberContainer().setPadding(0, 2, 0, 2);
                ((AutoResizeTextView) thumbViewObj.getPublicationName()).setSingleLine(true);
                ((AutoResizeTextView) thumbViewObj.getPublicationName()).setEllipsize(TextUtils.TruncateAt.END);
                ((AutoResizeTextView) thumbViewObj.getPublicationName()).setTextAuto(pubName);

                thumbViewObj.getEditDescription().setTextColor(Color.GRAY);

                int plus = 20;
                if (SystemUtils.getDensity() >= 3) plus = 50;
				// On phones the note box has a fixed height of 110 at density 3 or more and 60
				// otherwise; on tablets it wraps its content. Its width is the thumbnail width
				// plus 20, or plus 50 at density 3 or more.
				if (!SystemUtils.isTablet())
					if(SystemUtils.getDensity() >= 3)
					thumbViewObj.setEditTextLayout(iWidth+plus, 110);
					else
						thumbViewObj.setEditTextLayout(iWidth+plus, 60);
				else
					thumbViewObj.setEditTextLayout(iWidth + plus, ViewGroup.LayoutParams.WRAP_CONTENT);
                
                // Restrict comment length
				InputFilter[] filters = new InputFilter[1];
				// Notes are limited to 50 characters as they are typed.
				filters[0] = new InputFilter.LengthFilter(50);
				thumbViewObj.getEditDescription().setFilters(filters);
				
                thumbViewObj.setDescription(description);
                thumbViewObj.getEditDescription().setTag(description);
                thumbViewObj.enableEditMode();
                thumbViewObj.setFavIconVisibility(View.GONE);
                // Shows or hides the delete control according to the flag that the long press
                // toggles.
                thumbViewObj.setOuterDeleteMode(isDeleteNotVisible);

                plus = 20;
                if (SystemUtils.getDensity() >= 3) plus = 50;
                thumbViewObj.setThumbImageOuterContainerParam(iWidth + plus, ViewGroup.LayoutParams.WRAP_CONTENT);

                // In right-to-left layouts the page number row gets no side padding, only the
                // 1-pixel top and bottom padding.
                thumbViewObj.getPageNumberContainer().setPadding((ViewManager.isRtl) ? 0 : pagePaddingRightLeft, 1, (ViewManager.isRtl) ? 0 : pagePaddingRightLeft, 1);
                thumbViewObj.getEditTextLayout().setPadding(pagePaddingRightLeft, 0, pagePaddingRightLeft, 0);

                int paddTopBottom = 15;
                if (SystemUtils.getDensity() >= 3) paddTopBottom = 30;
                thumbViewObj.getImageContainerLayout().setPadding(pagePaddingRightLeft, paddTopBottom, pagePaddingRightLeft, 0);

                thumbViewObj.setOnClickListener(clickListener);
                thumbViewObj.setOnLongClickListener(thumbImgLongClick);

                // Saves the note on every focus change, whether focus is gained or lost.
                thumbViewObj.getEditDescription().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean arg1) {
                        // Apostrophes and ampersands are removed after trimming, so " Tom's & co "
                        // is stored as "Toms  co".
                        String desctext = ((EditText) v).getText().toString().trim().replace("'", "").replace("&", "");
                        int cellId = v.getId();
                        Logger.log("notes" + ((EditText) v).getText().toString() + "cell id" + cellId);
                        try {
                            // This writes into the JSON object parsed for this row in getView,
                            // then stores it under the EditText's own id.
                            JSONObject cuurentData1 = cuurentData.put("comments", desctext);
                            GlobalFavourite fav = new GlobalFavourite(mContext, GlobalFavourite.PAGE);
                            fav.updateFavourite("" + cellId, cuurentData1);
                            // Reloading keeps the count current, but no notifyDataSetChanged
                            // follows, so visible rows are not rebound here.
                            favData = gfController.getFavouritesData(vafActivity.mParentView, group);
                        } catch (JSONException e) {
                        }
                        Utils.hideKeypad((EditText) v, mContext);
                    }
                });

                thumbViewObj.getEditDescription().setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        String desctext = v.getText().toString().trim().replace("'", "").replace("&", "");
                        boolean handled = false;
                        // Only the Done action saves; for other actions false is returned and the
                        // editor's default handling runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            int cellId = v.getId();
                            Logger.log("notes" + v.getText().toString() + "cell id" + cellId);
                            try {
                                JSONObject cuurentData1 = cuurentData.put("comments", desctext);
                                GlobalFavourite fav = new GlobalFavourite(mContext, GlobalFavourite.PAGE);
                                fav.updateFavourite("" + cellId, cuurentData1);
                                favData = gfController.getFavouritesData(vafActivity.mParentView, group);
                            } catch (JSONException e) {
                            }

                            Utils.hideKeypad((EditText) v, mContext);
                            // Returning true consumes the Done action, so the editor does not also
                            // act on it.
                            handled = true;
                        }

                        return handled;
                    }
                });
            }
        } catch (JSONException e) {
            Logger.error("Error while parsing the Page Bookmark data's");
        }
        Logger.log("PageFragment Adapter Success");
        return thumbViewObj;
    }

    /**
     * Must be called after thumbViewObj is set for the current row, because it acts on that field.
     */
    public void setAdapterViewSize(Bitmap image) {        
        thumbViewObj.setThumbImage(image);
        thumbViewObj.setThumbLayoutParams(iWidth, iHeight);
    }
    /**
     * Routes row taps. From the catalogue screen, a page in the catalogue already open is shown in
     * the running pager. A page from another downloaded catalogue in the other-publications group
     * restarts the viewer at that cell, and any other page is opened through Home. From the
     * dashboard, the page is always opened through Home.
     */
    public RPCThumbImageView.OnClickListener clickListener = new RPCThumbImageView.OnClickListener() {
        @Override
        public void onThumbClick(View v) {
            ViewAllFavouriteActivity vafActivity = (ViewAllFavouriteActivity) mContext;

            int catalogueId = (Integer) v.getTag();

            if (vafActivity.mParentView == RPCActionSettings.ActionGroup.CATALOGUE) {
                // The same catalogue is already loaded in the pager, so the screen for the tapped
                // cell id is selected directly and this activity is closed.
                if (catalogueId == FreeScrollView.pager.catalougeId) {
                    StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
                    ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_BOOKMARK;
                    vafActivity.showProcessing();
                    FreeScrollView.mViewPager.setCurrentScreen(FreeScrollView.pager.getScreenPositionByNavigationId(v.getId()), false);
                    vafActivity.setMainActivity(true);
                    vafActivity.finish();
                }
                else {
                    if (group == GlobalFavourite.DISPLAYGROUP.ACTIVE_OTHER_PUB) {
                        if (DbUtil.checkDownloaded(catalogueId)) {
                            StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
                            ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_OTHER_BOOKMARK;
                            vafActivity.showProcessing();

                            ((Activity) FreeScrollView.mContext).finish();
                            Intent newIntent = new Intent(mContext, FreeScrollView.class);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            Bundle bundle = new Bundle();
                            bundle.putInt("id", catalogueId);
                            bundle.putInt("startCellId", v.getId());
                            newIntent.putExtras(bundle);
                            ((Activity) mContext).startActivity(newIntent);
                            vafActivity.finish();
                            vafActivity.setMainActivity(true);
                        } else {
                            Logger.log("Open from CatVAF - " + catalogueId + " > " + v.getId());
                            Home.processCatalogueView(mContext, catalogueId, v.getId());
                        }
                    }
                    // Whenever a page from a different catalogue is tapped from the catalogue
                    // screen, the dashboard is closed, whatever the group and whether or not a
                    // page was opened.
                    if (BaseApp.getDashboardActivity() != null) {
                        BaseApp.getDashboardActivity().finish();
                    }
                }
            }//dashboard
            else if (vafActivity.mParentView == RPCActionSettings.ActionGroup.DASHBOARD) {
                Logger.log("Open from DashVAF - " + catalogueId + " > " + v.getId());
                StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
                ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_BOOKMARK;
                Home.processCatalogueView(mContext, catalogueId, v.getId());
            }
        }

        @Override
        public void onFavClick(View v) {
        }

        @Override
        public void onDescClick(View v) {
        }

        @Override
        public void onDeleteClick(View v) {
            // The favourite is deleted by the row's view id, which getView set to the cell id.
            GlobalFavourite.deleteFavourite(v.getId() + "");
            Logger.log("delete image" + v.getId() + "");
            
            // The list is reloaded before the divider update and the rebind, which both read the
            // new favData.
            favData = gfController.getFavouritesData(vafActivity.mParentView, group);
            FileManager.deleteFile(FileManager.favPagePath() + "/" + v.getId() + ".jpg");
            setDividerVisiblity(group, (favData.length() > 0) ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
            FavouritePageFragment.checkNShowNoFavMessage();
            if(BaseApp.getDashboardActivity() != null) {
            	// Marks the dashboard's bookmark container to be refreshed, so it reflects the
            	// deletion.
            	BaseApp.getDashboardActivity().setRefreshBmkContainer(true);
            }
        }

        @Override
        public void onClick(View v) {
        }
    };

    // Toggles the delete mode on long click
    public View.OnLongClickListener thumbImgLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Toggles delete mode for all rows; the rebind shows or hides each delete control.
            if (isDeleteNotVisible == true) {
                isDeleteNotVisible = false;
            } else {
                isDeleteNotVisible = true;
            }

            notifyDataSetChanged();
            // Returning false reports the long press as not consumed.
            return false;
        }
    };    

    /**
     * Replaces the thumbnail size on phones only: with a scale of 2 or more the size is 500 by
     * 260, and otherwise 360 by 200. The width is twice the cover width. On tablets the sizes are
     * left as they are and only logged.
     */
    public void calculateThumbImageSize() {
        int coverImgHeight;
        scale = BaseApp.getContext().getResources().getDisplayMetrics().density;

        if (Utils.isTablet(BaseApp.getContext())) {
        } else {
            if (scale >= 2) coverImgWidth = 250;
            else if (scale > 1) coverImgWidth = 180;
            else coverImgWidth = 180;

            if (scale >= 2) coverImgHeight = 260;
            else if (scale > 1) coverImgHeight = 200;
            else coverImgHeight = 200;

            iWidth = coverImgWidth * 2;
            iHeight = coverImgHeight;

        }
        Logger.log("Favourite : Thumb Image Size :" + iWidth + "*" + iHeight);
    }

    /**
     * For ACTIVE_PUB, a visible state only sets the header's publication text from the first
     * entry; JSON errors are ignored and the text keeps what it last held. The other two groups
     * show or hide their own divider.
     */
    public void setDividerVisiblity(GlobalFavourite.DISPLAYGROUP group, int visibility) {
        switch (group) {
            case ACTIVE_PUB:
                if (visibility == View.VISIBLE) {
                    try {
                        FavouritePageFragment.publicationName.setText(JsonUtil.getAddonGalleryCatalogueName(favData.getJSONObject(0).getInt("catalogue_id")));

                        JSONObject cuurentData = new JSONObject(favData.getJSONObject(0).getString("data"));
                        FavouritePageFragment.publicationName.setText(cuurentData.getString("title"));
                        FavouritePageFragment.publicationName.setTypeface(null, Typeface.NORMAL);

                    } catch (JSONException e) {
                    }
                }
                break;

            case ACTIVE_OTHER_PUB:
                FavouritePageFragment.firstDivider.setVisibility(visibility);
                break;

            case DELETED_PUB:
                FavouritePageFragment.secondDivider.setVisibility(visibility);
                break;

            default:
                break;
        }
        return;
    }
    
    /**
     * Returns the horizontal factor that fits a fixed 760-wide reference onto the thumbnail width;
     * for example, an iWidth of 380 gives 0.5.
     */
    private float getScale() {
		
		float bitmapWidth = 760;
		float bitmapHeight = 500;
		
		float cW = iWidth;
		float cH = iHeight;
		
		float fitScaleHorizontal = cW / bitmapWidth;
		float fitScaleVertical = cH / bitmapHeight;
		
		return fitScaleHorizontal;
		
	}
}
