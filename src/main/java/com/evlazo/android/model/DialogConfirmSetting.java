/*
 * Holds a confirm dialog's title and body plus two button texts that start empty; it is
 * Serializable, so it can travel in a Bundle.
 */
package com.evlazo.android.model;

import java.io.Serializable;

/**
 * Content of a ConfirmDialogFragment. Empty button texts keep the default labels.
 */
public class DialogConfirmSetting implements Serializable {

    private String title;
    private String text;
    private String okButton = "";
    private String cancelButton = "";

    /**
     * Title and text are fixed here, and the button texts keep their empty defaults.
     */
    public DialogConfirmSetting(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getOkButton() {
        return okButton;
    }

    public String getCancelButton() {
        return cancelButton;
    }
}
