/*
 * A configurable dialog that stays unrendered until show() runs, with setData() as the usual entry
 * point. Setters only record the title, description, visibility codes, button texts and listeners.
 * setData() first fills in default texts chosen by DialogsType through ResourceLoader, then calls
 * show(), which inflates custom_dialogue and applies the stored state. Settings must therefore be
 * made before show(), because changes made later do not reach a dialog that is already shown.
 * showDialog() is a separate path that shows a plain ProgressDialog and ignores all stored state.
 */
package com.selravik.catalogue.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZDialog;

public class ZCustomDialog extends ZDialog {
	
	/**
	 * The dialog currently held, set by show() or showDialog(). dismiss(),
	 * setDialogueCancellable() and isDialogueShowing() act on it and do nothing while it is null.
	 */
	Dialog dialogue;
	DialogsType dialogType;
	/**
	 * Set only by showDialog(), so dismissDialog() requires that showDialog() has already run.
	 */
	ProgressDialog dialog;
	int orientation;
	
	OnClickListener confirmButtonListener;
	OnClickListener cancelButtonListener;
	OnClickListener retryButtonListener;
	
	/**
	 * An empty title keeps the text declared in the layout, because setButtonStatus calls setText
	 * only for non-empty titles.
	 */
	String confirmTitle = "";
	String cancelTitle = "";
	String retryTitle = "";
	
	/**
	 * Visibility codes are read by setVisibilityStatus: View.VISIBLE, View.GONE, or -1 for
	 * invisible.
	 */
	int visibleTitle = View.VISIBLE;
	int visibleDescription = View.VISIBLE;
	int visibleEditBox = View.GONE;
	
	int visibleConfirm = View.VISIBLE;
	int visibleCancel = View.VISIBLE;
	/**
	 * Retry stays hidden until a retry listener is set or its visibility is changed.
	 */
	int visibleRetry = View.GONE;
	private Context mContext;
	
	private String title = "";
	private String description = "";
	
	public ZCustomDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * The title and description stored here are what setData() keeps as caller overrides for some
	 * types, such as NOTIFY_PLAYSTORE_UPDATE and REPOCOPY_ERROR.
	 */
	public ZCustomDialog(Context context, DialogsType dialogType,
			String title, String description, final boolean isEditText) {
		super(context);
		mContext = context;
		this.title = title;
		this.description = description;
		this.dialogType = dialogType;
	}
	
	public void setDialogType(DialogsType dialogType) {
		this.dialogType = dialogType;
	}
	
	public void showDialog(String title, String msg) {
		// Shows an indeterminate progress dialog at once. Both fields point to it, so either
		// dismiss() or dismissDialog() closes it.
		this.dialogue = this.dialog = ProgressDialog.show(mContext, title, msg, true);
	}
	
	
	
	public void setDialogueCancellable(Boolean flag) {

		// Affects only a dialog that already exists. Called before show(), it does nothing, and
		// the flag is not kept for later.
		if (dialogue != null)
			dialogue.setCancelable(flag);
	}
	
	public void setTitle(String title) {

		// An empty title makes show() hide both the title view and its divider.
		this.title = title;
	}

	/**
	 * Set description for the dialog
	 * 
	 * @param description
	 */
	public void setDescription(String description) {

		this.description = description;
	}

	public void setTitleVisibility(int value) {
		
		this.visibleTitle = value;
	}
	
	public void setDescriptionVisibility(int value) {
		
		this.visibleDescription = value;
	}

	public void setEditTextVisibility(int value) {
		
		this.visibleEditBox = value;
	}

	public int getButtonLayOrientation() {
		
		return orientation;
	}

	/**
	 * Use LinearLayout orientation
	 * 
	 * @param value
	 */
	public void setButtonLayOrientation(int value) {
		
		this.orientation = value;
	}

	/**
	 * Set button text. if invisible, no need to set
	 * 
	 * @param text
	 */
	public void setConfirmButtonText(String text) {
		
		this.confirmTitle = text;
	}

	public void setCancelButtonText(String text) {
		
		this.cancelTitle = text;
	}

	public void setRetryButtonText(String text) {
		
		this.retryTitle = text;
	}

	/**
	 * Declare button action; this also makes the button visible
	 * @param listener
	 */
	public void setConfirmButtonListeners(OnClickListener listener) {
		// The button is forced visible here, so a call to setConfirmButtonVisibility(View.GONE)
		// must come after this one to hide it.
		setConfirmButtonVisibility(View.VISIBLE);
		this.confirmButtonListener = listener;
	}

	public void setConfirmButtonVisibility(int value) {
		
		this.visibleConfirm = value;
	}
	
	public void setCancelButtonListeners(OnClickListener listener) {
		// Same rule as confirm: this call makes cancel visible, so any hiding call must come after
		// it.
		setCancelButtonVisibility(View.VISIBLE);
		this.cancelButtonListener = listener;
	}

	public void setCancelButtonVisibility(int value) {
		this.visibleCancel = value;
	}
	public void setRetryButtonListeners(OnClickListener listener) {
		// Makes retry visible even though it is hidden by default.
		setRetryButtonVisibility(View.VISIBLE);
		this.retryButtonListener = listener;
	}

	public void setRetryButtonVisibility(int value) {
		this.visibleRetry = value;
	}

	public Dialog getDialogue() {
		return dialogue;
	}
	public boolean isDialogueShowing() {
		if (dialogue != null)
		return dialogue.isShowing();
		return false;
	}
	
	public void dismiss() {
		if (dialogue != null)
			dialogue.dismiss();
	}

	public void show() {
		
        // Each call builds a fresh dialog and shows it before filling it. The view lookups below
        // rely on custom_dialogue containing every id that is used.
        dialogue = new Dialog(mContext, R.style.Theme_CustomDialog);
        dialogue.setContentView(R.layout.custom_dialogue);
        // show it
        dialogue.show();
        
        RelativeLayout feedback_root = (RelativeLayout) dialogue.findViewById(R.id.feedback_root);
        LinearLayout textView_root = (LinearLayout) dialogue.findViewById(R.id.text_view);
        TextView titleView = (TextView) textView_root.findViewById(R.id.title);
        // Visibility is applied first, and an empty title then forces GONE, so an empty title
        // stays hidden even when visibleTitle is VISIBLE.
        setVisibilityStatus(titleView, visibleTitle);
        if (!title.equals("")) {
            titleView.setText(title);
        } else {
        	titleView.setVisibility(View.GONE);
        	LinearLayout shape = (LinearLayout) textView_root.findViewById(R.id.divider);
        	shape.setVisibility(View.GONE);
        }
        
        TextView descriptionView = (TextView) textView_root.findViewById(R.id.description);
        // Same order as the title: an empty description overrides visibleDescription with GONE.
        setVisibilityStatus(descriptionView, visibleDescription);
        if (!description.equals("")) {
            descriptionView.setText(description);
        } else {
        	descriptionView.setVisibility(View.GONE);
        }
        
        TextView editableTextView = (TextView) textView_root.findViewById(R.id.feedback_res);
        // The feedback text box is shown or hidden by visibleEditBox.
        setVisibilityStatus(editableTextView, visibleEditBox);
        editableTextView.setGravity(Gravity.TOP);
        editableTextView.requestFocus();
        
        // These four types offer a single action. Cancel is hidden, and any confirm listener set
        // earlier is replaced by one that ends the process. visibleCancel is changed on the object
        // itself, so a later show() also leaves cancel hidden.
        if(dialogType == DialogsType.NO_NETWORK || dialogType ==  DialogsType.NETWORK_ERROR
                || dialogType ==  DialogsType.APP_CLOSE_ALERT || dialogType ==  DialogsType.APP_CLOSE_ACTIVITY) {
        	
        	visibleCancel = View.GONE;
        	confirmButtonListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                    Logger.log("CloseApp: coming here in closing the app");
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                    System.exit(0);
                }
            };
        }
        
       
        LinearLayout button_root = (LinearLayout) feedback_root.findViewById(R.id.button_view);
        // All three buttons are wired whether or not they are visible, each with its stored
        // visibility, text and listener.
        setButtonStatus(button_root, R.id.action_confirm, visibleConfirm, confirmTitle, confirmButtonListener);
        setButtonStatus(button_root, R.id.action_cancel, visibleCancel, cancelTitle, cancelButtonListener);
        setButtonStatus(button_root, R.id.action_retry, visibleRetry, retryTitle, retryButtonListener);
	}
	
	/**
	 * Maps a code to a visibility: -1 gives INVISIBLE, View.GONE (8) gives GONE and View.VISIBLE
	 * (0) gives VISIBLE. Any other value, including View.INVISIBLE (4), matches no branch and
	 * leaves the view as it was.
	 */
	public void setVisibilityStatus(View view, int value) {
		
		Logger.log("setVisibilityStatus:: "+value);
		if (value == -1) { // INVISIBLE
			view.setVisibility(View.INVISIBLE);
		} else if (value == View.GONE) { // GONE
			view.setVisibility(View.GONE);
		} else if (value == View.VISIBLE) { // VISIBLE
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public void setButtonStatus(LinearLayout root, int resId, int visibility,
			String title, final OnClickListener listener) {
		

		Button btn = (Button) root.findViewById(resId);
		
		setVisibilityStatus(btn, visibility);
		
		if (!title.equals(""))
			btn.setText(title);
		
		// Every click first dismisses the dialog and then calls the caller's listener, so
		// listeners run after the dialog has closed. A null listener just closes it.
		btn.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Logger.log("setOnClickListener");
            	dialogue.dismiss();
            	if (listener != null) {
                  listener.onClick(view);
            	}
            }
		});
	}
	
	
	public void dismissDialog(){
		this.dialog.dismiss();
	}
	
	/**
	 * Fills default texts according to dialogType and then displays the dialog through show().
	 * dialogType must be set beforehand, because a switch on null throws NullPointerException.
	 */
	public void setData() {
		Logger.log("Dialog Type : " + dialogType);
		switch (dialogType) {
		// Only the title is replaced; a caller's description is kept.
		case APP_INFO:
			// Set default title
			title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
			break;
		// Both texts are always replaced, so caller values are discarded for this type.
		case NO_NETWORK:
			// Set default title and description
			title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
			description = ResourceLoader.getString("dialogue.NO_INTERNET");
			break;
		case LOCATION_NOT_DETECTED:
			// Set default title and description
			title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
			description = ResourceLoader.getString("dialogue.LABEL_LOCATER_LOCATION_NOTDETECTED");
			break;
		case NOTIFY_UPDATE:
			title = ResourceLoader.getString("dialogue.APP_MAJOR_UPDATE_ALERT_TITLE");
			description = ResourceLoader.getString("dialogue.APP_MAJOR_UPDATE_NOTIFICATION_TEXT");
			break;
		// Caller texts are kept unless they are empty. If a loaded text equals its own key string,
		// compared ignoring case, a more general key is loaded instead.
		case NOTIFY_PLAYSTORE_UPDATE:
			
			if(title == null || title.length() == 0)
				title = ResourceLoader.getString("dialogue.PLY_STORE_UPDATE_MSG_TITLE");
			Logger.log("MinViewer_ ttile 1:"+title);
			if(title.equalsIgnoreCase("dialogue.PLY_STORE_UPDATE_MSG_TITLE"))
				title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
			Logger.log("MinViewer_ ttile 2:"+title);
			if(description == null || description.length() == 0)
				description = ResourceLoader.getString("dialogue.PLY_STORE_UPDATE_MSG_DESC");
			Logger.log("MinViewer_ desc 1:"+description);
			if(description.equalsIgnoreCase("dialogue.PLY_STORE_UPDATE_MSG_DESC"))
				description = ResourceLoader.getString("dialogue.APP_UPGRADE_NOTIFICATION_TEXT");
			break;
		case REPOCOPY_ERROR:
			// Empty caller texts are loaded from the REPO_COPY_ERROR keys; non-empty ones are
			// kept.
			if(title == null || title.length() == 0)
				title = ResourceLoader.getString("dialogue.REPO_COPY_ERROR");
			Logger.log("REPOCOPY_ERROR ttile 1:"+title);
			if(title.equalsIgnoreCase("dialogue.REPO_COPY_ERROR"))
				title = ResourceLoader.getString("dialogue.REPO_COPY_ERROR");
			Logger.log("REPOCOPY_ERROR ttile 2:"+title);
			if(description == null || description.length() == 0)
				description = ResourceLoader.getString("dialogue.REPO_COPY_ERROR_DESC");
			Logger.log("REPOCOPY_ERROR desc 1:"+description);
			if(description.equalsIgnoreCase("dialogue.REPO_COPY_ERROR_DESC"))
				description = ResourceLoader.getString("dialogue.REPO_COPY_ERROR_DESC");
			Logger.log("REPOCOPY_ERROR desc 2:"+description);
			break;	
		// The title is always replaced, and a caller's description is kept. Without one, the text
		// is the no-internet message when the network is unavailable and the unknown-error message
		// when it is available.
		case NETWORK_ERROR:
			// Set default title and description
			title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
			if (description == null || description.length() == 0) {
				description = !NetworkManager.isNetworkAvailable() ? ResourceLoader.getString("dialogue.NO_INTERNET") :ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
			}
			break;
		case ERROR:
			// Set default title and description
			title = ResourceLoader.getString("error");
			// The description is the literal "Error", not a resource lookup.
			description = "Error";
			break;
		// Other types keep whatever title and description are already stored.
		default:
			break;
		}
		
		Logger.log("Show Dialog Event : " + title + "-----" + description);
		
		show();
	}
	
	
}
