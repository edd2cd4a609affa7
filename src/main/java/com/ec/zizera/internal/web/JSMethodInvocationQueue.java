package com.ec.zizera.internal.web;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.ZizeraWebView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Queue class for passing data from native to web, which is queued and sent as one script.
 *
 */
class JSMethodInvocationQueue {
    /* Reference to webview using weak reference to avoid mem leak */
    WeakReference<ZizeraWebView> webView;
    /* Reference to activity using weak reference to avoid mem leak */
    WeakReference<Activity> activity;


    public JSMethodInvocationQueue(ZizeraWebView pWebView, Activity currentActivity) {
        webView = new WeakReference<ZizeraWebView>(pWebView);
        activity = new WeakReference<Activity>(currentActivity);
    }

    /**
     * Message queue
     */
    private LinkedList<JSMessage> queue = new LinkedList<JSMessage>();


    /**
     * Invokes messages in UI Thread
     *
     * @param message the message to invoke
     */
    public void invoke(@NonNull JSMessage message) {
        synchronized (this) {
            queue.add(message);
            onMessageAvailableInQueue();
        }
    }

    //Method to call when a new message is available in the queue.
    private void onMessageAvailableInQueue() {
        final String webUrl = popAndEncodeFromQueueAsString();
        Logger.log("Trying to load " + webUrl);

        // make sure we still have reference to our activity and it is not finishing.
        if(webUrl != null && activity.get() != null && !activity.get().isFinishing()) {
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView.get() != null) {
                        webView.get().evaluateJS(webUrl);
                    }
                }
            });
        }
    }

    // Method to pop all queued messages and encode them into one script.
    private String popAndEncodeFromQueueAsString() {
        int numMessagesToSend;

        if (queue.isEmpty()) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            numMessagesToSend = queue.size();
            for (int i = 0; i < numMessagesToSend; ++i) {

                JSMessage msg = queue.removeFirst();

                // Wrap each statement in a try/finally block so that if one throws, the others
                // are still run.
                if (i + 1 == numMessagesToSend) {
                    sb.append(msg.encode());
                } else {
                    sb.append("try{");
                    sb.append(msg.encode());
                    sb.append("}finally{");
                }
            }
            Logger.log("WebView numMessagesToSend="+ numMessagesToSend);
            for (int i = 1; i < numMessagesToSend; ++i) {
                sb.append('}');
            }
            return sb.toString();
        }
    }

    /**
     * JSMessage Object
     * Class that represents the Method name and arguments that has to be passed to the JS method.
     */
    static public class JSMessage {

        /**
         * JSMessage
         * Arguments for the method
         */
        private Object[] arguments;
        /**
         * Method name to call.
         */
        private String method;

        private String encodedMessage;

        /**
         * JSMessage constructor
         *
         * @param method method name to be called
         * @param arguments passed arguments
         */
        public JSMessage(@NonNull String method, @NonNull Object... arguments) {
            this.arguments = arguments;
            this.method = method;
        }

        /**
         * Method to return the message length.
         * @return length of the message
         */
        public int length() {
            return this.encode().length();
        }

        /**
         * Method to construct method and arguments
         * @return the JS call statement, cached after the first call
         */
        public String encode() {
            if (encodedMessage == null) {
                StringBuilder urlBuilder = new StringBuilder();
                //  <Method_Name><(><Argument><)>;
                urlBuilder.append(method + "(");

                for (int i = 0; i < arguments.length; i++) {
                    Logger.log("Appending argument:" + arguments[i]);
                    String escaped = arguments[i].toString().replace("\\'", "'").replace("\\\\\"", "\\\"")
                            .replace("'", "\\'").replace("\\\"", "\\\\\"")
                            .replace("\r", "\\r").replace("\n", "\\n")
                            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                    int trailing = 0;
                    while (trailing < escaped.length()
                            && escaped.charAt(escaped.length() - 1 - trailing) == '\\') {
                        trailing++;
                    }
                    if (trailing % 2 == 1) {
                        escaped += "\\";
                    }
                    Logger.log("Appending escaped :" + escaped);
                    urlBuilder.append("'" + escaped + "'");
                    if (i < arguments.length - 1) {
                        urlBuilder.append(",");
                    }
                }
                urlBuilder.append(");");
                encodedMessage = urlBuilder.toString();
            }
            return encodedMessage;
        }
    }
}
