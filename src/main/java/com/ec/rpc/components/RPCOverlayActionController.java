/*
 * Ties the Facebook like button in an overlay action bar to a like of the current product. Each
 * constructor calls init, which finds the button's views, labels them, and picks a state from
 * static state in SetterGetter and FreeScrollView plus a DbUtil lookup. If the product is already
 * liked, or a like is pending, the button is disabled; otherwise a click listener is attached. A
 * click runs facebookLike, which builds a share URL from the product's hotspot and hands it to
 * likeUrl to make the FBGraphUtils request. disableFacebookLike and enableFacebookLike switch the
 * button's look and clickability.
 */
package com.ec.rpc.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.OverlayActionBar;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.addons.ActionOverlayController;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FacebookLike;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.zenlero.fbgraphutils.FBGraphUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class RPCOverlayActionController {

	Context mContext;
	FBGraphUtils fbGraphUtils;
	OverlayActionBar overlayMenu;

	ImageView facebookIcon;
	RelativeLayout facebookLayout;
	TextView facebookText;
	ProgressBar facebookProgress;

	public RPCOverlayActionController(Context cntx, RPCOverlayActionBar overlayActionBar) {
		this.mContext = cntx;
		this.overlayMenu = overlayActionBar.getActionBar();
		this.init();
	}
	public RPCOverlayActionController(Context cntx, RPCOverlayActionBar overlayActionBar,
			FBGraphUtils fbGrapUtils) {
		this.mContext = cntx;
		this.overlayMenu = overlayActionBar.getActionBar();
		// Only this constructor sets fbGraphUtils. If it is missing, likeUrl's failure is caught,
		// logged, and the button is enabled again.
		this.fbGraphUtils = fbGrapUtils;
		this.init();
	}
	/**
	 * Only facebookText is null-checked. The listener is attached only when a product id is set
	 * and the pager has a current cell; otherwise no listener is attached here.
	 */
	private void init() {
		facebookLayout = (RelativeLayout) overlayMenu.findViewById(R.id.facebook_btn_layout);
		facebookIcon = (ImageView) overlayMenu.findViewById(R.id.facebook_like_icon);
		facebookText = (TextView) overlayMenu.findViewById(R.id.facebook_like_txt);
		facebookProgress = (ProgressBar) overlayMenu.findViewById(R.id.facebook_progress);

		if (facebookText != null) {
			facebookText.setText(Dictionary.getWord("FACEBOOK_LIKE_C14"));
			facebookText.setTextColor(mContext.getResources().getColor(R.color.facebook_enabled));
			if (SetterGetter.getProductId() != null && SetterGetter.getProductId().length() != 0) {
				if (FreeScrollView.pager != null && FreeScrollView.pager.currentCell != null) {
					Logger.log("product id" +SetterGetter.getProductId()); 
					if(FreeScrollView.pager != null && FreeScrollView.pager.currentCell != null && DbUtil.isLiked(FreeScrollView.pager.currentCell.id, SetterGetter.getProductId()) ){
						disableFacebookLike();
					}else if(FreeScrollView.isProductLike){
						facebookLayout.setClickable(false);
						disableFacebookLike();
					}else{

						facebookLayout.setClickable(true);
						facebookLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Logger.log("Facebook Like Clicked");
								if(SystemUtils.isNetworkConected()){
									if(!FeedBack.isSurveyAlertOpen) {
										// Clicks are blocked before the request so repeated taps
										// cannot start a second like. The no-hotspot path and a
										// failure in likeUrl re-enable them. A JSONException
										// leaves the button unclickable.
										facebookLayout.setClickable(false);
										facebookLike();
									}
								}else{
									ViewManager.alertNoNetwork(mContext);
								}
							}
						});
					}
				}
			}
		}

	}

	public void disableFacebookLike(){
		// ImageView.setAlpha(int) takes 0 to 255, so 70 dims the icon to about 27% opacity.
		facebookIcon.setAlpha(70);
		facebookText.setTextColor(mContext.getResources().getColor(R.color.facebook_disabled));
		facebookLayout.setClickable(false);
		facebookProgress.setVisibility(View.GONE);

	}

	public void facebookLike(){
		try{
			// With no hotspot for the product at the "large" size, no product URL can be built, so
			// the else branch makes the button usable again.
			JSONArray productHotspotInfo = FreeScrollView.hotspots.getProductHotspotObject(SetterGetter.getProductId(),"large");
			String productId = SetterGetter.getProductId();
			Logger.log("Facebook productInfo: "+productHotspotInfo+" productId: "+SetterGetter.getProductId());
			if(productHotspotInfo !=null && productHotspotInfo.length() !=0){
				String sharePageUrl = new ActionOverlayController().getSharePageUrl(FreeScrollView.id);
				// Only the first hotspot's id is used. For example, an id of 42 appends
				// "&rpid=42&ref=facebook" to the share page URL.
				String productUrlId = productHotspotInfo.optJSONObject(0).getString("id");
				String productId1 = "&rpid="+productUrlId;
				String productUrl = sharePageUrl+productId1+"&ref="+"facebook";
				likeUrl(productUrl, productId);
			}else{
				enableFacebookLike();
			}

		}catch(JSONException e){
			Logger.error("Error ", e);
		}
	}
	public void likeUrl(String url,String prodId) {
		try {
			Logger.log("Facebook  productId: "+prodId);
			// A null prodId throws here and is caught below, which re-enables the button. An
			// already-liked product is only disabled and sends no request.
			if(prodId.length() !=0 && !( DbUtil.isLiked(FreeScrollView.pager.currentCell.id, prodId))){
			// These static flags are set before likeForUrl, so init, run later while the request
			// is pending, sees a product like in progress.
			fbGraphUtils.shareOnWall = true;
			FreeScrollView.isProductLike = true;		    
			FreeScrollView.isPageLike = false;

			disableFacebookLike();

			facebookProgress.setVisibility(View.VISIBLE);
			fbGraphUtils.likeForUrl(url, new FacebookLike(mContext).fbutilsCallback,FreeScrollView.pager.currentCell.id,prodId);
			}else{
				disableFacebookLike();
			}
		}catch(Exception e) {
			Logger.error( "Error while facebook product like ", e);
			enableFacebookLike();
		}
	}
	public void enableFacebookLike(){
		facebookIcon.setAlpha(255);
		facebookText.setTextColor(mContext.getResources().getColor(R.color.facebook_enabled));
		facebookLayout.setClickable(true);
		// Clearing isProductLike lets a later init attach the click listener again.
		FreeScrollView.isProductLike = false;
		facebookProgress.setVisibility(View.GONE);
	}

}
