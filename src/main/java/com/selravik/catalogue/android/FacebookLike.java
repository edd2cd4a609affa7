/*
 * Turns the result of a Facebook like request into app state. FBGraphUtils reports back through
 * fbutilsCallback. A success, or an error saying the like already exists, is recorded by
 * doPageLiked or doProductLiked (stats, DB row and a short toast), and then disableFacebookLike is
 * invoked through a CallbackProxy. Every other error invokes enableFacebookLike instead. The
 * helper that runs is chosen by the static FreeScrollView.isPageLike and isProductLike flags, so
 * those must be set before the request completes; alertToUpdateFacebook is a separate static
 * helper showing a one-button dialog.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.facebook.FacebookRequestError;
import com.zenlero.fbgraphutils.FBGraphUtils;

public class FacebookLike {
    FBGraphUtils fbGraphUtils;

    public FacebookLike(Context mContext) {
        context = mContext;
    }

    /**
     * Context handed to each CallbackProxy; the toasts here use the static FreeScrollView.mContext
     * instead, so both must be valid when a callback arrives.
     */
    Context context;
    /*
     * Callback reporting the result and progress of a Facebook like request.
     */
    public FBGraphUtils.FBGraphUtilsCallback fbutilsCallback = new FBGraphUtils.FBGraphUtilsCallback() {

        // The progress hooks only log; nothing is shown on screen.
        @Override
        public void showProgress() {
            Logger.log("Facebook: Show progress from user now");

        }

        @Override
        public void hideProgress() {
            Logger.log("Facebook: Hide progress to user now");

        }

        @Override
        public void onCompleted(FacebookRequestError error, int pagerId,
                String productID) {
            if (error != null) {
                // The message is lowercased once and kept in the shared static
                // FreeScrollView.facebookLikeErr, so the substring tests below ignore case, e.g.
                // "Already Associated To The Object" still matches.
                FreeScrollView.facebookLikeErr = error
                        .getErrorMessage()
                        .toString()
                        .toLowerCase();
                Logger.error("Facebook Error: "
                        + FreeScrollView.facebookLikeErr);
                // The like already exists: record it and hide the like button.
                if (FreeScrollView.facebookLikeErr
                        .contains(
                                "already associated to the object")) {

                    // isPageLike is tested first, so if both flags are set only the page like is
                    // recorded; if neither is set nothing is recorded, yet the button is still
                    // disabled below.
                    if (FreeScrollView.isPageLike) {
                        doPageLiked(pagerId, productID);

                    }
                    else if (FreeScrollView.isProductLike) {
                        doProductLiked(pagerId, productID);
                    }

                    // Invokes the disableFacebookLike action with an empty argument, the same call
                    // the success path makes.
                    CallbackProxy proxy = new CallbackProxy(
                            context,
                            "disableFacebookLike");
                    proxy.call("");


                }
                /*
                 * Password change or retryable error: show the error and
                 * keep the like button enabled.
                 */
                else if (FreeScrollView.facebookLikeErr
                        .contains("changed the password")
                        || FreeScrollView.facebookLikeErr
                        .contains("retry your request")) {
                    Toast.makeText(FreeScrollView.mContext,
                            "Facebook Error: " +
                                    FreeScrollView.facebookLikeErr,
                            Toast.LENGTH_LONG)
                            .show();

                    // This branch and the two after it all end by invoking enableFacebookLike, so
                    // every error other than an existing like leaves the button usable.
                    CallbackProxy proxy = new CallbackProxy(
                            context,
                            "enableFacebookLike");
                    proxy.call("");

                }
                /*
                 * Other errors are shown to the user only when Facebook asks
                 * for it, otherwise they are logged.
                 */
                else if (error.shouldNotifyUser()) {
                    Toast.makeText(FreeScrollView.mContext,
                            "Facebook Error: " + FreeScrollView.facebookLikeErr,
                            Toast.LENGTH_LONG).show();

                    CallbackProxy proxy = new CallbackProxy(
                            context,
                            "enableFacebookLike");
                    proxy.call("");

                } else {
                    // Reached when the error text matches none of the phrases and Facebook does
                    // not ask to notify the user; the error is only logged.
                    Logger.error("Facebook Error unexpected" + error.getErrorMessage());

                    CallbackProxy proxy = new CallbackProxy(
                            context,
                            "enableFacebookLike");
                    proxy.call("");

                }

            }
			/*
			 * Facebook Like is successful: track it and store it in the DB.
			 */
            else {

                // Same flag precedence as in the error branch: page like first, then product like.
                if (FreeScrollView.isPageLike) {
                    doPageLiked(pagerId, productID);

                }
                else if (FreeScrollView.isProductLike) {
                    doProductLiked(pagerId, productID);
                }

                Logger.log("Facebook: Facebook Like Sucess");


				/*
				 * After posting the like, do not show the like button again.
				 */
                CallbackProxy proxy = new CallbackProxy(
                        context,
                        "disableFacebookLike");
                proxy.call("");
            }

        }
    };

    /**
     * Static so it can be shown without a FacebookLike instance; the dialog is left with a single
     * OK button that only dismisses it, since the cancel button is made invisible and the title
     * hidden.
     */
    public static void alertToUpdateFacebook(Context mContext) {
        final CustomDialog dialogue = new CustomDialog(
                mContext,
                Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"),
                Dictionary.getWord("FACEBOOK_UPDATE_MSG"), false);
        dialogue.setOkButtonClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialogue.dismiss();
            }
        });
        dialogue.show();
        dialogue.setDialogueTitleVisible(View.GONE);
        dialogue.setCancelButtonVisible(View.INVISIBLE);
        dialogue.setOkCaption(Dictionary
                .getWord("LABEL_DOWNLOAD_OK"));
    }

    /**
     * Records a page like: it is tracked with an empty product value and saved under
     * FreeScrollView.id and pagerId with product id "0", then a localized feedback toast is shown.
     */
    private void doPageLiked(int pagerId, String productId) {
		/*
		 * Tracking of Facebook Like
		 */
        StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);

        ClientSettings.getStatsHandler()
              .trackLink("like", "page","");
		/*
		 * Update the DB with the like Sataus
		 */

        DbUtil.saveFacebookLike(
                FreeScrollView.id, pagerId, "0", "completed");
        Toast.makeText(
                FreeScrollView.mContext, Dictionary
                        .getWord("FACEBOOK_LIKE_FEEDBACK_PAGE_LIKED"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as doPageLiked but for a product: productID goes to both the tracker and the DB
     * row in place of "" and "0".
     */
    private void doProductLiked(int pagerId, String productID) {
		/*
		 * Tracking of Facebook Like
		 */
        StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
        ClientSettings.getStatsHandler().trackLink("like", "product", productID);
		/*
         * Update the DB with the like Status
		 */

        DbUtil.saveFacebookLike(
                FreeScrollView.id, pagerId, productID, "completed");
        Toast.makeText(FreeScrollView.mContext, Dictionary
                        .getWord("FACEBOOK_LIKE_FEEDBACK_PRODUCT_LIKED"),
                Toast.LENGTH_SHORT).show();
    }
}
