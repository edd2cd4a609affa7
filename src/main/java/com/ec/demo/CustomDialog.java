/*
 * Builds and shows a themed alert dialog from the custom_dialog layout, and also a progress dialog
 * that ignores every key. Callers set the title, message, listeners and button orientation through
 * the constructors and setters, then call show(). They can instead call setData(), which first
 * fills the title and message from ResourceLoader keys chosen by the dialog type. Each show()
 * creates a fresh Dialog, looks up its views and stores them in fields. The caption and visibility
 * setters therefore work only after show(), and the next show() resets them. The dialog and
 * editMessage fields are shared state, so dismiss(), the getters and the setters act on whichever
 * dialog was created last.
 */
package com.ec.demo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.ResourceLoader;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.ui.dialogs.RPCDialog;
import com.ec.rpc.util.SystemUtils;
import com.ec.rpc.util.UIUtils;
import com.ec.rpc.version.ChangeManager;

public class CustomDialog extends RPCDialog
{
    /**
     * Created anew by show() and by showProgressView() and null until one of them runs. dismiss()
     * checks for null, but the other methods that use it need one of those calls first.
     */
    Dialog dialog;

    Context cntx;

    /**
     * Static, so every instance shares it: each show() replaces it with the edit field of the
     * newest dialog, and the edit-text getter and setters act on that one.
     */
    public static EditText  editMessage;

    LinearLayout            btnLayout;

    TextView                alerTitleText;

    TextView                alertMessageText;

    String                  alertTitle;

    String                  alertMessage;

    String                  mContent;

    Button                  ok, cancel, rate;

    DialogsType             dialogType;

    /**
     * Passed to doOkay when the default OK handler fires; only the constructor that takes a
     * DialogsType sets it.
     */
    ChangeManager.ModelType model;

    /**
     * When one of these is null, show() installs its own handler for that button. Set them before
     * show(), since show() reads them once while building the dialog.
     */
    View.OnClickListener    okClickListener, cancelClickListener,rateClickListener;

    /**
     * Compared with LinearLayout.VERTICAL in show(). The default 0 is LinearLayout.HORIZONTAL,
     * which leaves button widths alone and keeps the tablet width at 480.
     */
    int                     orientation = 0;                                                                                                                      //default

    boolean isRedownloadEnable=false;

    public CustomDialog(Context mContext)
    {
        super(mContext);
        cntx = mContext;
    }

    /**
     * The message argument becomes the title; alertMessage stays null unless setDialogMessage is
     * called.
     */
    public CustomDialog(Context context, String message, boolean isEditText)
    {
        super(context);
        cntx = context;
        alertTitle = message;
    }

    /**
     * The only constructor that sets dialogType and model, which setData(), the cancel-hiding
     * check and the default handlers in show() rely on.
     */
    public CustomDialog(Context context, ChangeManager.ModelType mtype, DialogsType dialog, String title,
                        String message, boolean issTablet)
    {
        super(context);
        cntx = context;
        alertTitle = title;
        alertMessage = message;
        dialogType = dialog;
        model = mtype;
        Logger.log("Dialog alertMessage = " + mContent);
    }

    public CustomDialog(Context context, String title, String message, boolean issTablet)
    {
        super(context);
        cntx = context;
        alertTitle = title;
        alertMessage = message;
    }

    public void dismiss()
    {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Needs show() or showProgressView() to have run, because dialog is null until then.
     */
    public boolean isAlterWindowShowing()
    {
        return dialog.isShowing();
    }

    public int getButtonLayOrientation()
    {
        return orientation;
    }

    public String getEditTextValue()
    {
        // Reads the static field, so it returns the text of the most recently shown CustomDialog
        // and needs at least one show() first.
        return editMessage.getText().toString();
    }

    /**
     * Takes effect only when called before show(), which reads it when sizing the buttons and the
     * tablet layout.
     */
    public void setButtonLayOrientation(int type)
    {
        orientation = type;
    }

    public void setDialogCancelable(boolean status)
    {
        dialog.setCancelable(status);
    }

    public void setCancelButtonClickListener(View.OnClickListener clickListener)
    {
        cancelClickListener = clickListener;
    }

    /**
     * This setter and the other caption and visibility setters act on views bound in show(). Call
     * them afterwards, because each show() binds new views and resets the captions and visibility.
     */
    public void setCancelButtonVisible(int visibility)
    {
        cancel.setVisibility(visibility);
    }

    public void setCancelCaption(String value)
    {
        cancel.setText(value);
    }

    public void setDialogMessage(String message)
    {
        // Updates only the stored text; a dialog already on screen keeps its message until the
        // next show().
        alertMessage = message;
    }

    public void setDialogTitle(String title)
    {
        alertTitle = title;
    }

    public void setDialogueMessageVisible(int visibility)
    {
        alertMessageText.setVisibility(visibility);
    }

    public void setCanceledOnTouchOutside(Boolean bool)
    {
        dialog.setCanceledOnTouchOutside(bool);
    }

    public void setDialogueTitleVisible(int visibility)
    {
        alerTitleText.setVisibility(visibility);
    }

    public void setEditTextValue(String value)
    {
        editMessage.setText(value);
    }

    public void setEditTextVisible(int visibility)
    {
        editMessage.setVisibility(visibility);
    }

    public void setOkButtonClickListener(View.OnClickListener clickListener)
    {
        okClickListener = clickListener;
    }

    public void setOkButtonVisible(int visibility)
    {
        ok.setVisibility(visibility);
    }

    public void setOkCaption(String value)
    {
        ok.setText(value);
    }

    public void setRateButtonClickListener(View.OnClickListener clickListener)
    {
        rateClickListener = clickListener;
    }

    public void setRateButtonVisible(int visibility)
    {
        rate.setVisibility(visibility);
    }

    public void setRateCaption(String value)
    {
        rate.setText(value);
    }

    public Dialog getDialog()
    {
        return dialog;
    }

    /* Show the custom alert dialog */
    @SuppressLint("NewApi")
    public void show()
    {
        dialog = new Dialog(cntx);
        // This themed Dialog is the one kept. Its content view must be set before the findViewById
        // lookups below, which find nothing otherwise.
        dialog = new Dialog(cntx, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.custom_dialog);
        final RelativeLayout alertLayoutRotate = (RelativeLayout) dialog
                .findViewById(R.id.alert_layout_root);
        RelativeLayout alertLayout = (RelativeLayout) dialog
                .findViewById(R.id.alert_layout);
        btnLayout = (LinearLayout) dialog.findViewById(R.id.buttons_layout);

        alerTitleText = (TextView) dialog.findViewById(R.id.title);
        alertMessageText = (TextView) dialog.findViewById(R.id.message);
        TextView divider = (TextView) dialog.findViewById(R.id.divider);
        editMessage = (EditText) dialog.findViewById(R.id.edit_message);
        editMessage.setGravity(android.view.Gravity.TOP);
        editMessage.requestFocus();


        // Tablets get the medium text appearance and phones the small one. Bold and gray are
        // applied after it, so a text appearance that sets a style or color cannot undo them.
        if (SystemUtils.isTablet(cntx))
        {
            alerTitleText.setTextAppearance(cntx, android.R.style.TextAppearance_Medium);
            alertMessageText.setTextAppearance(cntx, android.R.style.TextAppearance_Medium);

        }
        else
        {
            alerTitleText.setTextAppearance(cntx, android.R.style.TextAppearance_Small);
            alertMessageText.setTextAppearance(cntx, android.R.style.TextAppearance_Small);
        }
        alerTitleText.setTypeface(null, Typeface.BOLD);
        alertMessageText.setTypeface(null, Typeface.BOLD);
        alerTitleText.setTextColor(Color.GRAY);
        alertMessageText.setTextColor(Color.GRAY);
        ok = (Button) dialog.findViewById(R.id.bt_ok);
        cancel = (Button) dialog.findViewById(R.id.bt_cancel);
        Logger.log("Dialog Type = " + dialogType);
        // Purely informative types keep only the OK button. A null dialogType matches none of
        // these, so dialogs from the other constructors show both buttons.
        if (dialogType == DialogsType.NO_NETWORK
                || dialogType == DialogsType.NETWORK_ERROR
                || dialogType == DialogsType.APP_INFO
                || dialogType == DialogsType.APP_CLOSE_ALERT
                || dialogType == DialogsType.APP_CLOSE_ACTIVITY)
        {
            setCancelButtonVisible(View.GONE);
        }
        rate = (Button) dialog.findViewById(R.id.bt);
        // The rate button always starts hidden; call setRateButtonVisible after show() to reveal
        // it.
        setRateButtonVisible(View.GONE);
        if (getButtonLayOrientation() == LinearLayout.VERTICAL)
        {
            // setWidth takes pixels, so stacked buttons get a fixed 380-pixel width.
            ok.setWidth(380);
            cancel.setWidth(380);
            rate.setWidth(380);
        }
        String okCaption = "OK";
        String cancelCaption = "Cancel";
        // If either lookup throws, both captions end up as the defaults. A failing OK lookup skips
        // the cancel lookup, and a failing cancel lookup has its OK value reset in the catch.
        try
        {
            okCaption = (cntx.getString(R.string.dlg_ok_text));
            cancelCaption = (cntx.getString(R.string.dlg_cancel_text));
        }
        catch (Exception e)
        {
            okCaption = "OK";

        }
        ok.setText(okCaption);
        cancel.setText(cancelCaption);
        if (SystemUtils.isTablet(cntx))
        {
            // Example: on a tablet with VERTICAL orientation the root layout becomes 400 wide, and
            // with any other orientation 480, both with wrap-content height. Phones keep the
            // layout's own size.
            int width = 480;
            if (getButtonLayOrientation() == LinearLayout.VERTICAL)
            {
                width = 400;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) alertLayoutRotate
                    .getLayoutParams();
            lp.width = width;
            lp.height = LayoutParams.WRAP_CONTENT;
            alertLayoutRotate.setLayoutParams(lp);

        }
        // A null title leaves the layout's own title text, while the message is set
        // unconditionally.
        if (alertTitle != null)
            alerTitleText.setText(alertTitle);
        divider.setVisibility(View.GONE);
        Logger.log("Show Dialog Event befr: " + alertTitle + "-----" + alertMessage);
        alertMessageText.setText(alertMessage);
        // The default OK handler dismisses first and then passes the context, model and type to
        // the inherited doOkay.
        if (okClickListener != null)
        {
            ok.setOnClickListener(okClickListener);
        }
        else
        {
            ok.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    doOkay(cntx, model, dialogType);
                }
            });
        }
        // The default cancel handler mirrors the OK one but calls doCancel without the model.
        if (cancelClickListener != null)
        {
            cancel.setOnClickListener(cancelClickListener);
        }
        else
        {
            cancel.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    doCancel(cntx, dialogType);
                }
            });
        }


        if (rateClickListener != null)
        {
            rate.setOnClickListener(rateClickListener);
        }
        else
        {
            // Without a custom listener the rate button only closes the dialog.
            rate.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

                }
            });
        }
        // The language comes from the stored locale code; for right-to-left languages the whole
        // root layout is mirrored after all the texts are in place.
        ResourceLoader resourceLoader = ResourceLoader.getInstance(UserPreferences.getLocaleCode(true));
        Logger.log("ResourceLoader::getLanguage" + resourceLoader.getLanguage());
        if (SystemUtils.isRTL(resourceLoader.getLanguage()))
        {
            UIUtils.setToRTL(alertLayoutRotate);
        }
        // Only with a non-null context is the built dialog actually displayed.
        if (cntx != null)
        {
            dialog.show();
        }
    }

    public void showProgressView(View view)
    {
        // Replaces the dialog field, so a later dismiss() closes this progress dialog rather than
        // an earlier alert. The caller supplies the whole content view.
        dialog = new Dialog(cntx, R.style.Theme_CustomProgress);
        dialog.setContentView(view);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // consume every key so the progress dialog cannot be dismissed
                return true;
            }
        });
        dialog.show();
    }

    /**
     *
     * @param isEnable --  true--> redownload enabled
     *                     false--> redownload disabled
     */
    public void setRedownload(boolean isEnable)
    {
        isRedownloadEnable=isEnable;
    }
    public boolean getRedownload()
    {
        return isRedownloadEnable;
    }

    public void setData()
    {
        Logger.log("Dialog Type : " + dialogType);
        // Switching on a null enum throws NullPointerException, so setData() needs the constructor
        // that takes a DialogsType. Types without a case keep the caller's title and message and
        // go straight to show().
        switch (dialogType)
        {
            case NOTIFY_UPDATE:
                alertTitle = ResourceLoader.getString("dialogue.APP_MAJOR_UPDATE_ALERT_TITLE");
                alertMessage = ResourceLoader.getString("dialogue.APP_MAJOR_UPDATE_NOTIFICATION_TEXT");
                break;
            case NO_NETWORK:
                alertTitle = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
                alertMessage = ResourceLoader.getString("dialogue.NO_INTERNET");
                break;
            // A non-empty title and message from the caller win; otherwise the update keys fill
            // them in. When a result equals its key name, ignoring case, a second lookup replaces
            // it: the default dialogue title for the title and the upgrade notification text for
            // the message.
            case NOTIFY_PLAYSTORE_UPDATE:


                if (alertTitle == null
                        || alertTitle.length() == 0)
                {
                    alertTitle = ResourceLoader.getString("dialogue.PLY_STORE_UPDATE_MSG_TITLE");
                }
                Logger.log("MinViewer_ ttile 1:"+alertTitle);

                if (alertTitle.equalsIgnoreCase("dialogue.PLY_STORE_UPDATE_MSG_TITLE")){
                    alertTitle = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
                }

                Logger.log("MinViewer_ ttile 2:"+alertTitle);

                if (alertMessage == null
                        || alertMessage.length() == 0)
                {
                    alertMessage = ResourceLoader.getString("dialogue.PLY_STORE_UPDATE_MSG_DESC");
                }
                Logger.log("MinViewer_ desc 1:"+alertMessage);

                if (alertMessage.equalsIgnoreCase("dialogue.PLY_STORE_UPDATE_MSG_DESC"))
                {
                    alertMessage = ResourceLoader.getString("dialogue.APP_UPGRADE_NOTIFICATION_TEXT");
                }

                break;

            case REPOCOPY_ERROR:


                // Same fill-if-empty pattern using the repository copy error keys; the key-name
                // checks here look up the same key again.
                if (alertTitle == null
                        || alertTitle.length() == 0)
                {
                    alertTitle = ResourceLoader.getString("dialogue.REPO_COPY_ERROR");
                }
                Logger.log("REPOCOPY_ERROR ttile 1:"+alertTitle);

                if (alertTitle.equalsIgnoreCase("dialogue.REPO_COPY_ERROR")){
                    alertTitle = ResourceLoader.getString("dialogue.REPO_COPY_ERROR");
                }

                Logger.log("REPOCOPY_ERROR ttile 2:"+alertTitle);

                if (alertMessage == null
                        || alertMessage.length() == 0)
                {
                    alertMessage = ResourceLoader.getString("dialogue.REPO_COPY_ERROR_DESC");
                }
                Logger.log("REPOCOPY_ERROR desc 1:"+alertMessage);

                if (alertMessage.equalsIgnoreCase("dialogue.REPO_COPY_ERROR_DESC"))
                {
                    alertMessage = ResourceLoader.getString("dialogue.REPO_COPY_ERROR_DESC");
                }
                Logger.log("REPOCOPY_ERROR desc 2:"+alertMessage);

                break;




            case LOCATION_NOT_DETECTED:
                alertTitle = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
                alertMessage = ResourceLoader.getString("dialogue.LABEL_LOCATER_LOCATION_NOTDETECTED");
                break;
            case NETWORK_ERROR:
                // Only the title is replaced; the message from the constructor or setter is kept.
                alertTitle = ResourceLoader.getString("error");
                break;
            case ERROR:
                alertTitle = ResourceLoader.getString("error");
                // Replaces any caller message with mContent when one is set.
                if (mContent != null)
                    alertMessage = mContent;
                break;
            case APP_INFO:
                alertTitle = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
                break;

        }
        Logger.log("Show Dialog Event : " + alertTitle + "-----" + alertMessage);
        // show() builds and displays the dialog with the values chosen above.
        show();
    }
}
