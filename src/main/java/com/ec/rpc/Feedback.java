/*
 * Shows a feedback dialog when a tracked hit count reaches configured thresholds. The constructor
 * reads a JSON array of rules from a cached config file, or downloads it when no usable cache
 * exists, and init stores each entry as a FeedBackData keyed by its id. Once rules are loaded the
 * listener is registered. Each FeedbackResponseEvent from HitsCounter is then checked against the
 * app_rating rule and may dispatch a FeedbackDialogEvent.
 */
package com.ec.rpc;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.event.FeedbackDialogEvent;
import com.ec.rpc.event.FeedbackResponseEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback provider. Provides the feed back status of the app
 * based on given conditions.
 *
 */
public class Feedback {

    /**
     * Feedback listener instance. which is used to listen to track
     */
    BackgroundEventListener<FeedbackResponseEvent> feedbackListener = new BackgroundEventListener<FeedbackResponseEvent>(FeedbackResponseEvent.class) {
        // Acts only on the APP_RATING counter, and only while the shared disable flag in
        // HitsCounter is false.
        @Override
        public void process(final FeedbackResponseEvent event) {
            Logger.log("Feer:dback Listen:" + event.getId());
            String id = event.getId();
            if (id.equals(HitsCounter.TYPE.APP_RATING.toString())) {
                String appOpenTrackID = event.getId();
                boolean bFeedbackDisabled = HitsCounter.getStatus(appOpenTrackID);
                if(!bFeedbackDisabled) {
                    FeedBackData feedBackData = feedbackTrackStatus.get("app_rating");
                    // The rule is looked up under the fixed key app_rating; a missing rule, or one
                    // built from null JSON, shows nothing.
                    if (feedBackData != null && feedBackData.getSource() != null) {
                        int notificationFrom = feedBackData.getNotificationFrom();
                        // From notificationFrom onward the count is tested against the multiples
                        // rule; below it, or when notificationFrom is 0 or less, the frequency
                        // list decides. Example: from 5, multiples 3 and frequency [2, 4] show the
                        // dialog at counts 2, 4, 6, 9, 12 and so on, while count 5 gives 5 % 3 = 2
                        // and is skipped.
                        if (notificationFrom > 0 && HitsCounter.getCount(appOpenTrackID) >= notificationFrom) {
                            int notificationInMultiples = feedBackData.getNotificationInMultiples();
                            if (notificationInMultiples > 0) {
                                int value = HitsCounter.getCount(appOpenTrackID) % notificationInMultiples;
                                if (value == 0) {
                                    AppEventDispatcher.notify(new FeedbackDialogEvent(feedBackData));
                                }
                            }
                            else{
                                // A multiples value of 0 or less means every count at or past
                                // notificationFrom shows the dialog.
                                AppEventDispatcher.notify(new FeedbackDialogEvent(feedBackData));
                            }
                        } else {
                            // An exact match fires once; break stops duplicate values in the list
                            // from firing again for the same event.
                            ArrayList<Integer> frequency = feedBackData.getNotificationFrequency();
                            Iterator<Integer> iterator = frequency.iterator();
                            while (iterator.hasNext()) {
                                int val = iterator.next().intValue();
                                if (val == HitsCounter.getCount(appOpenTrackID)) {
                                    AppEventDispatcher.notify(new FeedbackDialogEvent(feedBackData));
                                    break;
                                }
                            }
                        }


                    }
                }
            }
        }
    };

    /**
     * Feedback tracking status
     */
    HashMap<String, FeedBackData>  feedbackTrackStatus  = new HashMap<String, FeedBackData>();

    /**
     * A cached config file is preferred over the network. If reading it throws
     * RPCFileCorruptedException, the error is logged and the config is downloaded again.
     */
    public Feedback() {
        String configUrl = Settings.getDataAPIURL("feedback");
        String fileName = Settings.getDataBasePath("feedback") + "config.json";
        boolean cached = false;
        if(FileUtils.isExits(fileName)) {
            try {
                String jsonString = FileUtils.readFile(fileName);
                init(jsonString);
                // A file that reads but holds invalid JSON still counts as cached, because init
                // swallows the JSONException, so no download follows.
                cached = true;
            } catch (RPCFileCorruptedException e) {
                Logger.error(e);
            }
        }
        if (!cached) {
            RPCRestManager.getRestManager().get(configUrl, fileName, new RPCRestCallback<String>() {

                @Override
                public void onSuccess(String response) {
                    // Rules and the listener exist only after this runs, so counter events sent
                    // earlier are not checked.
                    Feedback.this.init(response.toString());
                }

                @Override
                public void onError(int statusCode, String error) {
                    // A failed download is only logged, leaving no rules and no listener.
                    Logger.log("Feedback onError :::"+statusCode+" _"+error);
                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });
        }
    }

    /**
     * Initialization used to parse the parameters.
     * @param request JSON array with the feedback configuration.
     */
    private void init(String request){
        try {
            // A parse error partway keeps the entries already stored but skips the listen call
            // below.
            JSONArray jArray = new JSONArray(request);
            if(jArray.length() >0) {
                for(int i=0;i<jArray.length();i++){
                    JSONObject json =jArray.getJSONObject(i);
                    FeedBackData feedBackData = new FeedBackData(json);
                    // A later entry with the same id replaces the earlier one.
                    feedbackTrackStatus.put(feedBackData.getId(),feedBackData);
                }
                // Only a non-empty array registers the listener.
                AppEventDispatcher.listen(feedbackListener);
            }
        }catch (JSONException e){
            Logger.error(e);
        }
    }

    /**
     * Holds one feedback rule read from a config object; each field keeps its default (empty id,
     * null url, zero thresholds, empty frequency list) when its key is absent.
     */
    public class FeedBackData{
        private JSONObject jsonObject;
        private String id = "";
        private String url;
        private int notificationFrom = 0;
        private int notificationInMultiples = 0;
        private ArrayList<Integer> notificationFrequency =  new ArrayList<Integer>();
        public FeedBackData(JSONObject json){
            if(json!=null) {
                this.jsonObject =  json;
                // Keys are read in order, so a JSONException on one key keeps the fields set
                // before it and leaves the rest at their defaults.
                try {
                    if (jsonObject.has("id"))
                        id = jsonObject.getString("id");

                    if (jsonObject.has("url"))
                        url = jsonObject.getString("url");

                    if (jsonObject.has("notification_from"))
                        notificationFrom = jsonObject.getInt("notification_from");

                    if (jsonObject.has("notification_in_multiples"))
                        notificationInMultiples = jsonObject.getInt("notification_in_multiples");

                    if (jsonObject.has("notification_frequency")) {
                       JSONArray frequencyArray  = jsonObject.getJSONArray("notification_frequency");
                        for(int i=0;i<frequencyArray.length();i++){
                            notificationFrequency.add(Integer.parseInt(frequencyArray.getString(i)));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }

        public String getId(){
            return this.id;
        }

        public String getURL(){
            return this.url;
        }

        public int getNotificationFrom(){
            return this.notificationFrom;
        }

        public int getNotificationInMultiples(){
            return this.notificationInMultiples;
        }

        public ArrayList getNotificationFrequency(){
            return this.notificationFrequency;
        }

        /**
         * Null when built from null JSON, which the listener uses to skip the rule.
         */
        public JSONObject getSource(){
            return this.jsonObject;
        }

    }
}
