/*
 * Backs a list of favourite products for one display group, showing each record as a freshly built
 * RPCThumbImageView cell. Records come as a JSONArray from GlobalFavourite.getFavouritesData,
 * keyed by the owning ViewAllFavouriteActivity's mParentView and the group, and are reloaded
 * before every notifyDataSetChanged. getView gives each cell its list position as id and its
 * product_info_id as tag. The shared click listener uses these to find the record, open the
 * product page, or delete the favourite and its cached image. Long click flips delete mode for all
 * cells, and comment edits are written back through GlobalFavourite.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.components.RPCThumbImageView;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.GlobalFavouriteView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCSupport.FavouriteProductFragment;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that renders favourite products as RPCThumbImageView cells.
 * The click, long click and delete handling of the cells is done here.
 */
public class FavouriteProductAdapter extends BaseAdapter {
	/**
	 * Holds the cell built by the most recent getView call, so showVisibiltyStatus acts on that
	 * cell only.
	 */
	RPCThumbImageView thumbViewObj;
	public RelativeLayout productContentLayout;
	ImageView prodBookmarkImage, deleteProductBookmark;
	EditText productDescription;
	Activity activity;
	String productInfoID;
	/**
	 * Set by enableEditMode and cleared by disableEditMode.
	 */
	public Boolean isEditButtonEnabled = false;
	FrameLayout productLayout;
	String hotspotID = "";
	String galleryContent = "";
	String productInfoId = "";
	/**
	 * Passed to every cell's setOuterDeleteMode in getView and flipped by the long-click listener.
	 */
	public boolean isDeleteNotVisible = false;
	/**
	 * Favourite records; each entry has a "catalogue_id" and a "data" string holding nested JSON,
	 * and its index equals the id of the cell showing it.
	 */
	JSONArray favData;
	int orderIndex = 0;
	ViewAllFavouriteActivity vafActivity = null;
	public RPCActionSettings.ActionGroup mParentView;
	public TextView productTitle;
	Context mContext;
	GlobalFavourite gfController;
	GlobalFavourite.DISPLAYGROUP group;
	/**
	 * Thumbnail size, computed once in the constructor and reused for every cell's layout.
	 */
	int iWidth;
	int iHeight;

	/**
	 * One listener instance shared by all cells; it locates the record through the clicked view's
	 * id and tag.
	 */
	public RPCThumbImageView.OnClickListener clickListener = new RPCThumbImageView.OnClickListener() {

		@Override
		public void onThumbClick(View view) {
			Logger.log("onclick view" + view.toString());
			if (view != null) {
				if (SystemUtils.isNetworkConected()) {
					int iDataVersion = 1;
					String strProductId = "";
					try {
						// The cell id is its position in favData, and the nested "data" string is
						// parsed again to read product_id; if parsing fails strProductId stays
						// empty.
						strProductId = new JSONObject(
								favData.getJSONObject(view.getId()).getString(
										"data")).getString("product_id");
					} catch (JSONException jsonError) {

					}
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					ClientSettings.getStatsHandler().trackfavoritesViewProduct(
							"view_product", "favourites", ";" + strProductId);
					// The tag holds product_info_id, and only the text before the first comma is
					// used; a tag without a comma is used whole.
					String strId = view.getTag().toString().split(",")[0];
					Bundle bundle = new Bundle();

					// On tablets the product opens as a popup sized from 80% of the maximum screen
					// width; for example a width of 1600 at density 2 gives 1600*0.8/2 = 640, sent
					// as "640.0px" because a float is concatenated.
					if (SystemUtils.isLargeTablet() || SystemUtils.isTablet()) {
						float w = (float) ((ViewManager.getScreenWidthMax() * 0.80) / SystemUtils
								.getDensity());
						float h = (float) ((ViewManager.getScreenWidthMax() * 0.80) / SystemUtils
								.getDensity());
						bundle.putString("screenType", "popup");
						bundle.putString("screenWidth", w + "px");
						bundle.putString("screenHeight", h + "px");
					}
					// Views from other publications are logged a second time under their own
					// tracking call.
					if (group == GlobalFavourite.DISPLAYGROUP.ACTIVE_OTHER_PUB) {
						StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
						ClientSettings.getStatsHandler()
								.trackOtherfavoritesViewProduct("view_products",
										"favourites", ";" + strProductId);
					}
					Intent intent;
					int orientation = view.getContext().getResources()
							.getConfiguration().orientation;
					// From the dashboard, the data version comes from the main catalogue record,
					// and stays 1 when no main catalogue id is set or the lookup throws; otherwise
					// the pager's current version is used.
					if (vafActivity.mParentView == RPCActionSettings.ActionGroup.DASHBOARD) {
						try {
							if (BaseApp.getDashboardActivity().mainCatalogueId != 0) {
								iDataVersion = DbUtil.getCatalogueObject(BaseApp.getDashboardActivity().mainCatalogueId).getInt(
										"dataversion");
							}
						} catch (JSONException e) {
							iDataVersion = 1;
						}
					} else {
						iDataVersion = FreeScrollView.pager.dataVersion;
					}

					String extension = (ViewManager.isRtl.booleanValue() ? "&is_rtl=true"
							: "")
							+ "&viewer=android&device="
							+ (SystemUtils.isTablet() ? "mobile" : "mobile")
							+ "&season=" + ClientSettings.appseason;
					// The URL is assembled as base path, product info service, product id, tab
					// extension, then language id, data version and the extension parameters.
					String url = ClientSettings.base_path
							+ "services/productlist/productinfo_c15/"
							+ strId
							+ "/" + ClientSettings.productTabExtension
							+ "&language_id="
							+ SettingsInitializer.currentLanguageID + "&dv="
							+ iDataVersion + extension;

					bundle.putString("url", url);
					// The group ordinal is sent as orderIndex, not the orderIndex field.
					bundle.putInt("orderIndex", group.ordinal());
					bundle.putString("productInfoId", strId);
					Logger.log("Favourite Activity : "
							+ strId);
					// The isProcessing check stops a second GlobalFavouriteView from starting
					// while one is opening, for example on a double tap; the processing indicator
					// is shown before the activity starts.
					if (!((BaseFragmentActivity) ViewAllFavouriteActivity.mContext)
							.isProcessing()) {
						((BaseFragmentActivity) ViewAllFavouriteActivity.mContext)
								.showProcessing();
						intent = new Intent(view.getContext(),
								GlobalFavouriteView.class);
						intent.putExtras(bundle);
						view.getContext().startActivity(intent);
					}
				} else {
					// Offline, only an OK dialog is shown; the cancel button is hidden after
					// show().
					final CustomDialog dialogue = new CustomDialog(ViewAllFavouriteActivity.mContext,
							Dictionary.getWord("TITLE_CATALOGUE"),
							Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"), false);
					dialogue.setOkButtonClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							dialogue.dismiss();
						}
					});
					dialogue.show();
					dialogue.setCancelButtonVisible(View.INVISIBLE);
					dialogue.setOkCaption(Dictionary
							.getWord("LABEL_DOWNLOAD_OK"));
				}

			}

		}

		@Override
		public void onFavClick(View view) {
		}

		@Override
		public void onDescClick(View v) {
			Logger.log("notes-clicked");

		}

		@Override
		public void onClick(View v) {

		}

		// The tag serves both as the favourite key and as the cached image file name. The data is
		// reloaded before the divider update so that visibility reflects the new count. The
		// dashboard is flagged so that its favourite container refreshes.
		@Override
		public void onDeleteClick(View view) {
			GlobalFavourite.deleteFavourite(view.getTag().toString());
			favData = gfController.getFavouritesData(vafActivity.mParentView,
					group);
			setDividerVisiblity(group, (favData.length() > 0) ? View.VISIBLE
					: View.GONE);
			FileManager.deleteFile(FileManager.favProductPath() + "/"
					+ view.getTag().toString() + ".jpg");
			notifyDataSetChanged();
			FavouriteProductFragment.checkNShowNoFavMessage();
			if (BaseApp.getDashboardActivity() != null) {
				BaseApp.getDashboardActivity().setRefreshFavContainer(true);
			}
		}

	};

	// Toggles the delete mode of the cells
	public View.OnLongClickListener thumbImgLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// Flips delete mode, then redraws every cell so each one gets the new state; returning
			// false reports the long click as not consumed.
			if (isDeleteNotVisible) {
				isDeleteNotVisible = false;
			} else {
				isDeleteNotVisible = true;

			}
			notifyDataSetChanged();
			return false;
		}

	};

	/**
	 * The context is cast to ViewAllFavouriteActivity, so any other context throws
	 * ClassCastException. Data is loaded before the header and divider update and the
	 * empty-message check, because both depend on it.
	 */
	public FavouriteProductAdapter(Context cntx, GlobalFavourite gfController,
			GlobalFavourite.DISPLAYGROUP group) {
		this.mContext = cntx;
		this.vafActivity = (ViewAllFavouriteActivity) mContext;
		this.gfController = gfController;
		this.group = group;

		favData = gfController.getFavouritesData(vafActivity.mParentView, group);
		setDividerVisiblity(group, (favData.length() > 0) ? View.VISIBLE
				: View.GONE);
		FavouriteProductFragment.checkNShowNoFavMessage();
		// calculateProductThumbImageSize returns width at index 0 and height at index 1.
		this.iWidth = ViewManager.calculateProductThumbImageSize(mContext,ClientSettings.isTreatAsSingle)[0];
		this.iHeight = ViewManager.calculateProductThumbImageSize(mContext,ClientSettings.isTreatAsSingle)[1];
	}

	/**
	 * For ACTIVE_PUB a visible state fills the publication header from the first record, which
	 * exists because callers pass VISIBLE only when favData is non-empty; GONE leaves the header
	 * untouched. The other two groups toggle their divider instead.
	 */
	public void setDividerVisiblity(GlobalFavourite.DISPLAYGROUP group, int visibility) {
		switch (group) {
		case ACTIVE_PUB:
			if (visibility == View.VISIBLE) {
				try {
					FavouriteProductFragment.publicationName
							.setText(JsonUtil
									.getAddonGalleryCatalogueName(favData
											.getJSONObject(0).getInt(
													"catalogue_id")));
					JSONObject cuurentData = new JSONObject(favData
							.getJSONObject(0).getString("data"));
					FavouriteProductFragment.publicationName
							.setText(cuurentData.getString("title"));
					FavouriteProductFragment.publicationName.setTypeface(null,
							Typeface.BOLD);

				} catch (JSONException e) {
				}
			}

			break;

		case ACTIVE_OTHER_PUB:
			FavouriteProductFragment.firstDivider.setVisibility(visibility);
			break;
		case DELETED_PUB:
			FavouriteProductFragment.secondDivider.setVisibility(visibility);
			break;
		default:
			break;
		}
	}

	public void enableEditMode() {
		isEditButtonEnabled = true;
		notifyDataSetChanged();
	}

	public void disableEditMode() {
		isEditButtonEnabled = false;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list.
		return favData == null ? 0 : favData.length();
	}

	@Override
	public Object getItem(int i) {

		return null;
	}

	@Override
	public long getItemId(int id) {
		// The row id is just the position.
		return id;
	}

	/**
	 * Builds a new cell on every call, fills it from the record at position, sizes it differently
	 * for tablets in landscape, and wires the comment field to save edits.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject cuurentData;

		thumbViewObj = (RPCThumbImageView) convertView;
		thumbViewObj = new RPCThumbImageView(mContext, ViewManager.isRtl);
		try {

			if (favData != null) {
				cuurentData = new JSONObject(favData.getJSONObject(position)
						.getString("data"));
				int catalogueId = favData.getJSONObject(position).getInt(
						"catalogue_id");
				String imgComment = cuurentData.getString("comments");

				String product_name = cuurentData.getString("name");
				String articlenumber = cuurentData.getString("art_no");
				String pubName = JsonUtil.getAddonGalleryCatalogueName(
						catalogueId);
				String strProductId = cuurentData.getString("product_id");
				// Stored in the shared field, so after the call it holds the last rendered
				// product's id.
				productInfoID = cuurentData.getString("product_info_id");

				Logger.log("Favourite :"
						+ productInfoID);

				// The thumbnail is looked up by product info id within its catalogue.
				Bitmap thumbImage = FileManager.getProductImages(productInfoID,
						mContext, catalogueId);

				thumbViewObj.setRTL(ViewManager.isRtl);
				thumbViewObj.setThumbImage(thumbImage);
				thumbViewObj.setDescription(imgComment);
				thumbViewObj.setThumbName(0,
						product_name);
				thumbViewObj.setThumbNo(0,
						articlenumber);
				thumbViewObj.setPublicatoinName(
						0, pubName, true);

				thumbViewObj.getPublicationName().setTypeface(null,
						Typeface.NORMAL);
				thumbViewObj.setThumbLayoutParams(iWidth, iHeight);

				// On a landscape tablet details are centred and the publication name gets twice
				// the thumbnail width; elsewhere both are left-aligned at one width.
				if (SystemUtils.isTablet()
						&& BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					thumbViewObj
							.setThumbDetailAlign(Gravity.CENTER_HORIZONTAL);
					thumbViewObj.getPublicationName().setLayoutParams(
							new RelativeLayout.LayoutParams(iWidth * 2,
									RelativeLayout.LayoutParams.WRAP_CONTENT));
				} else {
					thumbViewObj
							.setThumbDetailAlign(Gravity.LEFT);
					thumbViewObj.getPublicationName().setLayoutParams(
							new RelativeLayout.LayoutParams(iWidth,
									RelativeLayout.LayoutParams.WRAP_CONTENT));
				}

				thumbViewObj.getProductName().setTextColor(
						Color.parseColor("#222222"));
				thumbViewObj.getPublicationName().setTextColor(
						Color.parseColor("#222222"));
				thumbViewObj.getarticleNo().setTextColor(
						Color.parseColor("#222222"));

				((AutoResizeTextView) thumbViewObj.getPublicationName())
						.setSingleLine(true);
				((AutoResizeTextView) thumbViewObj.getPublicationName())
						.setEllipsize(TextUtils.TruncateAt.END);
				((AutoResizeTextView) thumbViewObj.getPublicationName())
						.setTextAuto(pubName);

				thumbViewObj.getProductName().setLayoutParams(
						new RelativeLayout.LayoutParams(iWidth,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
				((AutoResizeTextView) thumbViewObj.getProductName())
						.setSingleLine(true);
				((AutoResizeTextView) thumbViewObj.getProductName())
						.setEllipsize(TextUtils.TruncateAt.END);
				((AutoResizeTextView) thumbViewObj.getProductName())
						.setTextAuto(product_name);

				if (SystemUtils.isTablet()
						&& BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					thumbViewObj.setThumbContainerParam(false);
				} else {
					thumbViewObj.setThumbContainerParam(true);
				}

				// Landscape tablets widen the outer container by 135; for example iWidth 200 gives
				// 335.
				int iPadding = 0;
				if (BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
						&& SystemUtils.isTablet()) {
					iPadding = 135;
				}
				thumbViewObj.setThumbImageOuterContainerParam(iWidth + iPadding,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				thumbViewObj.getImageContainerLayout().setPadding(0,
						15, 0, 0);
				thumbViewObj.getImageDetailsLayout().setPadding(0, 15, 0,
						0);

				// Inside this branch the device is a tablet, so the height argument always
				// resolves to WRAP_CONTENT. In the else branch phones get 120 at density 3 or more
				// and 70 below it. The margin is then set by changing the existing layout params
				// in place.
				if (SystemUtils.isTablet()
						&& BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					thumbViewObj
							.setEditTextLayout(
									iWidth
											+ iPadding,
									!SystemUtils.isTablet() ? (SystemUtils
											.getDensity() >= 3.0f ? 110 : 60)
											: RelativeLayout.LayoutParams.WRAP_CONTENT);

					RelativeLayout.LayoutParams param = getLayoutParams(thumbViewObj
							.getEditTextLayout());
					param.setMargins(0, 15, 0, 0);
				} else {
					thumbViewObj.setEditTextLayout(
							iWidth,
							!SystemUtils.isTablet() ? (SystemUtils
									.getDensity() >= 3.0f ? 120 : 70)
									: RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				// Caps the comment at 50 characters.
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(50);
				thumbViewObj.getEditDescription().setFilters(filterArray);
				thumbViewObj.enableEditMode();
				thumbViewObj.getEditDescription().setTextColor(Color.GRAY);

				thumbViewObj.setOuterDeleteMode(isDeleteNotVisible);
				thumbViewObj.setOnLongClickListener(thumbImgLongClick);
				thumbViewObj.setOnClickListener(clickListener);

				// The click listener depends on these two values: the id indexes favData and the
				// tag supplies the product info id.
				thumbViewObj.setId(position);
				thumbViewObj.setTag(productInfoID);
				// Saves on both gaining and losing focus, since the flag is not checked.
				// Apostrophes and ampersands are removed, so "Tom's & co" becomes "Toms  co". put
				// changes cuurentData in place, and the save is keyed by the edit field's own tag.
				// favData is reloaded without notifying, so the list is not redrawn.
				thumbViewObj.getEditDescription().setOnFocusChangeListener(
						new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean b) {
								String desctext = ((EditText) v).getText()
										.toString().trim();

								desctext = desctext.replace("'", "");
								desctext = desctext.replace("&", "");
								try {

									JSONObject updatedData = cuurentData.put("comments",
											desctext);
									GlobalFavourite favCont = new GlobalFavourite(
											mContext, GlobalFavourite.PRODUCT);
									favCont.updateFavourite(v.getTag()
											.toString(), updatedData);
									favData = gfController
											.getFavouritesData(
													vafActivity.mParentView,
													group);

								} catch (JSONException e) {
								}
								Utils.hideKeypad((EditText) v, mContext);
							}

						});

				// Performs the same save on an editor action and returns true to consume it.
				thumbViewObj.getEditDescription().setOnEditorActionListener(
						new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								String desctext = ((EditText) v).getText()
										.toString().trim();

								desctext = desctext.replace("'", "");
								desctext = desctext.replace("&", "");
								try {

									JSONObject updatedData = cuurentData.put("comments",
											desctext);
									GlobalFavourite favCont = new GlobalFavourite(
											mContext, GlobalFavourite.PRODUCT);
									favCont.updateFavourite(v.getTag()
											.toString(), updatedData);
									favData = gfController
											.getFavouritesData(
													vafActivity.mParentView,
													group);

								} catch (JSONException e) {
								}
								Utils.hideKeypad((EditText) v, mContext);
								return true;
							}

						});

			}
		} catch (JSONException e) {
			// Any missing key stops the setup there, and the partly filled cell is still returned.
			Logger.error("Error while parsing the Page Bookmark data's");
		}
		Logger.log("Product Adapter Success");
		Logger.log("product id" + productInfoID + "-" + position);
		return thumbViewObj;
	}

	/**
	 * Acts only on the last cell built; the keypad is hidden before the field is focused and
	 * enabled.
	 */
	public void showVisibiltyStatus() {
		Utils.hideKeypad(thumbViewObj.getEditDescription(), mContext);
		thumbViewObj.getEditDescription().requestFocus();
		thumbViewObj.getEditDescription().setEnabled(true);
		thumbViewObj.getEditDescription().setBackgroundResource(
				R.drawable.edittext_with_bg);
	}

	/**
	 * The other-publication array is the cross-market one only when FreeScrollView has a context
	 * and the current catalogue's market code differs from the configured market's code; otherwise
	 * it is the same-market array. The empty state is shown only when the active, other and
	 * deleted arrays are all empty.
	 */
	protected void noFavAvailable(GlobalFavourite gf) {
		JSONArray marketArray = gf.activePublicationFavourites();
		JSONArray pubArray;
		if (FreeScrollView.mContext != null) {
			if (!ViewManager.getCurrentCatalogueMarketCode().equalsIgnoreCase(
					JsonUtil
							.getMarketCode(SettingsInitializer.getMarketId()))) {
				pubArray = gf.crossMarketPublicationFavourites();
			} else {
				pubArray = gf.activeMarketOtherpublicationFavourites();
			}
		} else {
			pubArray = gf.activeMarketOtherpublicationFavourites();
		}

		JSONArray deletedArray = gf.deletetedCatalogueFavourites();

		if (marketArray.length() == 0 && pubArray.length() == 0
				&& deletedArray.length() == 0) {
			FavouriteProductFragment.noBookmarksText.setVisibility(View.VISIBLE);
			FavouriteProductFragment.noBookmarksLayout
					.setVisibility(View.VISIBLE);

			FavouriteProductFragment.showAllCheck.setVisibility(View.GONE);
		}
	}

	/**
	 * Casts the existing params, so the layout must already carry RelativeLayout.LayoutParams.
	 */
	public RelativeLayout.LayoutParams getLayoutParams(RelativeLayout rl) {
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rl
				.getLayoutParams();
		return rlParams;
	}

	/**
	 * Reads "<hotspot dir><id>.js", for example id 42 gives "42.js", and joins its lines without
	 * separators. A missing file or any read error yields an empty string.
	 */
	public String readHotspotJsonByCellId(int hotspotId) {
		StringBuilder text = new StringBuilder("");
		try {
			File sourceFile = new File(String.format("%s%d.js",
					FileManager.getHotspotDirPath(FreeScrollView.id), hotspotId));
			if (sourceFile.exists()) {
				BufferedReader br = new BufferedReader(
						new FileReader(sourceFile));
				String line;

				while ((line = br.readLine()) != null) {

					text.append(line);
				}
				br.close();
			}
		} catch (Exception e) {
			Logger.error("Error while reading hotspot json", e);

		}
		return text.toString();
	}

	/**
	 * Reloads favData before the base notify, so getCount and getView see fresh data. The divider
	 * or header is updated afterwards from the new count.
	 */
	@Override
	public void notifyDataSetChanged() {
		favData = gfController.getFavouritesData(vafActivity.mParentView, group);
		super.notifyDataSetChanged();
		setDividerVisiblity(group, (favData.length() > 0) ? View.VISIBLE
				: View.GONE);
	}

}
