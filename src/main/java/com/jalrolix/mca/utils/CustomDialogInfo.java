/*
 * Abstract three-button dialog built from the dialog_info layout. Each constructor asks for no
 * title before setting the content view, because Android rejects a feature request once content is
 * added. It then calls initData, which looks up the buttons, labels the registry button with the
 * subclass's setText() and registers the dialog as their click listener. onClick routes each
 * button id to one of the three abstract actions that subclasses supply. Because setText() runs
 * during construction, a subclass override sees its own fields before they are initialised.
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

public abstract class CustomDialogInfo extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Set by initData during construction. The setters only swap the reference and do not attach
	 * the click listener to the new button.
	 */
	Button btnRegistry, btnRemind, btnNoRemind;
	
	public Button getBtnRegistry() {
		return btnRegistry;
	}

	public void setBtnRegistry(Button btnRegistry) {
		this.btnRegistry = btnRegistry;
	}

	public Button getBtnRemind() {
		return btnRemind;
	}

	public void setBtnRemind(Button btnRemind) {
		this.btnRemind = btnRemind;
	}

	public Button getBtnNoRemind() {
		return btnNoRemind;
	}

	public void setBtnNoRemind(Button btnNoRemind) {
		this.btnNoRemind = btnNoRemind;
	}
	

	/**
	 * Applies the info-dialog style and stretches the window to fill the screen in both
	 * directions; the other constructors skip the stretch.
	 */
	public CustomDialogInfo(Context context) {
		super(context, R.style.style_info_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
	            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		initData();
	}

	protected CustomDialogInfo(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		initData();
	}

	public CustomDialogInfo(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}
	
	/**
	 * Runs from every constructor after setContentView, so findViewById can find the buttons in
	 * dialog_info.
	 */
	private void initData() {
		btnRegistry = (Button) this.findViewById(R.id.btnRegistry);
		btnRegistry.setText(setText());
		btnRemind = (Button) this.findViewById(R.id.btnRemind);
		btnNoRemind = (Button) this.findViewById(R.id.btnNoRemind);
		
		btnRegistry.setOnClickListener(this);
		btnRemind.setOnClickListener(this);
		btnNoRemind.setOnClickListener(this);
	}

	public abstract void setActionRegistry();

	public abstract void setActionRemind();

	public abstract void setActionNoRemind();
	
	public void setNameButtonYes(int id){
		
	}
	
	public void setNameButtonNo(int id){
		
	}
	
	public abstract String setText();
	
	/**
	 * Unknown ids fall through to default and are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegistry:
			setActionRegistry();
			break;
		case R.id.btnRemind:
			setActionRemind();
			break;
		case R.id.btnNoRemind:
			setActionNoRemind();
			break;
		default:
			break;
		}
	}

	
	

}
