package com.ec.rpc.history;

import com.ec.rpc.core.log.Logger;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Singleton AppHistory class. This class stores each page visit data as RPCUrl
 * into a stack.
 */
public class AppHistory {
    /**
     * Instance of a history class.
     */
    public static AppHistory mAppHistory;

    /**
     * Stack to store all history entries.
     */
    public static Stack<RPCUrl> mHistoryStack = new Stack<>();

    /**
     * Private: instances come only from the getInstance methods.
     */
    private AppHistory() {

    }

    /**
     * Method to get instance of the history class.
     * 
     * @return AppHistory instance
     */
    public static synchronized AppHistory getInstance() {
        if (mAppHistory == null) {
            mAppHistory = new AppHistory();
        }
        return mAppHistory;
    }

    /**
     * Method restore stack from persisted state.
     * 
     * @return AppHistory instance
     */
    public static synchronized AppHistory getInstance(Stack<RPCUrl> historyStack, int historyCursor) {
        if (mAppHistory == null) {
            // The given stack is adopted only while no instance exists. Later calls keep the
            // current stack.
            mHistoryStack = historyStack;
            mAppHistory = new AppHistory();
        }
        return mAppHistory;
    }

    /**
     * Method to push RPCUrl into stack.
     * 
     * @param url
     */
    public void push(RPCUrl url) {
        // url must be non-null, because the log line dereferences it.
        Logger.log("HISTORY_ trying to push url :" + url.getFragment() + "," + url.getPageId() + " , "
                + mHistoryStack);
        // Consecutive duplicates by RPCUrl.equals are skipped, so pushing the same url twice
        // leaves one entry.
        if(mHistoryStack.empty() || !mHistoryStack.peek().equals(url)){
            mHistoryStack.push(url);
        }
    }

    /**
     * Method to pop RPCUrl from the stack.
     */
    public void pop() {
        // Popping an empty stack is a silent no-op.
        try {
            RPCUrl url = mHistoryStack.pop();
            Logger.log("HISTORY_ removed url " + url.getPageId());
        } catch (EmptyStackException ignore) {

        }
    }

    /**
     * Method to get the RPCUrl from the top of the stack if page stack state is
     * pushed.
     * 
     * @return RPCUrl
     */

    public RPCUrl back() {
        RPCUrl url = null;
        Logger.log("HISTORY_ stack has :" + mHistoryStack);

        try{
            url = mHistoryStack.peek();
            Logger.log("HISTORY_ peeked top url "+url+ " , "+ url.isNewActivity());
            // A top entry that is not a new activity is dropped, and the entry under it is
            // returned. If the stack empties, the result is null.
            if (!url.isNewActivity()) {
                pop();
                url = mHistoryStack.peek();
                Logger.log("HISTORY_ peeked item is a state so peek next state "+url);
            }
        }catch (EmptyStackException nsee){
            url = null;
        }

        return url;
    }

    /**
     * method to get size of the stack
     *
     * @return size of the stack
     */
    public int size() {
        return mHistoryStack.size();
    }

    /**
     * Method to clear history.
     */
    public void clearHistory() {
        mHistoryStack.clear();
    }

}
