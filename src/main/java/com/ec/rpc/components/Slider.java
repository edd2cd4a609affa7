/*
 * Drives a page-scrubbing seek bar over the catalogue pager held in FreeScrollView. The bar's
 * range covers the pager's cells. Moving it, or tapping the first-page or last-page button, shows
 * a floating preview of the chosen cell with its page number, a shortened sub-chapter name and a
 * bookmark marker. Preview requests go through a Handler, and each new request cancels the one
 * still pending, so only the latest position is drawn. Tapping the preview hides the mask and
 * moves the pager to that cell. Construction needs the activity layout inflated and
 * FreeScrollView.pager filled, because setup reads its cells.
 */
package com.ec.rpc.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ec.rpc.bitmap.util.ImageCache;
import com.ec.rpc.bitmap.util.ImageFetcher;
import com.ec.rpc.common.RPCSeekBar;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.addons.TableOfContent;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.view.CataloguePager;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.polites.android.RPCLayout;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class Slider implements SeekBar.OnSeekBarChangeListener,  View.OnClickListener {

    /**
     * Subdirectory name given to ImageCacheParams for the thumbnail cache built in
     * rpcThumbCacheSetup.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * Static, so setSeekbarPosition and other classes reach the bar of whichever Slider was
     * constructed last.
     */
    public static RPCSeekBar seekSlider;
    public static TextView pageNo;
    static LinearLayout pageLay;
    static LinearLayout.LayoutParams pageParam;
    LinearLayout pageLayRoot;
    RPCLayout.LayoutParams params;
    LinearLayout thumbLay;
    /**
     * Cell ids of bookmarked pages, stored as strings; loadThumbView matches them against
     * String.valueOf(cellId).
     */
    ArrayList<String> bookmarkCellId = new ArrayList<String>();
    ImageView firstThumb, lastThumb;
    /**
     * Index of the last pager cell, set in setupSlider and used as the target of the last-page
     * button.
     */
    static int maxProgress = 0;
    /**
     * Preview size in pixels; iHeight holds -2 (WRAP_CONTENT) until calculateDimension or the
     * pre-draw listener in observeDimension replaces it.
     */
    private int iWidth, iHeight;
    public static TableOfContent controller = null;
    public RPCThumbImageView thumbViewObj;
    private ImageFetcher mImageFetcher;
    Hashtable<String, String> chaptetNames = null;
    Handler handler = new Handler();
    /**
     * Last task posted to handler, kept so that a newer request or hideMask can remove it before
     * it runs.
     */
    Runnable progressUpdateTask;
    boolean enabled = true;
    int height = 0;
    Activity cntx;
    private int mImageThumbSize;

    public Slider() {
    }

    /**
     * Runnable that carries one seek position and renders the preview for it when the handler runs
     * it.
     */
    public class progressUpdateTask implements Runnable {
        int progress;

        public progressUpdateTask(int progress) {
            this.progress = progress;
        }

        public void run() {
            loadThumbView(progress);
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * Setup errors are logged and swallowed, so the image cache is still built, but views that
     * were not found stay null.
     */
    public Slider(Activity context) {
        cntx = context;
        try {
            setupSlider();
        } catch (Exception e) {
            Logger.error("Error ", e);
        }
        rpcThumbCacheSetup();
    }

    @SuppressWarnings("deprecation")
    private void setupSlider() {
        seekSlider = (RPCSeekBar) cntx.findViewById(R.id.slider);
        seekSlider.setPadding(10, 20, 10, 20);
        // The later setThumbOffset(1) call overrides this value before the bar is drawn.
        seekSlider.setThumbOffset(18);
        seekSlider.setThumb(cntx.getResources().getDrawable(R.drawable.slider_thumb));
        seekSlider
                .setProgressDrawable(cntx.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        seekSlider.setThumbOffset(1);

        thumbViewObj = (RPCThumbImageView) cntx.findViewById(R.id.thumb);
        thumbViewObj.setContainerColor("#ffffff");

        pageNo = (TextView) cntx.findViewById(R.id.page);
        // Reads cell 0 to show its page number at start, so the pager must already hold at least
        // one cell.
        int cellId = FreeScrollView.pager.getCell(0).id;

        pageNo.setText(FreeScrollView.pager.getCellData(cellId).pageNo);
        thumbLay = (LinearLayout) cntx.findViewById(R.id.thumb_lay);
        pageLay = (LinearLayout) cntx.findViewById(R.id.page_lay);
        pageLayRoot = (LinearLayout) cntx.findViewById(R.id.pageLayRoot);

        // The range is the cell count minus one, so every progress value is a valid index for
        // getCell. For example, 12 cells give a range of 0 to 11.
        maxProgress = FreeScrollView.pager.cell.size() - 1;
        seekSlider.setMax(maxProgress);
        seekSlider.setOnSeekBarChangeListener(this);

        firstThumb = (ImageView) cntx.findViewById(com.ec.rpc.widget.R.id.left);
        // onClick tells the two buttons apart by these ids. Id 0 means the first page, and any
        // other id is treated as the last.
        firstThumb.setId(0);
        lastThumb = (ImageView) cntx.findViewById(com.ec.rpc.widget.R.id.right);
        lastThumb.setId(1);

        firstThumb.setOnClickListener(this);
        lastThumb.setOnClickListener(this);
        firstThumb.setPadding(10, 20, 10, 20);
        lastThumb.setPadding(10, 20, 10, 20);

        firstThumb.setVisibility(View.VISIBLE);
        lastThumb.setVisibility(View.VISIBLE);

        pageParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageParam.leftMargin = 0;
        pageParam.topMargin = 0;
        pageLay.setLayoutParams(pageParam);

        if (SystemUtils.isTablet()) {
            pageLayRoot.setVisibility(View.GONE);
        } else {
            pageLayRoot.setVisibility(View.GONE);
        }

        thumbViewObj.getPageNumber().setTextColor(Color.GRAY);

        RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) thumbViewObj.getEditDescription()
                .getLayoutParams();
        pm.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        pm.height = (int) UIUtils.toPix(20, cntx);
        pm.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        thumbViewObj.getEditDescription().setLayoutParams(pm);
        thumbViewObj.getEditTextLayout().setPadding(0, 0, 0, 0);
        thumbViewObj.getEditDescription().setTextAppearance(cntx, android.R.style.TextAppearance_Small);
        RelativeLayout.LayoutParams pm1 = (RelativeLayout.LayoutParams) thumbViewObj.getPageNumberContainer()
                .getLayoutParams();
        pm1.width = ViewGroup.LayoutParams.FILL_PARENT;
        pm1.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        thumbViewObj.getPageNumberContainer().setLayoutParams(pm1);
        thumbViewObj.getPageNumberContainer().setPadding(0, 0, 0, 0);

        thumbViewObj.getPageNumber().setTextAppearance(cntx, android.R.style.TextAppearance_Small);

        thumbViewObj.getEditDescription().setTextColor(Color.GRAY);
        thumbViewObj.getPageNumber().setTextColor(Color.GRAY);
        thumbViewObj.getPageNumber().setTypeface(null, Typeface.NORMAL);
        thumbViewObj.getEditDescription().setTypeface(null, Typeface.NORMAL);

        thumbViewObj.getEditDescription().setBackgroundColor(Color.parseColor("#ffffff"));

        thumbViewObj.setOnClickListener(viewClick);

        // Must run after the views above are found, since it sizes thumbViewObj and places
        // thumbLay.
        invalidatePosition();

        ProgressBar mProgressDialog = new ProgressBar(cntx, null, android.R.attr.progressBarStyleInverse);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Inserted at index 0, so the FrameLayout draws the spinner beneath the thumbnail, and the
        // spinner shows only until an image covers it.
        thumbViewObj.getThumbOuterFrameLayout().addView(mProgressDialog, 0);

        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) thumbViewObj.getThumbInnerFrameLayout()
                .getLayoutParams();
        fp.gravity = Gravity.CENTER;
        thumbViewObj.getThumbInnerFrameLayout().setLayoutParams(fp);

    }

    /**
     * Recomputes the preview width, resets the height to unknown, then derives the height and
     * reapplies the layout. Call it again after a screen-size change.
     */
    public void invalidatePosition() {
        if (SystemUtils.isTablet()) {
            iWidth = (int) UIUtils
                    .toPix(ViewManager.calculateThumbImageSize(cntx, false)[0], cntx);
            // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT. It also serves as the "height not yet
            // known" value that calculateDimension checks, so it must be set again before each
            // recalculation.
            iHeight = -2;
        } else {
            // On phones the width is 40% of the larger screen dimension. For example, a maximum
            // height of 1920 gives 768 px.
            iWidth = calcScreenWidthByPercentage();
            iHeight = -2;
        }

        calculateDimension();
        resetPosition();
    }

    /**
     * The inner thumbnail is 10 dp narrower than its container, and the container keeps the same
     * width with its x taken from getThumbViewX.
     */
    public void resetPosition() {
        thumbViewObj.setThumbLayoutParams(
                (int) (iWidth - UIUtils.toPix(10, cntx)), iHeight);
        RPCLayout.LayoutParams param = new RPCLayout.LayoutParams(iWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                getThumbViewX(), 0);
        thumbLay.setLayoutParams(param);
        // With two or fewer cells, each end button gets half the preview width as inner padding.
        // For example, iWidth 768 adds 384 px.
        if (FreeScrollView.pager != null && FreeScrollView.pager.getCellSize() <= 2) {
            firstThumb.setPadding(10, 20, iWidth / 2, 20);
            lastThumb.setPadding(iWidth / 2, 20, 10, 20);
        }
    }

    /**
     * Fetches thumbnails at 500 px with a memory cache of a quarter of the available share. The
     * cache is cleared right away, so each Slider starts empty.
     */
    private void rpcThumbCacheSetup() {
        mImageThumbSize = 500;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                cntx, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher = new ImageFetcher(cntx, mImageThumbSize);
        mImageFetcher
                .setLoadingImage(R.drawable.transparent_back);
        mImageFetcher.addImageCache(cntx, cacheParams);
        mImageFetcher.setImageType(ImageFetcher.Type.THUMBVIEW);
        mImageFetcher.clearCache();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        Logger.log("Slider loadThumb : onProgressChanged - " + progress);
        // Only user drags trigger a preview here; programmatic setProgress calls report fromUser
        // false and must request the preview themselves, as onClick does.
        if (fromUser) {
            updateThumbView(progress, 0);
        }
    }

    /**
     * Debounces preview rendering: any pending task is removed before the new one is posted, so
     * rapid progress events end in a single render of the last position. A delay of 0 still goes
     * through the queue.
     */
    public void updateThumbView(int progress, int delay) {
        if (progressUpdateTask != null) {
            handler.removeCallbacks(progressUpdateTask);
        }
        progressUpdateTask = new progressUpdateTask(progress);
        handler.postDelayed(progressUpdateTask, delay);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.log("Slider loadThumb : onStartTrackingTouch - "
                + seekBar.getProgress());
        // Touch start and touch stop also post a preview, so a tap on the bar without dragging
        // still shows the preview.
        updateThumbView(seekBar.getProgress(), 0);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateThumbView(seekBar.getProgress(), 0);
        Logger.log("Slider loadThumb : onStopTrackingTouch - "
                + seekBar.getProgress());

    }

    /**
     * Runs on every preview render. It reloads bookmarks, hides the add-ons, shows the preview,
     * and shows the mask only while the header is visible.
     */
    public void startTrack() {

        setBookmarkedDatas();

        ViewManager.hideAddons(true);
        thumbLay.setVisibility(View.VISIBLE);
        thumbViewObj.setVisibility(View.VISIBLE);
        if (FreeScrollView.header.getVisibility() == View.VISIBLE && FreeScrollView.masking.getVisibility() != View.VISIBLE) {
            FreeScrollView.masking.setVisibility(View.VISIBLE);
        }

    }

    public void setBookmarkedDatas() {
        // Get the bookmark status of user from GlobalFavourite.class and set the same for particular view pager
        FreeScrollView cntx = (FreeScrollView) this.cntx;
        // Reads the page favourites of the active publication and collects each entry's item_id.
        // An entry that fails to parse is logged and skipped, and the others are kept.
        JSONArray bookmarkPageJSONValues = new GlobalFavourite(this.cntx, GlobalFavourite.PAGE).activePublicationFavourites();
        bookmarkCellId.clear();
        for (int count = 0; count < bookmarkPageJSONValues.length(); count++) {
            try {
                bookmarkCellId.add(bookmarkPageJSONValues.getJSONObject(count).getString("item_id"));
            } catch (JSONException e) {
                Logger.error("Error while parse bookmark on TOC image Adapter");
            }
        }

    }

    /**
     * Places the preview over the current bar position and fills it from the cell at this seek
     * position. Any failure, such as a position outside the pager, is logged instead of thrown.
     */
    private void loadThumbView(int position) {
        try {
            thumbLay.setLayoutParams(new RPCLayout.LayoutParams(iWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT, getThumbViewX(), 0));

            Logger.log("Slider loadThumb1 : " + getThumbViewX() + "  iWidth "
                    + iWidth + "  iHeight " + iHeight);

            int cellId = FreeScrollView.pager.getCell(position).id;
            String chapterName = FreeScrollView.pager.getCellData(cellId).subChapter;
            // The tag keeps the cell id, so onThumbClick can navigate to that cell when the
            // preview is tapped.
            thumbViewObj.setTag(cellId);
            thumbViewObj.setPageNumber(View.VISIBLE,
                    FreeScrollView.pager.getCellData(cellId).pageNo, "center");

            // An empty sub-chapter hides the description. A name longer than 18 characters is cut
            // to 18 and gets "...", so a 25-character name shows as 21 characters.
            if (chapterName.length() == 0) {
                thumbViewObj.setDescription(View.GONE, chapterName,
                        "center");
            } else if (chapterName.length() > 18) {
                String chapter = chapterName.substring(0, 18) + "...";
                thumbViewObj.setDescription(View.VISIBLE, chapter,
                        "center");
            } else {
                thumbViewObj.setDescription(View.VISIBLE, chapterName,
                        "center");
            }
            // The bitmap is looked up by the cell's position, which is converted back from its id.
            Bitmap bm = CataloguePager.getThumbImageDrawable(FreeScrollView.pager
                            .getCellPositionById(cellId)
            );
            thumbViewObj.getThumbImage().setImageBitmap(bm);
            // The icon starts hidden. It is shown only when some bookmarks exist and this cell is
            // one of them.
            thumbViewObj.getFavouriteIcon().setVisibility(View.INVISIBLE);
            if (bookmarkCellId.size() > 0) {
                // Get the bookmark status of user from global favorite and set the same for particular view pager
                boolean bookmarkStatus = bookmarkCellId.contains(String.valueOf(cellId));
                thumbViewObj.setFavIconVisibility(View.VISIBLE);
                if (bookmarkStatus) {
                    thumbViewObj.getFavouriteIcon().setVisibility(View.VISIBLE);
                    thumbViewObj.getFavouriteIcon().setImageResource(R.drawable.actionbar_bookmark_selected);
                } else {
                    thumbViewObj.getFavouriteIcon().setVisibility(View.INVISIBLE);
                }
            }

            // startTrack reloads the bookmark list only after the check above, so that check uses
            // the list loaded by the previous call.
            startTrack();

            Logger.log("Slider loadThumbView : " + iWidth + "x" + iHeight
                    + " > " + thumbViewObj.getMeasuredWidth() + "x"
                    + thumbViewObj.getMeasuredHeight() + " > "
                    + thumbLay.getMeasuredWidth() + "x"
                    + thumbLay.getMeasuredHeight());
        } catch (Exception e) {
            Logger.error("Error while parsing the Page Bookmark data's" + e);
        }

    }

    /**
     * On tablets the preview is centred over the bar's thumb and kept within the bar's edges. For
     * example, left 100, thumb centre 50 and width 400 give -50, which is clamped to 100. On
     * phones it is centred on the screen.
     */
    private int getThumbViewX() {

        int x;

        if (SystemUtils.isTablet()) {
            int centerX = seekSlider.getLeft() + seekSlider
                    .getRPCSeekBarThumb().getBounds().centerX();
            x = centerX - (iWidth / 2);

            if (x < seekSlider.getLeft()) {
                x = seekSlider.getLeft();
            } else if ((x + iWidth) > seekSlider.getRight()) {
                x = seekSlider.getRight() - iWidth;
            }
        } else {
            x = (ViewManager.getScreenWidth(cntx) / 2) - (iWidth / 2);

        }
        return x;
    }

    /**
     * Registers a pre-draw listener that, before each draw, copies thumbLay's measured height into
     * iHeight. The listener stays registered and returns true, so drawing always continues.
     */
    public void observeDimension() {
        ViewTreeObserver tree = thumbViewObj.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Logger.log("Slider loadThumbView ViewTreeObser : " + iWidth + "x"
                        + iHeight + " > " + thumbViewObj.getMeasuredWidth() + "x"
                        + thumbViewObj.getMeasuredHeight() + " > "
                        + thumbLay.getMeasuredWidth() + "x"
                        + thumbLay.getMeasuredHeight());
                iHeight = thumbLay.getMeasuredHeight();
                return true;
            }
        };
        tree.addOnPreDrawListener(listener);
    }

    /**
     * Static; it needs a Slider already constructed so that seekSlider is set. It moves the bar
     * without posting a preview, because the change is not from the user.
     */
    public static void setSeekbarPosition(int pos) {
        seekSlider.setProgress(pos);
    }

    /**
     * Only onThumbClick acts. It hides the preview and mask, marks the navigation as a scrub in
     * the stats type and ClientSettings, then moves the pager to the screen holding the tagged
     * cell.
     */
    RPCThumbImageView.OnClickListener viewClick = new RPCThumbImageView.OnClickListener() {

        @Override
        public void onThumbClick(View v) {
            try {
                hideMask();
                int cellId =
                        Integer.parseInt(v.getTag().toString());
                StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
                ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_SCRUB;
                FreeScrollView.mViewPager.setCurrentScreen(
                        FreeScrollView.pager.getScreenPositionByNavigationId(cellId),
                        false
                );
                Logger.log("Navigate cell id :" + FreeScrollView.pager.getScreenPositionByNavigationId(cellId));

                ViewManager.flipFlipToolbar(false);

            } catch (NumberFormatException e) {
                Logger.error("pagers is null" + e.toString());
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

        }

        @Override
        public void onClick(View v) {

        }

    };

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Removing the pending task here keeps a queued render from showing the preview again after it
     * has been hidden.
     */
    public void hideMask() {
        FreeScrollView.masking.setVisibility(View.GONE);
        thumbLay.setVisibility(View.GONE);
        thumbViewObj.setVisibility(View.GONE);
        pageLayRoot.setVisibility(View.GONE);
        if (progressUpdateTask != null) {
            handler.removeCallbacks(progressUpdateTask);
        }
        Logger.log("Slider mask hideMask - "
                + FreeScrollView.masking.getVisibility());
    }

    private int calcScreenWidthByPercentage() {
        // The larger screen dimension is scaled by 0.4 and rounded to whole pixels.
        float value = (float) (0.4 * ViewManager.getScreenHeightMax());
        return Math.round(value);
    }

    /**
     * Shows the preview for the chosen end and then sets the bar. The preview is posted directly,
     * because setProgress does not reach onProgressChanged as a user change.
     */
    public void onClick(View v) {
        if (v.getId() == 0) {
            startTrack();
            updateThumbView(0, 0);
            seekSlider.setProgress(0);

        } else {
            startTrack();
            updateThumbView(maxProgress, 0);
            seekSlider.setProgress(maxProgress);
        }
    }

    // Tries once to derive the thumb height from a thumb bitmap; without one, iHeight stays -2
    public void calculateDimension() {
        // iHeight changes from -2 only when a bitmap is returned.
        if (iHeight == -2) {
            try {
                Bitmap bitmap = null;
                // With more than two cells the sample bitmap comes from position 1, or from
                // cellSize - 1 in RTL order (position 9 of 10 cells). Otherwise it comes from 0,
                // or from cellSize in RTL.
                if (FreeScrollView.pager != null
                        && FreeScrollView.pager.getCellSize() > 2) {
                    bitmap = CataloguePager
                            .getThumbImageDrawable(
                                    (FreeScrollView.pager.isRtl) ? FreeScrollView.pager
                                            .getCellSize() - 1
                                            : 1, true);
                } else {
                    bitmap = CataloguePager
                            .getThumbImageDrawable(
                                    (FreeScrollView.pager.isRtl) ? FreeScrollView.pager
                                            .getCellSize() : 0, true);
                }

                if (bitmap != null) {
                    // The height follows the bitmap's aspect ratio at the preview width minus 20
                    // dp. For example, iWidth 768 minus 60 px gives 708, and a 354×500 bitmap
                    // gives scale 2.0 and a height of 1000.
                    float scale = (iWidth - UIUtils.toPix(20, cntx))
                            / bitmap.getWidth();
                    iHeight = Math.round(bitmap.getHeight() * scale);
                    Logger.log("Slider : calculateDimension - " + iWidth + "x"
                            + iHeight + " - " + scale + " - "
                            + bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            } catch (Exception e) {
                // A failed lookup is logged and iHeight stays -2, so the preview falls back to
                // WRAP_CONTENT.
                Logger.error("Error ", e);
            }
        }
    }
}
