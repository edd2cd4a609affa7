/*
 * Reads the component extras of a received broadcast, turns the package name into a short platform
 * label, and sends a share analytics event. The event is built from the static JSON object
 * IKEAShareProvider.jsShareObject, which this receiver only reads. The "from_page" value is split
 * into site and publication levels, and the "context" value picks the extra fields to add. The
 * whole flow sits in one try block, so any failure is logged and no event is sent.
 */
package com.selravik.catalogue.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ec.zizera.ZizeraServices;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONObject;

public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bun = intent.getExtras();
        JSONObject analyTicsUDO = IKEAShareProvider.jsShareObject;
        try{
            String packageName = "";
            // Each extra is cast to ComponentName, and packageName is overwritten on every pass,
            // so with several extras only the last key's package is kept.
            for (String key : bun.keySet()) {

                Logger.log("Selected Package" + key + " : " +  ((ComponentName) bun.get(key)).getPackageName());
                packageName = ((ComponentName) bun.get(key)).getPackageName();

                // Matching uses contains, so any package holding the text matches, and the first
                // branch that matches wins. For example, a package containing
                // "com.twitter.android" becomes "twitter". A package that matches no branch keeps
                // its full name as the platform value.
                if(packageName.contains("com.google.android.gm")){
                    packageName = "email";
                }else if(packageName.contains("com.facebook.katana")){
                    packageName = "facebook";
                }else if(packageName.contains("com.twitter.android")){
                    packageName = "twitter";
                }else if(packageName.contains("com.google.android.apps")){
                    packageName = "googleplus";
                }else if(packageName.contains("com.pinterest")){
                    packageName = "pinterest";
                }else if(packageName.contains("com.instagram.android")){
                    packageName = "instagram";
                }else if(packageName.contains("com.tencent.mm")){
                    packageName = "wechat";
                }else if(packageName.contains("com.sina.weibo")){
                    packageName = "sinaweibo";
                }else if(packageName.contains("ru.ok.android")){
                    packageName = "odnoklassniki";
                }else if(packageName.contains("com.vkontakte.android")){
                    packageName = "vkontakte";
                }else if(packageName.contains("kaixin")){
                    packageName = "kaixin";
                }
            }

            // Nothing is tracked unless the share object has a "context" key.
            if(analyTicsUDO.has("context")) {


                String pageName = analyTicsUDO.getString("from_page");
                // For example, "a>b>c>d>e" gives site_level_1 "a", publication_name "b",
                // publication_chapter "c", publication_page "d" and publication_page_level "e".
                // With fewer than five parts, the indexing below throws and the catch logs it.
                String[] publication = pageName.split(">");
                // share
                JSONObject customParams = new JSONObject();
                customParams.put("content_event", "share");
                customParams.put("content_event_platform", packageName);
                customParams.put("shared_content_url", analyTicsUDO.getString("displayThumbURL"));
                customParams.put("navigation_event", "tap");
                customParams.put("pagination_type", analyTicsUDO.getString("pagination_type"));

                customParams.put("page_name", pageName);
                // The previous page name is given the same value as the current page name.
                customParams.put("previous_page_name", pageName);
                customParams.put("site_level_1", publication[0]);

                customParams.put("publication_name", publication[1]);
                customParams.put("publication_chapter", publication[2]);
                customParams.put("publication_page", publication[3]);
                customParams.put("publication_page_level", publication[4]);

                // The context is compared without regard to case. Gallery and video both send
                // gallery_ids and differ only in extended_content_type. Any other context adds no
                // extra fields.
                if (analyTicsUDO.getString("context").equalsIgnoreCase("product")) {
                    customParams.put("product_ids", analyTicsUDO.getString("product_ids"));
                } else if (analyTicsUDO.getString("context").equalsIgnoreCase("gallery")) {
                    customParams.put("extended_content_type", "image_gallery");
                    customParams.put("extended_content_name", analyTicsUDO.getString("gallery_ids"));
                } else if (analyTicsUDO.getString("context").equalsIgnoreCase("video")) {
                    customParams.put("extended_content_type", "video");
                    customParams.put("extended_content_name", analyTicsUDO.getString("gallery_ids"));
                }


                ZizeraServices.getAnalyticsService().trackEvent("link",
                        pageName, "", customParams);

            }
        }catch (Exception e){
            // A missing extras bundle, a failed cast, a missing JSON key or a short page path all
            // end here. Each is only logged, so the receiver does not throw.
            Logger.log("Error while share tracking : " + e.getMessage());
        }
    }
}
