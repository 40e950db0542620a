/*
 * Holds a dialog's title, message, cancelability and keyboard save-state flag behind chaining
 * setters. It writes them to a Parcel so that BaseDialogFragment can keep them across recreation.
 */
package com.velsalix.app.avm.dialogues.dialog.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class BaseDialogSettings implements Parcelable {

    private String title;
    private String message;
    /**
     * Dialogs are cancelable unless set otherwise.
     */
    private boolean isCancelable = true;
    private boolean isKeyboardSaveState;

    public BaseDialogSettings() {
    }

    /**
     * Reads in the order writeToParcel writes: title, message, then a two-element boolean array
     * holding cancelable and keyboard save state.
     */
    protected BaseDialogSettings(Parcel in) {
        setTitle(in.readString());
        setMessage(in.readString());

        boolean[] booleanArray = new boolean[2];
        in.readBooleanArray(booleanArray);
        setCancelable(booleanArray[0]);
        setKeyboardSaveState(booleanArray[1]);
    }

    public BaseDialogSettings reloadText(String title, String message) {
        this.title = title;
        this.message = message;
        return this;
    }

    /**
     * Replaces the message and clears the title; ValidationDialog, for example, hides its header
     * for a null title.
     */
    public BaseDialogSettings reloadMessage(String message) {
        this.title = null;
        this.message = message;
        return this;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public BaseDialogSettings setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public BaseDialogSettings setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Package-private; BaseDialogFragment reads it before showing.
     */
    boolean isCancelable() {
        return isCancelable;
    }

    public BaseDialogSettings setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        return this;
    }

    /**
     * Package-private; BaseDialogFragment uses it to decide whether to reopen a keyboard it hid on
     * show.
     */
    boolean isKeyboardSaveState() {
        return isKeyboardSaveState;
    }

    public BaseDialogSettings setKeyboardSaveState(boolean isKeyboardSaveState) {
        this.isKeyboardSaveState = isKeyboardSaveState;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeBooleanArray(new boolean[] {
                isCancelable,
                isKeyboardSaveState
        });
    }

    /**
     * Rebuilds instances through the parcel constructor, so the read order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<BaseDialogSettings> CREATOR = new Parcelable.Creator<BaseDialogSettings>() {
        @Override
        public BaseDialogSettings createFromParcel(Parcel source) {
            return new BaseDialogSettings(source);
        }

        @Override
        public BaseDialogSettings[] newArray(int size) {
            return new BaseDialogSettings[size];
        }
    };
}
