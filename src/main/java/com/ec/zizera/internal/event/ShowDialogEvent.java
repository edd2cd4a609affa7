/*
 * Describes a dialog to show: its DialogsType, and either a title and description or a
 * ChangeManager model type. Up to three click listeners, for the confirm, cancel and retry
 * buttons, can be set afterwards. Which fields are filled depends on the constructor chosen, and
 * the rest stay null.
 */
package com.ec.zizera.internal.event;

import android.view.View;

import com.ec.zizera.internal.version.ChangeManager;
import com.ec.zizera.ui.dialogs.DialogsType;

/**
 * Defines the Event for Launching the Custom Dialog based on the Dialog Type (from the DialogsType enum)
 */
public class ShowDialogEvent {

    /**
     * Null when the title/description or type-only constructor is used.
     */
    private ChangeManager.ModelType model;

    private DialogsType mDtype;
    String title;
    String description;

    /**
     * All three listeners start null, and only their setters assign them.
     */
    View.OnClickListener confirmButtonListener;
    View.OnClickListener cancelButtonListener;
    View.OnClickListener retryButtonListener;

    /**
     * In the text form, model stays null, as it does in the type-only form.
     */
    public ShowDialogEvent(DialogsType mDtype, String title, String description) {
        this.title = title;
        this.description = description;
        this.mDtype = mDtype;
    }

    /**
     * In the model form, title and description stay null.
     */
    public ShowDialogEvent(ChangeManager.ModelType model, DialogsType dType) {
        this.mDtype = dType;
        this.model = model;
    }

    /**
     * Sets model to null explicitly, though the field would be null anyway.
     */
    public ShowDialogEvent(DialogsType dType) {
        this.mDtype = dType;
        this.model = null;
    }

    public View.OnClickListener getConfirmButtonListener() {
        return confirmButtonListener;
    }

    public void setConfirmButtonListener(View.OnClickListener confirmButtonListener) {
        this.confirmButtonListener = confirmButtonListener;
    }

    public View.OnClickListener getCancelButtonListener() {
        return cancelButtonListener;
    }

    public void setCancelButtonListener(View.OnClickListener cancelButtonListener) {
        this.cancelButtonListener = cancelButtonListener;
    }

    public View.OnClickListener getRetryButtonListener() {
        return retryButtonListener;
    }

    public void setRetryButtonListener(View.OnClickListener retryButtonListener) {
        this.retryButtonListener = retryButtonListener;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public DialogsType getDtype() {
        return mDtype;
    }

    public ChangeManager.ModelType getModel() {
        return model;
    }
}
