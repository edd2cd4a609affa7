package com.ec.rpc.event;

import com.ec.rpc.ui.dialogs.DialogsType;

/**
 * Used to launch custom dialog.
 */
public class CustomDialogEvent {

    String title;
    String description;
    DialogsType dialogID;

    /**
     * Instantiates a new Custom dialog event.
     *
     * @param dialogID    the dialog id
     * @param title       the title
     * @param description the description
     */
    public CustomDialogEvent(DialogsType dialogID, String title, String description) {

        // All three values are stored as given, null included, and the getters return them
        // unchanged.
        this.title = title;
        this.description = description;
        this.dialogID = dialogID;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets dialog id.
     *
     * @return the dialog id
     */
    public DialogsType getDialogID() {
        return dialogID;
    }

}
