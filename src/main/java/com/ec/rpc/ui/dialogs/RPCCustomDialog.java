/*
 * Builds and shows a themed dialog with an optional title, description, text field and up to three
 * buttons, or instead a blocking progress dialog. The setters only record text, visibility codes
 * and listeners in fields. Nothing reaches the screen until show() inflates the layout and applies
 * them, so all configuration has to come before show(). Both show() and showDialog() store their
 * dialog in dialogue, which dismiss, isDialogueShowing and setDialogueCancellable act on.
 * showDialog also keeps its dialog in dialog for dismissDialog. A button without a listener gets
 * one that simply closes the dialog.
 */
package com.ec.rpc.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.R;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;

public class RPCCustomDialog {

    /**
     * The dialog currently managed: set by show() or showDialog(), and read by dismiss,
     * isDialogueShowing, setDialogueCancellable and the default button listener.
     */
    Dialog dialogue;

    Button confirmButton;
    Button cancelButton;
    Button retryButton;

    /**
     * Set only by showDialog(); dismissDialog acts on this field alone.
     */
    ProgressDialog dialog;
    /**
     * Text of the confirm button.
     */
    String confirmTitle = "";
    /**
     * Text of the cancel button.
     */
    String cancelTitle = "";
    /**
     * Text of the retry button.
     */
    String retryTitle = "";

    /**
     * Visibility codes applied in show() through setVisibilityStatus; the edit box and the retry
     * button start hidden, the rest visible.
     */
    int visibleTitle = View.VISIBLE;
    int visibleDescription = View.VISIBLE;
    int visibleEditBox = View.GONE;
    int visibleConfirm = View.VISIBLE;
    int visibleCancel = View.VISIBLE;
    int visibleRetry = View.GONE;

    int orientation;
    private Context mContext;
    private String title = "";
    private String description = "";
    View.OnClickListener confirmButtonListener;
    View.OnClickListener cancelButtonListener;
    View.OnClickListener retryButtonListener ;

    public RPCCustomDialog(Context context) {
        this.mContext = context;
    }

    public void showDialog(String mMessage, String msg) {
        // The final true requests an indeterminate progress indicator; both fields then point to
        // the same ProgressDialog.
        dialogue = dialog = ProgressDialog.show(mContext, mMessage, msg, true);
    }

    public void setDialogueCancellable(Boolean isCancelable) {
        if (dialogue != null)
            dialogue.setCancelable(isCancelable);
    }

    public void setTitle(String value){
        title = value;
    }

    public void setDescription(String value){
        description= value;
    }

    public void setTitleVisibility(int value){
        visibleTitle= value;
    }

    public void setDescriptionVisibility(int value){
        visibleDescription= value;
    }

    public void setEditTextVisibility(int value){
        visibleEditBox= value;
    }

    public int getButtonLayOrientation() {
        return orientation;
    }

    public void setButtonLayOrientation(int value){
        orientation= value;
    }

    public void setConfirmButtonText(String value){
        confirmTitle= value;
    }

    public void setCancelButtonText(String value){
        cancelTitle= value;
    }

    public void setRetryButtonText(String value){
        retryTitle= value;
    }

    /**
     * Giving a listener also makes the button visible, and the same holds for the cancel and retry
     * setters; a later visibility call can still hide it.
     */
    public void setConfirmButtonListeners(View.OnClickListener confirmButtonListen){
        this.setConfirmButtonVisibility(View.VISIBLE);
        this.confirmButtonListener = confirmButtonListen;
    }

    public void setConfirmButtonVisibility(int value){
        this.visibleConfirm = value;
    }

    public void setCancelButtonListeners(View.OnClickListener confirmButtonListen){
        this.setCancelButtonVisibility(View.VISIBLE);
        this.cancelButtonListener = confirmButtonListen;
    }

    public void setCancelButtonVisibility(int value){
        this.visibleCancel = value;
    }

    public void setRetryButtonListeners(View.OnClickListener confirmButtonListen){
        this.setRetryButtonVisibility(View.VISIBLE);
        this.retryButtonListener = confirmButtonListen;
    }

    public void setRetryButtonVisibility(int value){
        this.visibleRetry = value;
    }

    public Dialog getDialogue() {
        return dialogue;
    }

    public boolean isDialogueShowing(){
        if(dialogue != null)
            return dialogue.isShowing();
        return false;
    }
    public void dismiss(){
        if (dialogue != null)
            dialogue.dismiss();
    }


    public void show(){



        // Built with the context given to the constructor; each call
        // creates a new Dialog.
        dialogue = new Dialog(mContext,R.style.Theme_CustomDialog);

        dialogue.setContentView(R.layout.custom_dialogue);
        // Views are looked up from the content set just above, so setter calls made after show()
        // returns do not reach this dialog.
        dialogue.show();

        RelativeLayout feedback_root = (RelativeLayout) dialogue.findViewById(R.id.feedback_root);
        LinearLayout textView_root = (LinearLayout) dialogue.findViewById(R.id.text_view);
        TextView titleView= (TextView) textView_root.findViewById(R.id.title);
        setVisibilityStatus(titleView, visibleTitle);
        // An empty title overrides visibleTitle and also hides the divider beneath it; an empty
        // description is likewise hidden below, with no divider involved.
        if(!title.equals("")){
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
            LinearLayout shape = (LinearLayout)  textView_root.findViewById(R.id.divider);
            shape.setVisibility(View.GONE);
        }
        TextView descriptionView= (TextView) textView_root.findViewById(R.id.description);
        setVisibilityStatus(descriptionView, visibleDescription);
        if(!description.equals("")){
            descriptionView.setText(description);
        }else{
            descriptionView.setVisibility(View.GONE);
        }

        TextView editableTextView= (TextView) textView_root.findViewById(R.id.feedback_res);
        setVisibilityStatus(editableTextView, visibleEditBox);
        // The optional text field lays its text out from the top and is given focus.
        editableTextView.setGravity(Gravity.TOP);

        editableTextView.requestFocus();

        LinearLayout button_root = (LinearLayout) feedback_root.findViewById(R.id.button_view);
        setButtonStatus(button_root, R.id.action_confirm, visibleConfirm, confirmTitle, confirmButtonListener);
        setButtonStatus(button_root, R.id.action_cancel, visibleCancel, cancelTitle, cancelButtonListener);
        setButtonStatus(button_root, R.id.action_retry, visibleRetry, retryTitle, retryButtonListener);


    }

    public void setVisibilityStatus(View view , int value){
        Logger.log("setVisibilityStatus:: " + value);
        // Only -1, 8 and 0 are acted on, mapping to INVISIBLE, GONE and VISIBLE; View.GONE is 8
        // and View.VISIBLE is 0, and any other value leaves the view's visibility unchanged.
        if(value == -1){
            view.setVisibility(View.INVISIBLE);
        }else if(value == 8){
            view.setVisibility(View.GONE);
        }else if(value == 0){
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonStatus(LinearLayout root, int idResource, int visibleConfirm, String confirmTitle, View.OnClickListener listener) {
        Button btn = (Button) root.findViewById(idResource);


        setVisibilityStatus(btn,visibleConfirm);
        // An empty text keeps whatever label the layout gives the button.
        if(!confirmTitle.equals("")){
            btn.setText(confirmTitle);
        }

        // A supplied listener replaces the default entirely, so it must close the dialog itself if
        // that is wanted.
        if(listener != null)
            btn.setOnClickListener(listener);
        else{
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.log("setOnClickListener");
                    // Reads the field at click time, so it closes whichever dialog was stored
                    // last.
                    dialogue.dismiss();
                }
            });
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }


}
