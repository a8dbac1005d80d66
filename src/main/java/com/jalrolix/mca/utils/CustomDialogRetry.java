/*
 * Abstract two-button dialog built from the dialog_retry layout. Each constructor asks for no
 * title before setting the content view, then calls initData, which looks up the cancel and retry
 * buttons and registers the dialog as their listener. onClick routes each button id to one of the
 * two abstract actions that subclasses supply. No constructor changes the window size.
 */
package com.jalrolix.mca.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalrolix.mca.R;

public abstract class CustomDialogRetry extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Set by initData during construction. The setters only swap the reference and do not attach
	 * the click listener to the new button.
	 */
	Button btnCancel, btnRetry;
	
	
	public Button getbtnCancel() {
		return btnCancel;
	}

	public void setbtnCancel(Button btnCancel) {
		this.btnCancel = btnCancel;
	}

	public Button getbtnRetry() {
		return btnRetry;
	}

	public void setbtnRetry(Button btnRetry) {
		this.btnRetry = btnRetry;
	}

	
	

	/**
	 * Applies the info-dialog style, so this dialog looks like CustomDialogInfo but keeps the
	 * default window size.
	 */
	public CustomDialogRetry(Context context) {
		super(context, R.style.style_info_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_retry);
		
		initData();
	}

	protected CustomDialogRetry(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_retry);
		initData();
	}

	public CustomDialogRetry(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_retry);
		initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}
	
	/**
	 * The cancel button's id in the layout is btnPopUpCancel, which onClick matches.
	 */
	private void initData() {
		btnCancel = (Button) this.findViewById(R.id.btnPopUpCancel);
		btnRetry = (Button) this.findViewById(R.id.btnRetry);
		
		btnCancel.setOnClickListener(this);
		btnRetry.setOnClickListener(this);
	}

	public abstract void setActionCancel();

	public abstract void setActionRetry();

	
	public void setNameButtonYes(int id){
		
	}
	
	public void setNameButtonNo(int id){
		
	}
	
	/**
	 * Unknown ids fall through to default and are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPopUpCancel:
			setActionCancel();
			break;
		case R.id.btnRetry:
			setActionRetry();
			break;
		default:
			break;
		}
	}

}
