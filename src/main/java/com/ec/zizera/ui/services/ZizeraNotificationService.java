/*
 * Keeps push-notification topic subscriptions for this device in step between a REST service and a
 * JSON array stored in user preferences under "subscribedtopics". The register methods store the
 * device token first and, for China-store builds, a Baidu user id. subscribe, unSubscribe and
 * unSubscribeAll read these back, check their inputs and post a payload built by getPaylodObject.
 * On success they update the stored array through saveSubscribedTopic, through
 * removeUnSubscribedTopic, or by clearing it. Each stored entry is an object holding topic,
 * subscription_id and device_token, and every helper re-reads and re-parses the array from
 * preferences instead of caching it.
 */
package com.ec.zizera.ui.services;

import android.content.Context;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZizeraNotificationService extends NotificationProvider {

    /**
     * Key under which the subscribe response carries the id; it is copied into each stored entry
     * and sent back as the unsubscribe payload.
     */
    static final String SUBS_ARN_KEY = "subscription_id";
    static final String TOPIC_KEY = "topic";
    /**
     * Error texts passed with ERRORCODE.DEFAULT_ERROR to callbacks when a check fails.
     */
    static final String DEVICE_TOKEN_ERROR = "Device token not available";
    static final String TOPIC_ERROR = "Please provide notification topic";
    static final String SUBSCRIPTION_ID_ERROR = "Already unsubscribed / provide subscription id for unsubscribe";
    static final String BAIDU_USER_ID_ERROR = "Baidu user id not available";
    /**
     * A null token is ignored, so an earlier token is kept. An empty string is stored, and later
     * makes subscribe, unSubscribe and unSubscribeAll report DEVICE_TOKEN_ERROR.
     */
    public static void registerToken(String deviceToken) {
        if (deviceToken != null) {
            ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

            UserPreferences.set("device_token", deviceToken);
        }
    }

    /**
     * Same rule for the Baidu id: null keeps the old value, and on China-store builds a missing or
     * empty stored id makes subscribe fail with BAIDU_USER_ID_ERROR.
     */
    public static void registerBaiduUserID(String baiduUserId) {
        if (baiduUserId != null) {
            ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

            UserPreferences.set("baidu_userID", baiduUserId);
        }
    }

    public static void registerService(NotificationProvider notificationProvider) {
        notificationProvider.initialize();
    }

    /**
     * Hands the stored array to the callback synchronously and skips a null callback; an absent or
     * unparseable stored list gives an empty array.
     */
    public static void getSubscribedTopics(DefaultServiceCallback callBack) {
        JSONArray jsonArray = getSubscribedTopics();
        if (callBack != null) {
            callBack.setData(jsonArray);
        }
    }

    /**
     * Checks run in this order, each with its own error: a non-empty device token, then a
     * non-empty topic, then on China-store builds a non-empty Baidu id. The callback is
     * dereferenced on every path, so it must not be null.
     */
    public static void subscribe(final String topic, final DefaultServiceCallback callBack) {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

        final String deviceToken = UserPreferences.get("device_token");
        if (deviceToken != null && !deviceToken.equalsIgnoreCase("")) {
            if (topic != null && topic.length() > 0) {
                //Call rest api to subscribe to service
                if (ZizeraApp.BuildConfig.isChinaStoreBuild && (null == UserPreferences.get("baidu_userID") ||
                        UserPreferences.get("baidu_userID").equalsIgnoreCase(""))) {
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), BAIDU_USER_ID_ERROR);
                }
                else {
                    // A topic already stored for this token reports success without a network
                    // call, so repeated subscribes to one topic post only once.
                    if (! isSubscribed(topic, deviceToken)) {
                        ZizeraRestManager
                                .getRestManager()
                                .post(Settings.getNotificationSubscribeServiceUrl(ZizeraApp.BuildConfig.isChinaStoreBuild, topic),
                                        getPaylodObject(topic), true, new ZRestCallback<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // The entry is stored before success is reported. If the
                                        // response is not a JSON object, the parse throws inside
                                        // saveSubscribedTopic and nothing is stored, yet the
                                        // callback still gets true.
                                        saveSubscribedTopic(topic, response.toString(), deviceToken);
                                        Logger.log("subscribe onSuccess:" + topic + ";response:" + response);
                                        callBack.setData(true);
                                    }

                                    @Override
                                    public void onError(int code, String error) {
                                        Logger.log("Error in Register Token :" + code + "," + error);
                                        callBack.onError(code, error);
                                    }

                                    @Override
                                    public Class<?> getReturnType() {
                                        return String.class;
                                    }
                                });
                    }
                    else {
                        callBack.setData(true);
                    }
                }
            } else {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
                        TOPIC_ERROR);
            }
        } else {
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
                    DEVICE_TOKEN_ERROR);
        }
    }



    /**
     * The subscription id is looked up by topic only, so an entry saved under another device token
     * still supplies it. Errors are checked in the order token, topic, id, and an empty id means
     * no entry with an id is stored for the topic.
     */
    public static void unSubscribe(final String topic, final DefaultServiceCallback callBack) {
        final String subscription_id = getUnSubscribeARN(topic);

        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

        final String deviceToken = UserPreferences.get("device_token");

        if (deviceToken != null && !deviceToken.equalsIgnoreCase("")) {
            if (topic != null && topic.length() > 0) {
                if (subscription_id != null && subscription_id.length() > 0) {
                    // With isUnSubscribe true the payload holds only subscription_id, not the
                    // device token.
                    ZizeraRestManager
                            .getRestManager()
                            .post(Settings.getNotificationUnSubscribeServiceUrl(ZizeraApp.BuildConfig.isChinaStoreBuild, topic),
                                    getPaylodObject(topic, true), true, new ZRestCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    Logger.log("unSubscribe onSuccess:" + topic + ";response:" + response);

                                    // The local entry is dropped only after the server confirms,
                                    // so a failed request leaves the stored list unchanged.
                                    removeUnSubscribedTopic(topic, deviceToken);
                                    callBack.setData(true);
                                }

                                @Override
                                public void onError(int code, String error) {
                                    Logger.log("unSubscribe Error in Register Token :" + code + "," + error);
                                    callBack.onError(code, error);
                                }

                                @Override
                                public Class<?> getReturnType() {
                                    return String.class;
                                }
                            });
                } else {
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
                            SUBSCRIPTION_ID_ERROR);
                }
            } else {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
                        TOPIC_ERROR);
            }
        } else {
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
                    DEVICE_TOKEN_ERROR);
        }
    }

    /**
     * One request covers every topic: it goes to the unsubscribe URL with an empty topic and a
     * device-token payload. getPaylodObject leaves its argument out of the subscribe-side map, so
     * passing the token as the topic does not change the payload.
     */
    public static void unSubscribeAll(final DefaultServiceCallback callBack) {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

        final String deviceToken = UserPreferences.get("device_token");

        if (deviceToken != null && !deviceToken.equalsIgnoreCase("")) {
            HashMap<String, String> headerMap = getPaylodObject(deviceToken);
            ZizeraRestManager
                    .getRestManager()
                    .post(Settings.getNotificationUnSubscribeServiceUrl(ZizeraApp.BuildConfig.isChinaStoreBuild, ""),
                            headerMap, true, new ZRestCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.log("unSubscribe onSuccess:response:" + response);

                            // Clears the stored list for all tokens, and passes the raw response
                            // to the callback rather than true.
                            UserPreferences.set("subscribedtopics", "");
                            callBack.setData(response);
                        }

                        @Override
                        public void onError(int code, String error) {
                            Logger.log("unSubscribe Error in Register Token :" + code + "," + error);
                            callBack.onError(code, error);
                        }

                        @Override
                        public Class<?> getReturnType() {
                            return String.class;
                        }
                    });
        } else {
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
                    DEVICE_TOKEN_ERROR);
        }
    }

    /**
     * Removes any stored entry for the topic first, so a resubscribe replaces it rather than
     * duplicating it. It then re-reads the list and appends {topic, subscription_id,
     * device_token}. A response without subscription_id stores an empty id, which later makes
     * unSubscribe report SUBSCRIPTION_ID_ERROR. Every exception is swallowed.
     */
    private static void saveSubscribedTopic(String topic, String response, String deviceToken) {
        try {
            removeUnSubscribedTopic(topic, deviceToken);


            JSONArray jsonArray = getSubscribedTopics();
            if (! isSubscribed(topic, deviceToken)) {
                JSONObject response_object = new JSONObject(response);
                JSONObject result_object = new JSONObject();
                result_object.put(TOPIC_KEY, topic);
                result_object.put(SUBS_ARN_KEY, response_object.has(SUBS_ARN_KEY) ? response_object.getString(SUBS_ARN_KEY) : "");
                result_object.put("device_token", deviceToken);

                jsonArray.put(result_object);

                if (jsonArray != null && jsonArray.length() > 0) {
                    ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

                    UserPreferences.set("subscribedtopics", jsonArray.toString());
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Rewrites the stored array, keeping only object entries whose trimmed topic differs from the
     * given one (ignoring case) and whose device_token matches the given token. Entries for other
     * tokens and plain-string entries are dropped too. For example, [{A,t1},{B,t1},{C,t2}] with
     * topic A and token t1 becomes [{B,t1}].
     */
    private static void removeUnSubscribedTopic(String topic, String device_token) {
        JSONArray jsonArray = getSubscribedTopics();
        JSONArray resultArray = new JSONArray();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // keep only the other topics stored for this device
                    if ((jsonArray.get(i) instanceof JSONObject) && ((JSONObject) jsonArray.get(i)).has(TOPIC_KEY) &&
                            !((JSONObject) jsonArray.get(i)).getString(TOPIC_KEY).trim().equalsIgnoreCase(topic) &&
                            ((JSONObject) jsonArray.get(i)).getString("device_token").trim().equalsIgnoreCase(device_token)) {
                        resultArray.put(jsonArray.get(i));
                    }
                } catch (Exception ex) {
                    Logger.log("Exception :" + ex);
                }
            }

            ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

            UserPreferences.set("subscribedtopics", resultArray.toString());
        } catch (Exception ex) {
        }
    }

    /**
     * A plain-string entry matches on topic alone. An object entry needs both topic and
     * device_token to match ignoring case, with no trimming, unlike removeUnSubscribedTopic. Any
     * exception before a match gives false.
     */
    private static boolean isSubscribed(String topic, String device_token) {
        boolean isContains = false;

        try {
            isContains = false;

            JSONArray topicsArray = getSubscribedTopics();

            for (int i = 0; i < topicsArray.length(); i++) {
                if (!(topicsArray.get(i) instanceof JSONObject)) {
                    if (topicsArray.get(i).toString().equalsIgnoreCase(topic)) {
                        isContains = true;
                        break;
                    }
                } else if (((JSONObject)topicsArray.get(i)).has(TOPIC_KEY) &&
                    ((JSONObject) topicsArray.get(i)).getString(TOPIC_KEY).equalsIgnoreCase(topic) &&
                        ((JSONObject) topicsArray.get(i)).has("device_token") &&
                        ((JSONObject) topicsArray.get(i)).getString("device_token").equalsIgnoreCase(device_token)) {
                    isContains = true;
                    break;
                }
            }
        } catch (Exception es) {
        }

        return isContains;
    }

    /**
     * Subscribe-side payload: the map holds device_token, plus user_id on China-store builds, and
     * never the topic.
     */
    private static HashMap<String, String> getPaylodObject(String topic) {
        HashMap<String, String> header = getPaylodObject(topic, false);

        return header;
    }

    /**
     * With no stored token the map is empty. For unsubscribe it carries only the topic's
     * subscription_id. Otherwise it carries device_token and, on China-store builds, user_id,
     * which is null if no Baidu id was registered.
     */
    private static HashMap<String, String> getPaylodObject(String topic, boolean isUnSubscribe) {
        HashMap<String, String> header = new HashMap<String, String>();
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

        if (UserPreferences.get("device_token") != null) {
            if (isUnSubscribe) {
                header.put(SUBS_ARN_KEY, getUnSubscribeARN(topic));
            } else {
                header.put("device_token", UserPreferences.get("device_token"));

                if (ZizeraApp.BuildConfig.isChinaStoreBuild) {
                    header.put("user_id", UserPreferences.get("baidu_userID"));
                }
            }
        }

        return header;
    }

    /**
     * Missing, empty or unparseable stored text yields a new empty array, so callers can always
     * iterate and append; the parse error is only printed.
     */
    private static JSONArray getSubscribedTopics() {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

        String topicList =  UserPreferences.get("subscribedtopics");
        JSONArray jsonArray = new JSONArray();

        if (topicList != null && topicList.length() > 0) {
            try {
                jsonArray = new JSONArray(topicList);

            } catch (Exception es) {
                es.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * Returns the subscription_id of the first object entry whose topic matches ignoring case,
     * whatever its device token. It returns "" when nothing matches or the topic is null.
     */
    private static String getUnSubscribeARN(String topic) {
        String subs_arn = "";

        try {
            JSONArray jsonArray = getSubscribedTopics();

            for (int i = 0; i < jsonArray.length(); i++) {
                if ((jsonArray.get(i) instanceof JSONObject) &&((JSONObject)jsonArray.get(i)).has(TOPIC_KEY) &&
                        ((JSONObject)jsonArray.get(i)).getString(TOPIC_KEY).equalsIgnoreCase(topic) &&
                        ((JSONObject)jsonArray.get(i)).has(SUBS_ARN_KEY)) {
                    subs_arn = ((JSONObject)jsonArray.get(i)).getString(SUBS_ARN_KEY);
                    break;
                }
            }
        } catch (Exception es) {

        }

        return subs_arn;
    }

    @Override
    public void initialize() {

    }
}
