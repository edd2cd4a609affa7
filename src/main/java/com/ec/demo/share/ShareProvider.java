/*
 * Shares a URL to one external app, chosen by the provider name in the request data. share copies
 * the request fields into instance fields. It then checks that the target app is installed and
 * enabled, and routes to a Facebook like event, a WeChat event, an image share or a text share.
 * When the app is missing it reports an error instead, after opening the store page on builds
 * other than China store builds. Fields stay on the instance between calls, so a key missing from
 * a later request keeps the earlier value; the direct intent paths end with setData(true, null).
 */
package com.ec.demo.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.ec.demo.share.events.FacebookLikeEvent;
import com.ec.demo.share.events.PinterestShareEvent;
import com.ec.demo.share.events.WeChatShareEvent;
import com.ec.rpc.ResourceLoader;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.PackageName;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Locale;
import com.ec.rpc.download.ResourceFactory;
import com.ec.rpc.event.ShowDialogEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.share.BaseShareProvider;
import com.ec.rpc.support.PackageHelper;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareProvider extends BaseShareProvider {

    /**
     * Default share type. It is also the module name that shareOnEmail appends to module and reads
     * back from the loaded locale JSON.
     */
    public static String SHARE = "share";
    /**
     * Reset on every share call, so a "like" from an earlier request does not carry over.
     */
    String shareType = "share";
    String URL;
    String shareTitle, contentType, imageUrl, displayThumbURL, shareLink, pkgName;
    String EMAIL = "email", FACEBOOK = "facebook", PINTEREST = "pinterest", WECHAT = "wechat";
    String TWITTER = "twitter", SINAWEIBO = "sinaweibo", LIKE = "like";
    String KEY_SHARE_TYPE = "shareType", KEY_PROVIDER = "provider", KEY_COMPONENT_TYPE = "contentType";
    String KEY_IMAGE = "displayThumbURL", KEY_TITLE = "shareTitle", KEY_SHARE_LINK = "shareURL";

    String LABEL_EMAIL_INFO = "LABEL_EMAIL_INFO", email_shareLink;
    String default_mail_Text;
    /**
     * Static and shared by all instances. Each email share appends another "share" entry, and the
     * whole array is passed to Locale.load.
     */
    public static JSONArray module = new JSONArray();

    private String provider;
    /**
     * Entries are upper case because share upper-cases the provider name before the lookup.
     */
    private static final Set<String> SHARE_IMAGE_PROVIDER;

    static {
        Set<String> set = new HashSet<>();
        set.add("INSTAGRAM");
        set.add("PINTEREST");
        set.add("SINAWEIBO");
        set.add("EMAIL");
        set.add("WECHAT");
        SHARE_IMAGE_PROVIDER = Collections.unmodifiableSet(set);
    }

    public static IWXAPI api;

    public ShareProvider(JSONObject providerConfig) {
        super(providerConfig);
   }

    @Override
    public void share(final String url, JSONObject data, final ProviderCallBack providerCallBack) {
        // Kept in a field, because the helper methods read URL instead of taking it as a
        // parameter.
        URL = url;

        Logger.log("shareContentOnMedia : " + URL);

        try {
            // Upper-cased so it matches FACEBOOK.toUpperCase() and the other constants, e.g.
            // "wechat" becomes "WECHAT".
            if (data.has(KEY_PROVIDER))
                provider = data.getString(KEY_PROVIDER).toUpperCase();

            if (data.has(KEY_SHARE_TYPE))
                shareType = data.getString(KEY_SHARE_TYPE);
            else
                shareType = SHARE;

            if (data.has(KEY_COMPONENT_TYPE))
                contentType = data.getString(KEY_COMPONENT_TYPE);

            if (data.has(KEY_IMAGE)) {
                displayThumbURL = data.getString(KEY_IMAGE);
                // share does not wait for this callback. imageUrl holds whatever value it has when
                // the intents below are built.
                ResourceFactory.getResource(displayThumbURL).get(new ProviderCallBack() {
                    @Override
                    public void setData(Object result, String responseJsonString) {
                        imageUrl = result.toString();
                        imageUrl = imageUrl.replace("\"", "");
                        Logger.log("shareContentOnMedia imageUrl 123: file://" +imageUrl);
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }

            if (data.has(KEY_TITLE))
                shareTitle = data.getString(KEY_TITLE);

            if (data.has(KEY_SHARE_LINK))
                shareLink = data.getString(KEY_SHARE_LINK);
        } catch (JSONException e) {
            // A malformed field or null data reports DEFAULT_ERROR and returns before any package
            // lookup.
            e.printStackTrace();
            providerCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to share");
            return;
        }catch (NullPointerException e) {
            e.printStackTrace();
            providerCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to share");
            return;
        }

        // Resolved from the upper-cased provider. A null id means no package is known, so the
        // install check below fails.
        pkgName = PackageHelper.getPackageInfo(provider).getApplicationId();
        Logger.log("shareContentOnMedia : " + provider);
        // All three checks must pass before anything is shared.
        if (pkgName != null && PackageHelper.isInstalled(provider) && PackageHelper.isAppEnabled(pkgName)) {
            // Facebook goes to the like event only for shareType "like". Otherwise it is not in
            // SHARE_IMAGE_PROVIDER, so it falls through to a text share.
            if (provider.equals(FACEBOOK.toUpperCase()) && shareType.equals(LIKE)) {
                Logger.log("shareContentOnMedia : " + LIKE);
                AppEventDispatcher.notify(new FacebookLikeEvent(URL, contentType, providerCallBack));
                shareType = SHARE;
            } else if (provider.equals(WECHAT.toUpperCase())){
                Logger.log("shareContentOnMedia imageUrl: " + "file://" + imageUrl);
                AppEventDispatcher.notify(new WeChatShareEvent(imageUrl, URL, shareTitle, providerCallBack));
            } else {
                // For example, PINTEREST with "like" takes the text path, while PINTEREST with
                // "share" takes the image path.
                if (canShareImage(provider) && !shareType.equals(LIKE)) {
                    shareImageToMedia(providerCallBack);
                } else {
                    shareToMedia(providerCallBack);
                }
            }
        } else {
            // China store builds only report the missing app with its localized title. Other
            // builds open its store page when the package is known, and still report an error,
            // because nothing was shared.
            if (Settings.isChinaStoreBuild) {
                // Builds the title key from the provider, e.g. "share.TITLE_TWITTER".
                providerCallBack.onError(ERRORCODE.NO_RESPONSE.getCode(),
                        ResourceLoader.getString("share.TITLE_".concat(provider.toUpperCase())) + " "
                                + ResourceLoader.getString("app.NOT_INSTALLED"));
            } else {
                if (pkgName != null) {
                try {
                    // Tries the market: scheme first. If no activity handles it, the web store
                    // page is opened instead.
                    openShareIntent(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + PackageHelper.getPackageInfo(provider)
                                    .getApplicationId())));
                } catch (ActivityNotFoundException anfe) {
                    openShareIntent(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + PackageHelper.getPackageInfo(provider)
                                    .getApplicationId())));
                }
                }
                providerCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to share");
            }
        }
    }

    /**
     * Sends plain text to the resolved package. shareTitle goes in as the subject.
     */
    private void shareToMedia(ProviderCallBack providerCallBack) {
        Logger.log("shareContentOnMedia : " + pkgName);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setPackage(pkgName);
        shareIntent.setType("text/plain");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);

        if (provider.equals(TWITTER.toUpperCase())) {
            // Whether the Twitter text is added depends on what openAppDefault returns. When it
            // returns false, the intent is still started, but with no EXTRA_TEXT.
            boolean isInstalled = PackageHelper.openAppDefault(shareIntent, PackageName.TWITTER);

            if (isInstalled) {
                // For example, the title "Spring Sale" gives "#SpringSale " followed by URL. A
                // null title leaves only URL.
                String textTitle = shareTitle != null ? "#" + shareTitle.replace(" ", "") + " " : "";
                shareIntent.putExtra(Intent.EXTRA_TEXT, textTitle + URL);
            } else {
                Logger.log("Twitter app isn't found");
            }
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, URL);
        }
        openShareIntent(shareIntent);
        // Success is reported as soon as the activity is started, not when the user completes the
        // share.
        providerCallBack.setData(true, null);
    }

    /**
     * The intent built here is used only in the last branch. Pinterest gets the remote
     * displayThumbURL through an event, and email builds its own intent in sendEmail.
     */
    private void shareImageToMedia(ProviderCallBack providerCallBack) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.setPackage(pkgName);
        Uri screenShotUri = Uri.parse("file://" +imageUrl);

        Logger.log("inside image to media >>"+pkgName+", "+imageUrl+", "+shareTitle+", "+screenShotUri);


        if (provider.equals(PINTEREST.toUpperCase())) {
            AppEventDispatcher.notify(new PinterestShareEvent(displayThumbURL, shareLink, shareTitle, providerCallBack));
        } else if (provider.equals(EMAIL.toUpperCase())) {
             shareOnEmail(providerCallBack);
        } else {
            if (provider.equals(SINAWEIBO.toUpperCase())) {
                // Sina Weibo gets the title plus the link. The other image providers get the title
                // only.
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + shareLink);
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
            }
            shareIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shareLink);
            shareIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
            openShareIntent(shareIntent);
            providerCallBack.setData(true, null);
        }
    }

    /**
     * Fetches a localised email body from the "share" module and fills in shareLink. Both failure
     * paths fall back to default_mail_Text.
     */
    private void shareOnEmail(final ProviderCallBack providerCallBack) {
        Logger.log("Email sending : = " + UserPreferences.getLocaleCode(false) + "URL =" + shareLink);
        module.put(SHARE);
        // Built before the load, so the parse-error path and the onError path can both use it.
        default_mail_Text = ResourceLoader.getString(LABEL_EMAIL_INFO)+" <a href='"+shareLink+"'>"+shareLink+"</a>";
        Locale locale = new Locale(UserPreferences.getLocaleCode(true));
        locale.load(module, new ProviderCallBack() {
            @Override
            public void setData(Object result, String responseJsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    email_shareLink = jsonObject.getJSONObject(SHARE).getString(LABEL_EMAIL_INFO);
                    // Both placeholders become shareLink. For example, with link L, "See
                    // %urlname%" becomes "See L".
                    email_shareLink = email_shareLink.replace("%url%", shareLink);
                    email_shareLink = email_shareLink.replace("%urlname%",shareLink);

                } catch (JSONException e) {
                    email_shareLink = default_mail_Text;
                    Logger.log("Email sending default text=>"+email_shareLink);
                    e.printStackTrace();
                }
                sendEmail(email_shareLink, providerCallBack);
            }
            @Override
            public void onError(int code, String message) {
                Logger.error("Failed to Get translation Text " + code + " , " + message);
                sendEmail(default_mail_Text, providerCallBack);
            }
        });
    }

    /**
     * The url parameter is the whole email body, not a link. It is wrapped in a span and passed
     * through Html.fromHtml so the anchor stays clickable.
     */
    private void sendEmail(String url, ProviderCallBack providerCallBack){
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri screenShotUri = Uri.parse("file://" +imageUrl);
        shareIntent.setType("image/*");
        shareIntent.setPackage(pkgName);

        shareIntent.putExtra(Intent.EXTRA_TEXT, Html
                .fromHtml("<span>" + url + "</span>"));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        shareIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);

        // The chooser is built from the email apps only. A null result means none was available.
        final Intent openChooser = PackageHelper.customEmailIntentChooser(shareIntent, PackageHelper.getEmailIntents());

        if (openChooser != null) {
            openShareIntent(openChooser);
        } else {
            if (Settings.isChinaStoreBuild) {
                AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.APP_INFO,
                        ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"),
                        ResourceLoader.getString("share.TITLE_EMAIL") + " "
                                + ResourceLoader.getString("app.NOT_INSTALLED")));
            } else {
                openShareIntent(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                        + PackageHelper.getPackageInfo(PackageName.EMAIL.getDefaultPackageName()).getApplicationId())));
            }
        }
        // Reached on every path of this method, including when only a dialog or a store page was
        // shown.
        providerCallBack.setData(true, null);
    }

    private void openShareIntent(Intent shareIntent) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity. setFlags replaces any flags the intent already had.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getContext().startActivity(shareIntent);
    }

    /**
     * The match is case-sensitive: "PINTEREST" is true, but "pinterest" is false.
     */
    public static boolean canShareImage(String key) {
        return SHARE_IMAGE_PROVIDER.contains(key);
    }

}
