/*
 * Keeps a navigation history of ZUrl entries in a static stack that every caller shares, reached
 * through a lazily created singleton. push skips an entry equal to the current top. back looks at
 * the top and, if that entry is not a new activity, drops it and returns the one beneath, or null
 * once the stack runs out. Because the stack is static, getInstance with a previous history
 * replaces it only before the first instance exists.
 */
package com.ec.zizera.history;

import com.ec.zizera.internal.log.Logger;

import java.util.EmptyStackException;
import java.util.Stack;

public class AppHistory {

    public static AppHistory mAppHistory;
    public static Stack<ZUrl> mHistoryStack = new Stack<ZUrl>();

    private AppHistory() {

    }

    public static synchronized AppHistory getInstance() {
        // No Instance exists, create a new one
        if (mAppHistory == null) {
            mAppHistory = new AppHistory();
        }
        return mAppHistory;
    }

    public static synchronized AppHistory getInstance(final Stack<ZUrl> previousHistory,
            int index) {
        // No Instance exists, create a new one
        if (mAppHistory == null) {
            // A saved stack is adopted only on first creation, and a later call with another stack
            // keeps the current one.
            mHistoryStack = previousHistory;
            mAppHistory = new AppHistory();
        }
        return mAppHistory;
    }

    public void push(ZUrl url) {
        Logger.log("HISTORY_ trying to push url :" + url.getFragment() + "," + url.getPageId()
                           + " , " + mHistoryStack);
        boolean canPush = true;
        /*Avoid pushing duplicate items */
        if (!mHistoryStack.empty() && mHistoryStack.peek().equals(url)) {
            canPush = false;
        }
        if (canPush) {
            mHistoryStack.push(url);
        }
    }

    public void pop() {
        try {
            // Popping an empty stack throws EmptyStackException, which is swallowed, so pop on
            // empty does nothing.
            ZUrl mUrl = mHistoryStack.pop();
            Logger.log("HISTORY_ removed url " + mUrl.getPageId());
        } catch (EmptyStackException e) {

        }
    }

    public ZUrl back() {
        Logger.log("HISTORY_ stack has :" + mHistoryStack);
        ZUrl url;
        try {
            url = mHistoryStack.peek();
            Logger.log("HISTORY_ peeked top url " + url + " , " + url.isNewActivity());
            // Example: with [X(new activity), Y(state)], Y is popped and X is returned but left on
            // the stack; if Y was the only entry, the second peek throws and null is returned.
            if (!url.isNewActivity()) {
                pop();
                url = mHistoryStack.peek();
                Logger.log("HISTORY_ peeked item is a state so peek next state " + url);
            }
        } catch (EmptyStackException e) {
            /*Stack empty*/
            url = null;
        }
        return url;
    }

    public int size() {
        return mHistoryStack.size();
    }

    public void clearHistory() {
        mHistoryStack.clear();
    }
}
