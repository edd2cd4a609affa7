package com.ec.rpc;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.RPCWebView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Class to invoke java script method in a Web View.
 * <p><p>
 * All queued java script method calls are batched into a single java script
 * which is executed with the Web View's {@link RPCWebView#evaluateJS(String)} method.
 */
class JSMethodInvocationQueue {

    /**
     * Contains all the java script methods to be executed in a batch.
     */
    private LinkedList<JSMessage> queue;

    /**
     * The web view on which the java script methods to be executed.
     */
    WeakReference<RPCWebView> webView;

    /**
     * The activity in which is used to get the handle to the
     * UI thread.
     */
    WeakReference<Activity> activity;


    public JSMethodInvocationQueue(RPCWebView webView, Activity activity) {
        queue = new LinkedList<>();
        this.webView = new WeakReference<>(webView);
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Encapsulates and represents a java script method along with the arguments to be
     * used when the method is called.
     */
    public static class JSMessage{

        /**
         * The arguments used to called the method.
         */
        private Object[] arguments;

        private String method;

        private String  encodedMessage;

        public JSMessage(@NonNull String method,@NonNull Object... arguments){
            this.arguments = arguments;
            this.method = method;
        }

        /**
         * Encodes and caches the message as a side effect.
         */
        public int length(){
            return encode().length();
        }

        /**
         * The result is cached on first use, so later changes to the argument objects are not
         * reflected. Every argument becomes a single-quoted string via toString() and must be
         * non-null. For example, method "f" with arguments 1 and a'b gives f('1','a\'b');
         */
        public String encode(){
            if(encodedMessage == null){
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(this.method+"(");
                for (int i = 0; i < arguments.length; i++) {
                    Logger.log("Appending argument:" + arguments[i]);
                    String escaped = escapeForSingleQuotedLiteral(arguments[i].toString());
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

        private static String escapeForSingleQuotedLiteral(String value) {
            StringBuilder sb = new StringBuilder(value.length() + 16);
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '\\': sb.append("\\\\"); break;
                    case '\'': sb.append("\\'"); break;
                    case '"': sb.append("\\\""); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '<': sb.append("\\u003C"); break;
                    case '>': sb.append("\\u003E"); break;
                    case '\u2028': sb.append("\\u2028"); break;
                    case '\u2029': sb.append("\\u2029"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04X", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            return sb.toString();
        }
    }

    /**
     * The java script method is appended to the queue and the queued
     * methods are invoked as a batch.
     * @param message the java script method and arguments to be saved in the
     *                queue.
     */
    public void invoke(@NonNull  JSMessage message) {
        // Adding and draining happen under the same lock, so each invoke sends everything queued
        // so far exactly once.
        synchronized (this) {
            queue.add(message);
            onMessageAvailableInQueue();
        }
    }

    /**
     * On receipt of a java script method, we pop all entries from the queue, batch
     * them and evaluate them in a Web View's UI thread
     */
    private void onMessageAvailableInQueue() {
        // The queue is emptied before the activity check, so calls made while the activity is gone
        // or finishing are dropped, not kept.
        final String webUrl = popAndEncodeFromQueueAsString();
        Logger.log("Trying to load "+webUrl);
        if (webUrl == null) {
            return;
        }
        Activity act = activity.get();
        if(act!=null && !act.isFinishing()){
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The web view is held weakly and may already be collected when the runnable
                    // runs.
                    if(webView!=null && webView.get()!=null) {
                        webView.get().evaluateJS(webUrl);
                    }
                }
            });
        }
    }

    /**
     * Retrieves all entries from the Queue of java script methods.
     * @return the java script batch of methods to used on the Web View's UI thread.
     */
    private String popAndEncodeFromQueueAsString() {
        // Returns null for an empty queue.
        String encoded;
        if (queue.isEmpty()) {
            encoded = null;
        }else{
            StringBuilder sb = new StringBuilder();
            int numMessagesToSend = queue.size();

            // Every message but the last opens try{...}finally{, so an exception in one call still
            // runs the later ones. Three messages a, b, c give try{a}finally{try{b}finally{c}}.
            for (int i = 0; i < numMessagesToSend; i++) {
                JSMessage message = queue.removeFirst();
                if (i + 1 == numMessagesToSend) {
                    sb.append(message.encode());
                } else {
                    sb.append("try{").append(message.encode()).append("}finally{");
                }
            }
            Logger.log("WebView numMessagesToSend=" +  numMessagesToSend);
            // Closes the n-1 finally blocks opened above.
            for (int i = 1; i < numMessagesToSend; i++) {
                sb.append('}');
            }
            encoded = sb.toString();
        }
        return encoded;
    }
}
