/*
 * Callback pair through which DialogUlti's dialogs report confirm and cancel.
 */
package com.jalrolix.mca.utils;

public interface DialogListener {
    public abstract void onOkClick();

    public abstract void onCancelClick();
}
