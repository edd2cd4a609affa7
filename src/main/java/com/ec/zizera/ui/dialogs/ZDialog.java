/*
 * Turns dialog requests into ShowDialogEvent notifications sent through AppEventDispatcher; it
 * never builds a dialog itself. Each show overload records the type in dialogType and then funnels
 * into setData(id, title, desc), which does the dispatch. The one-argument setData sends empty
 * strings, while show(id) sends nulls for title and description. doCancel and doOkay close the
 * hosting screen by casting the given context to ZizeraActivity and finishing it.
 */
package com.ec.zizera.ui.dialogs;

import android.content.Context;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.event.ShowDialogEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

/**
 * Requests a dialog of a given {@link DialogsType} by dispatching a
 * {@link ShowDialogEvent}.
 */
public class ZDialog {
    private String mTitle, mContent, mDisc, mTitleMsg;
    private Object mObject;
    private DialogsType dialogType;
    private ZDialogListener mListener;
    private Context mContext = ZizeraApplication.getContext();

    public ZDialog(Context context) {
    }

    public ZDialog(Context context, ZDialogListener listener) {
        mListener = listener;
    }

    /**
     * The context must be a ZizeraActivity or the cast throws ClassCastException; the type
     * argument is not consulted.
     */
    protected void doCancel(Context context, DialogsType type) {
        ((ZizeraActivity) context).finish();
    }

    protected void doOkay(Context context, DialogsType type) {
        ((ZizeraActivity) context).finish();
    }

    public void setData(DialogsType id) {
        setData(id, "", "");
    }

    /**
     * Title and description go into the event exactly as given, whether empty or null.
     */
    public void setData(DialogsType id, String title, String desc) {
        AppEventDispatcher.notify(new ShowDialogEvent(id, title, desc));

    }

    public void show(DialogsType id) {

        dialogType = id;
        // Only this overload resets mObject; the other show overloads leave it as it was.
        mObject = null;
        setData(id, null, null);

    }

    public void show(final DialogsType id, final String title, final String desc) {
        dialogType = id;
        setData(id, title, desc);
    }

    /**
     * The message is stored in mContent, logged and carried as the description; the title is
     * null.
     */
    public void show(DialogsType id, String message) {
        dialogType = id;
        mContent = message;
        setData(id, null, message);
        Logger.log("Dialog_ showing dialog of id:" + id + " , " + message);
    }

}
