package com.selravik.catalogue.android.extend;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.RPCImageView;
import com.selravik.catalogue.android.R;
import com.jayway.jsonpath.JsonPath;
import com.polites.android.GestureImageView;
import com.polites.android.RPCLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own onTouch rebuilds the hotspots and forwards the event to container, separate from the
 * listener that setUp installs on container.
 */
public class VideoGalleryActivity extends BaseFragmentActivity implements
		View.OnTouchListener {

	Context mContext;
	GalleryHotspots controller;
	ActionBar actionBar;
	TextView actionBar_Text;
	RelativeLayout galleryLayout;
	RPCImageView video_gallery_image;
	String caption;
	String type;
	int catalogueId, hotspotId;
	RPCLayout container;
	String[] videoHotspotImage = new String[2];// 0-Url,1-Localpath

	/**
	 * One entry per video link, filled by readJsonGallery and read by addHotspotView; nothing
	 * empties it before onDestroy, so each parse appends to it.
	 */
	ArrayList<AllImage> sourcePaths = new ArrayList<AllImage>();
	/**
	 * Starts true and is set true again on each configuration change; the container touch listener
	 * clears it and rebuilds the hotspots, so the buttons are placed from measurements taken after
	 * layout.
	 */
	boolean readdHhotspotViews = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		super.onCreate(bundle);

		setContentView(R.layout.video_gallery);

		mContext = this;
		startLoader(mContext);

		buildGalleryACtionBar();

		// getInt returns 0 when a key is absent; the code reads from bundle without a null check,
		// so the launching intent must carry extras.
		catalogueId = bundle.getInt("catalogueId");
		hotspotId = bundle.getInt("hotspotId");

		// GalleryHotspots delivers its result to bindView through this proxy, and bindView is
		// where the loader started above gets stopped.
		controller = new GalleryHotspots(catalogueId, hotspotId,
				new CallbackProxy(this, "bindView"));

	}

	private void buildGalleryACtionBar() {

		// On a rebuild, the old actions are cleared first so they are not added twice.
		if (actionBar != null) {
			actionBar.removeAllActions();
		}

		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);

		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		actionBar.setShadowVisibility(View.GONE);

		setActionBarPadding();
		// Kept so readJsonGallery can put the caption in the title later.
		actionBar_Text = (TextView) actionBar.findViewById(R.id.actionbar_title);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		readdHhotspotViews = true;

		refreshActionBar(true);

		setActionBarPadding();

		// Removing every child and adding the image back keeps it as child 0, which
		// addHotspotView, getScale, getStartX and getStartY all rely on.
		if (container != null) {
			container.removeAllViews();
			container.addView(video_gallery_image);

			// The 500 ms delay lets the container lay out at its new size first, because the
			// button positions are computed from container width and height.
			video_gallery_image.postDelayed(new Runnable() {

				@Override
				public void run() {
					addHotspotView();
				}
			}, 500);
		}

	}

	private void setActionBarPadding() {

		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setActionBarStyles(8);

		} else {

			actionBar.setActionBarStyles(4);

		}
	}

	/**
	 * Reached through the CallbackProxy set up in onCreate by the name "bindView", so the name and
	 * the single Object parameter must stay as they are.
	 */
	public void bindView(final Object result) {
		stopLoader();

		// Must run before setUp, which reads videoHotspotImage and, through addHotspotView,
		// sourcePaths.
		readJsonGallery(result);
		try {
			setUp();
		} catch (JSONException e) {
			Logger.error(e.getMessage());
		}

	}

	private void setUp() throws JSONException {

		galleryLayout = (RelativeLayout) findViewById(R.id.video_gallery_layout);
		video_gallery_image = (RPCImageView) findViewById(R.id.video_gallery_image);
		container = (RPCLayout) findViewById(R.id.internal_hotspot_layout);

		// The image is set only when a background URL was parsed; checkAndDownloadImage gets both
		// the remote URL and the local path.
		if (videoHotspotImage[0] != null) {
			video_gallery_image.setImageBitmap(FileManager.checkAndDownloadImage(
					videoHotspotImage[0].toString(), videoHotspotImage[1]
							.toString()).getBitmap());
		}

		video_gallery_image.postDelayed(new Runnable() {
			@Override
			public void run() {

				addHotspotView();

			}
		}, 500);

		container.setOnTouchListener(new View.OnTouchListener() {
			
			private PointF touchPoint = new PointF();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Rebuilding on the first touch after the flag is set places the buttons against
				// the container's current size.
				if(readdHhotspotViews){
					readdHhotspotViews = false;
					addHotspotView();
				}
				
				setTouchPoint(event.getX(), event.getY());

				// Only ACTION_DOWN is hit-tested; every other action falls through and returns
				// false.
				if ((v instanceof ViewGroup) && event.getAction() == MotionEvent.ACTION_DOWN) {
					int childCount = ((ViewGroup) v).getChildCount();
					for (int i = 0; i < childCount; i++) {
						
						View child = ((ViewGroup) v).getChildAt(i);
						
						// Only children that are ViewGroups or ImageButtons are tested; other
						// child types are skipped.
						if ((child instanceof ViewGroup) || (child instanceof ImageButton)) {
							// The child bounds are in the container's coordinates, the same space
							// as event.getX() and getY() on this listener.
							RectF rect = new RectF(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
							Rect hitR = new Rect();
							child.getHitRect(hitR);
							Logger.log("VG :  onTouch - child hit " + child.getId() + " Ch Rect - " + hitR.toString());
							if (isInTouchArea(rect)) {
								Rect offsetHitR = new Rect(child.getLeft(), child.getTop(), (int)(touchPoint.x), (int)(touchPoint.y));
								offsetHitR.offsetTo(0, 0);
								Logger.log("VG : onTouch - offsetLocation " + event.getX() + "x" + event.getY());
								// The first matching child in child order wins: a group wrapping
								// exactly one ImageButton clicks that button, a bare ImageButton
								// clicks itself, and anything else receives the raw event.
								if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 1 && (((ViewGroup) child).getChildAt(0) instanceof ImageButton)) {
									return ((ViewGroup) child).getChildAt(0).performClick();
								} else if (child instanceof ImageButton) {
									return child.performClick();
								} else {
									return child.dispatchTouchEvent(event);
								}
							}
						}
					}
				}
				return false;
			}

			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			public boolean hasOnClickListener(View v) {
				return v.hasOnClickListeners();
			}

			public void setTouchPoint(float x, float y) {
				touchPoint.x = x;
				touchPoint.y = y;
			}

			public boolean isInTouchArea(RectF rect) {
				boolean ret = false;
				float x = touchPoint.x;
				float y = touchPoint.y;
				
				// The comparisons are strict, so a touch on an edge counts as outside: with left
				// 10 and right 50, x = 10 misses and x = 11 hits.
				if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
					ret = true;
				}
				
				return ret;
			}

		});
	}

	private void readJsonGallery(final Object result) {
		try {
			JSONObject json = (JSONObject) result;

			// JsonPath returns every match as an array; only the first background match is used as
			// the image.
			JSONArray tempArr = new JSONArray(JsonPath.read(json.toString(),
					".parent..background").toString());
			JSONArray captionArr = new JSONArray(JsonPath.read(json.toString(),
					".parent..CollectionAttributes..caption").toString());

			// An empty match array gives an empty caption.
			caption = captionArr.optString(0);

			// Example: ".../@res@/bg.jpg" becomes ".../960/bg.jpg" and is cached under
			// "video_gallery/bg.jpg". With no background match, opt(0) is null, this line throws,
			// and the catch below ends parsing.
			String str = tempArr.opt(0).toString().replaceAll("@res@", "960");
			Logger.log("Video Image URL : " + str);
			videoHotspotImage[0] = str;
			videoHotspotImage[1] = FileManager
					.getExtendedHotspotImagePath(
							catalogueId,
							GalleryHotspots.ExGalleryTypes.video_gallery.name()
									+ "/"
									+ str.substring(str.lastIndexOf("/") + 1));

			JSONArray parentAssert = new JSONArray();

			JSONArray outarray = new JSONArray(JsonPath.read(json.toString(),
					"parent..children[*]").toString());

			// Each child is an object with one key whose value is an array: element 1 holds an
			// object whose first key maps to an array, and the first entry of that array carries
			// "coordinates"; element 2 holds "assert", a list of video URLs.
			for (int i = 0; i < outarray.length(); i++) {
				JSONObject outputobj = new JSONObject(outarray.opt(i)
						.toString());

				// Only the first key is read, so each child is expected to have exactly one.
				String mainKey = outputobj.names().get(0).toString();

				JSONArray innerByteArray = new JSONArray(
						outputobj.get(mainKey).toString());

				Logger.log("Video gallery array : " + innerByteArray);

				parentAssert = new JSONArray(innerByteArray.getJSONObject(2)
						.get("assert").toString());

				JSONArray tempArrayCoordinate = new JSONArray(outputobj.get(
						mainKey).toString());

				JSONObject tempobjCoordinates = new JSONObject(
						tempArrayCoordinate.getJSONObject(1).toString());
				String firstKey = tempobjCoordinates.names().get(0).toString();

				JSONArray coordinatesArray = new JSONArray(tempobjCoordinates
						.get(firstKey).toString());

				String[] sourcePath = new String[parentAssert.length()];

				for (int j = 0; j < parentAssert.length(); j++) {

					// The local path is the extended hotspot image folder for video_gallery
					// followed by the text after the URL's last "/".
					sourcePath[j] = FileManager
							.getExtendedHotspotImagePath(catalogueId,
									GalleryHotspots.ExGalleryTypes.video_gallery
											.name())
							+ parentAssert.getString(j).substring(
									parentAssert.getString(j).lastIndexOf("/") + 1);

					// Every URL in one child's "assert" list gets that child's single coordinates
					// string, so they share one tap area.
					sourcePaths.add(new AllImage(parentAssert.get(j)
							.toString(), sourcePath[j].toString(),
							coordinatesArray.getJSONObject(0).get("coordinates")
									.toString()));

				}
				Logger.log("Video Gallery Assert :   " + sourcePaths);

			}

			actionBar_Text.setText((caption.equals("")) ? ""
					: caption);

		} catch (Exception exe) {
			Log.e("Error :", "" + exe.getMessage());
		}
	}

	private void addHotspotView() {

		// The delayed runnables from setUp and onConfigurationChanged can run after clearObjects
		// has nulled container, and this return ends them without work.
		if (container == null) {
			return;
		}

		// Removes every child after index 0, keeping the image; with only the image present, the
		// count is 0 and nothing is removed.
		container.removeViews(1, (container.getChildCount()-1));

		galleryLayout.postInvalidate();

		for (int i = 0; i < sourcePaths.size(); i++) {
			ImageButton button = new ImageButton(mContext);
			button.setOnClickListener(videoLinkClickListener);
			// The tag carries the video URL that videoLinkClickListener reads.
			button.setTag(sourcePaths.get(i).url);
			button.setBackgroundColor(Color.TRANSPARENT);
			// Passing true keeps the width and height taken from the frame percentages instead of
			// the fallback sizes.
			container.addView(button, getLayoutParams(container,
					new Hotspots.Frame(sourcePaths.get(i).coOrdinates), true));
		}

		galleryLayout.postInvalidate();

	}

	public View.OnClickListener videoLinkClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Logger.log("Video Clicked :" + v.getTag());
			Intent tostart = new Intent(Intent.ACTION_VIEW);
			tostart.setDataAndType(Uri.parse(v.getTag().toString()),
					"video/*");
			startActivity(tostart);
		}
	};

	public void setParamsForOuterLayout() {

		ViewTreeObserver imageObserver = video_gallery_image
				.getViewTreeObserver();

		// The listener removes itself on the first layout pass, so it only logs the measured image
		// size once.
		imageObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				video_gallery_image.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				Logger.log("Image Width : "
						+ video_gallery_image.getMeasuredWidth() + " height : "
						+ video_gallery_image.getMeasuredHeight() + "  "
						+ video_gallery_image.getWidth());

			}
		});

	}

	/**
	 * Centers container on the screen, shifted 50 px up. Example: screen 1080x1920 and image
	 * 1080x800 give x = 0 and y = (1920 - 800) / 2 - 50 = 510. In portrait the drawable's
	 * intrinsic height replaces the measured height.
	 */
	private void setHotspotLayoutParams() {
		RPCLayout.LayoutParams params = (RPCLayout.LayoutParams) container
				.getLayoutParams();

		if (params != null) {
			int scaledWidth = video_gallery_image.getMeasuredWidth();
			int scaledHeight = video_gallery_image.getMeasuredHeight();

			if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				scaledWidth = video_gallery_image.getMeasuredWidth();
				scaledHeight = video_gallery_image.getDrawable()
						.getIntrinsicHeight();
			}

			params.height = scaledHeight;
			params.width = scaledWidth;

			params.x = (ViewManager.getScreenWidth(mContext) - scaledWidth) / 2;
			params.y = (ViewManager.getScreenHeight(mContext) - scaledHeight) / 2 - 50;

			Logger.log("Hotspot Lay Params : " + params.width + " X "
					+ params.height);
			container.setLayoutParams(params);
		}
	}

	/**
	 * Takes an "x,y,w,h" string of percentages of the displayed image and makes pixel params.
	 * Example: "10,20,30,40" on 1000x500 gives x = 100, y = 100, w = 300, h = 200. Negative values
	 * are made positive and rounded, so "-10.6" becomes 11.
	 */
	private HotspotViewObj getHotspotButtonView(View rootLayout, String viewTag,
			String paramFrameValue, View.OnClickListener viewClickListener) {

		String[] frameValues = paramFrameValue.split(",");

		int frameXPos = Math.round(Math.abs(Float.parseFloat(frameValues[0])));
		int frameYPos = Math.round(Math.abs(Float.parseFloat(frameValues[1])));
		int framewidth = Math.round(Math.abs(Float.parseFloat(frameValues[2])));
		int frameheight = Math.round(Math.abs(Float.parseFloat(frameValues[3])));

		int scaledWidth = video_gallery_image.getMeasuredWidth();
		int scaledHeight = video_gallery_image.getMeasuredHeight();

		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			scaledWidth = video_gallery_image.getMeasuredWidth();
			scaledHeight = video_gallery_image.getDrawable()
					.getIntrinsicHeight();
		}

		int xPos = (frameXPos * scaledWidth) / 100;
		int yPos = (frameYPos * scaledHeight) / 100;
		int width = (framewidth * scaledWidth) / 100;
		int height = (frameheight * scaledHeight) / 100;

		Button button = new Button(mContext);
		button.setOnClickListener(viewClickListener);
		button.setTag(viewTag);
		button.setBackgroundColor(Color.TRANSPARENT);

		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				width, height, xPos, yPos);

		Logger.log("frame Pos :" + width + " " + height + "  " + xPos + " "
				+ yPos);

		return new HotspotViewObj(button, layoutParams);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Rebuilds the hotspot buttons on every touch before handing the event to container.
		addHotspotView();

		return container.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		setMainActivity(true);
		this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		clearObjects();
		System.gc();

	}

	private void clearObjects() {

		controller = null;
		caption = null;
		type = null;
		videoHotspotImage = null;
		type = null;

		mContext = null;

		actionBar = null;
		actionBar_Text = null;

		video_gallery_image = null;
		container = null;

		sourcePaths.clear();
		sourcePaths = null;

		galleryLayout = null;

	}

	/**
	 * Pairs a button with the absolute position computed for it by getHotspotButtonView.
	 */
	class HotspotViewObj {
		public Button button;
		public AbsoluteLayout.LayoutParams layoutParams;

		public HotspotViewObj(final Button paramButton,
				final AbsoluteLayout.LayoutParams paramLayoutParams) {
			button = paramButton;
			layoutParams = paramLayoutParams;
		}
	}

	/**
	 * Frame values are scaled by pixels-per-unit and offset by the image's start. Example: a
	 * 800x600 image in a 1000x900 container gets scale 1.25, 10 px per unit across and 7.5 down,
	 * and start (0, 75); frame 10,20,30,40 gives x 100, y 225, width 300, height 300.
	 */
	private RPCLayout.LayoutParams getLayoutParams(final ViewGroup container,
			final Hotspots.Frame frame, boolean actualFrameSize) {
		int xPos = (int) (frame.x * (getWidthPercentage(container)))
				+ getStartX();
		int yPos = (int) (frame.y * (getHeightPercentage(container)))
				+ getStartY();
		int width = (int) (frame.width * (getWidthPercentage(container)));
		int height = (int) (frame.height * (getHeightPercentage(container)));

		// When the frame size is not used, callers in this activity always get WRAP_CONTENT,
		// because the context test is always false here; 55 applies only to other contexts with
		// negative density.
		if (!actualFrameSize) {
			width = SystemUtils.getDensity() < 0
					&& !(container.getContext() instanceof VideoGalleryActivity) ? 55
					: ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if (!actualFrameSize) {
			height = SystemUtils.getDensity() < 0
					&& !(container.getContext() instanceof VideoGalleryActivity) ? 55
					: ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		Logger.log("ExGallery : Layout Params - "
				+ String.format("%s, %s, %s, %s", width, height, xPos, yPos));
		return new RPCLayout.LayoutParams(width, height, xPos, yPos);
	}

	private float getWidthPercentage(final ViewGroup container) {
		return getWidthPercentage(container, false);
	}

	/**
	 * halfFrame divides by 50 instead of 100, doubling the pixels per unit. In the
	 * GestureImageView branch the starting scale cancels, leaving image width / percent.
	 */
	private float getWidthPercentage(final ViewGroup container,
			boolean halfFrame) {
		int percent = 100;
		if (halfFrame) {
			percent = 50;
		}
		float percentage = 0;

		if (container != null && container instanceof GestureImageView) {
			GestureImageView parent = (GestureImageView) container;
			percentage = ((parent.getImageWidth() * parent.getStartingScale()) / (parent
					.getStartingScale() * percent));
		} else if (container != null) {
			// The container width is the fallback when child 0 is not an RPCImageView with a
			// drawable; otherwise this activity uses the scaled intrinsic width.
			float cW = container.getWidth();
			if (container != null
					&& container.getChildAt(0) != null
					&& container.getChildAt(0) instanceof RPCImageView
					&& ((RPCImageView) container.getChildAt(0)).getDrawable() != null) {

				float iW = ((RPCImageView) container.getChildAt(0))
						.getDrawable().getIntrinsicWidth();

				if (container.getContext() instanceof VideoGalleryActivity) {
					cW = iW * getScale();
				}
			}
			percentage = cW / percent;
		}
		return percentage;
	}

	private float getHeightPercentage(final ViewGroup container) {
		return getHeightPercentage(container, false);
	}

	/**
	 * Mirrors the width version on the vertical axis; cW and iW hold heights here.
	 */
	private float getHeightPercentage(final ViewGroup container,
			boolean halfFrame) {
		int percent = 100;
		if (halfFrame) {
			percent = 50;
		}

		float percentage = 0;

		if (container != null && container instanceof GestureImageView) {
			GestureImageView parent = (GestureImageView) container;

			percentage = ((parent.getImageHeight() * parent.getStartingScale()) / (parent
					.getStartingScale() * percent));

		} else if (container != null) {
			float cW = container.getHeight();
			if (container != null
					&& container.getChildAt(0) != null
					&& container.getChildAt(0) instanceof RPCImageView
					&& ((RPCImageView) container.getChildAt(0)).getDrawable() != null) {

				float iW = ((RPCImageView) container.getChildAt(0))
						.getDrawable().getIntrinsicHeight();

				if (container.getContext() instanceof VideoGalleryActivity) {
					cW = iW * getScale();
				}
			}
			percentage = cW / percent;
		}
		return percentage;
	}

	/**
	 * Returns the left margin of the scaled image centered in the container, (container width -
	 * scaled width) / 2; in every other case it is 0.
	 */
	private int getStartX() {

		if (container != null
				&& container.getChildAt(0) != null
				&& container.getChildAt(0) instanceof RPCImageView
				&& ((RPCImageView) container.getChildAt(0)).getDrawable() != null) {

			float cW = container.getWidth();
			float iW = ((RPCImageView) container.getChildAt(0)).getDrawable()
					.getIntrinsicWidth();

			Logger.log("ExGallery : getStartX " + cW + "-" + iW);

			if (container.getContext() instanceof VideoGalleryActivity) {
				cW = (cW - (getScale() * iW)) / 2;
				Logger.log("ExGallery : getStartX " + cW + "-" + iW);
				return (int) cW;
			}
		}
		return 0;
	}

	/**
	 * Same centering as getStartX on the vertical axis, giving the top margin of the scaled image.
	 */
	private int getStartY() {

		if (container != null
				&& container.getChildAt(0) != null
				&& container.getChildAt(0) instanceof RPCImageView
				&& ((RPCImageView) container.getChildAt(0)).getDrawable() != null) {

			float cH = container.getHeight();
			float iH = ((RPCImageView) container.getChildAt(0)).getDrawable()
					.getIntrinsicHeight();

			Logger.log("ExGallery : getStartX " + cH + "-" + iH);

			if (container.getContext() instanceof VideoGalleryActivity) {
				cH = (cH - (getScale() * iH)) / 2;
				Logger.log("ExGallery : getStartY " + cH + "-" + iH);
				return (int) cH;
			}
		}
		return 0;
	}

	/**
	 * Tries to fit the width first and falls back to the height ratio if that overflows. Example:
	 * an 800x600 image in a 1000x500 container fails at 1.25, since the height becomes 750, and
	 * uses 500/600 ≈ 0.833. Without a drawable on child 0 it returns 1.
	 */
	private float getScale() {

		float scale = 1.0f;
		if (container != null
				&& container.getChildAt(0) != null
				&& container.getChildAt(0) instanceof RPCImageView
				&& ((RPCImageView) container.getChildAt(0)).getDrawable() != null) {

			float cW = container.getWidth();
			float iW = ((RPCImageView) container.getChildAt(0)).getDrawable()
					.getIntrinsicWidth();
			float cH = container.getHeight();
			float iH = ((RPCImageView) container.getChildAt(0)).getDrawable()
					.getIntrinsicHeight();

			float horizontalScale = cW / iW;
			float fitScaleVertical = cH / iH;
			scale = horizontalScale;

			if (iW * scale <= cW && iH * scale <= cH) {
				Logger.log("ExGallery getScale : " + scale);
			} else {
				Logger.log("ExGallery getScale : " + fitScaleVertical);
				scale = fitScaleVertical;
			}
		}
		return scale;
	}

	/**
	 * One video link: the remote URL opened on tap, its local path, and the coordinates string
	 * that Hotspots.Frame parses for placement.
	 */
	public class AllImage {

		public String url = null;
		public String localPath = null;
		public String coOrdinates = null;

		public AllImage(String imageUrl, String localImagePath,
				String coordinate) {
			this.url = imageUrl;
			this.localPath = localImagePath;
			this.coOrdinates = coordinate;
		}
	}
}
