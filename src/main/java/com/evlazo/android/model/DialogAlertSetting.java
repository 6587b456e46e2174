/*
 * Holds the title, body, optional button and checkbox texts and a numeric id for an alert dialog.
 * Being Serializable, it can travel in a Bundle or Intent extra.
 */
package com.evlazo.android.model;

import java.io.Serializable;

/**
 * Content of an AlertDialogFragment. An empty OK text keeps the default label; empty cancel or
 * checkbox texts leave that button or checkbox out.
 */
public class DialogAlertSetting implements Serializable {

    private String title;
    private String text;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int dialogId;
    /**
     * Text fields start as empty strings rather than null, so their getters return null only if a
     * setter was given null.
     */
    private String okButton = "";
    private String cancelButton = "";
    private String checkboxText = "";

    public DialogAlertSetting(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public DialogAlertSetting(String title, String text, int dialogId) {
        this(title, text);
        this.dialogId = dialogId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getDialogId() {
        return dialogId;
    }

    public String getOkButton() {
        return okButton;
    }

    public void setOkButton(String okButton) {
        this.okButton = okButton;
    }

    public String getCancelButton() {
        return cancelButton;
    }

    public void setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
    }

    public String getCheckboxText() {
        return checkboxText;
    }

    /**
     * Unlike the other setters it returns this, allowing new DialogAlertSetting(title,
     * text).setCheckboxText(label) in one expression.
     */
    public DialogAlertSetting setCheckboxText(String checkboxText) {
        this.checkboxText = checkboxText;
        return this;
    }
}
