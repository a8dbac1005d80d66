/*
 * Builds a two-button dialog that subclasses complete. Each constructor hides the window title,
 * inflates the sync-contact layout and calls initData, which sets the title from setText and
 * routes both buttons through onClick. Subclasses provide the text and the yes and no reactions.
 */
package com.jalrolix.mca.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.mca.R;

public abstract class DialogSyncContact extends Dialog implements android.view.View.OnClickListener{

    TextView tvTittle;
    Button btYes;
    Button btCancel;


    protected DialogSyncContact(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sync_contact_layout);
        initData();
    }

    public DialogSyncContact(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sync_contact_layout);
        initData();
    }

    public DialogSyncContact(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_sync_contact_layout);

        initData();
    }

    public Button getBtCancel() {
        return btCancel;
    }

    /**
     * Swapping either button only affects the getters and the setNameButton methods. The click
     * listeners stay on the buttons found in initData.
     */
    public void setBtCancel(Button btCancel) {
        this.btCancel = btCancel;
    }

    public Button getBtYes() {
        return btYes;
    }

    public void setBtYes(Button btYes) {
        this.btYes = btYes;
    }

    /**
     * Called from the constructor, so the subclass's setText runs before the subclass's field
     * initializers and must not rely on them.
     */
    private void initData() {
        tvTittle = (TextView) findViewById(R.id.dialogvip_textview);
        tvTittle.setText(setText());
        btYes = (Button) findViewById(R.id.dialog__button_yes);
        btCancel = (Button) findViewById(R.id.dialog__button_no);
        btYes.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The yes button goes to setActionYes and the no button to setActionNo. Any other view id
        // is ignored.
        switch (v.getId()) {
            case R.id.dialog__button_yes:
                setActionYes();
                break;
            case R.id.dialog__button_no:
                setActionNo();
                break;
            default:
                break;
        }
    }

    public abstract void setActionYes();
    public abstract void setActionNo();
    public abstract String setText();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setNameButtonYes(int resourceId) {
        btYes.setText(resourceId);
    }
    /**
     * Takes a string resource id for the no button's label.
     */
    public void setNameButtonNo(int resourceId) {
        btCancel.setText(resourceId);
    }
}
