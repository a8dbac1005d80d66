/*
 * Static helpers that build and show AlertDialogs in the device-default light theme and relay
 * button presses to an optional DialogListener. The String variants parse the message with
 * Html.fromHtml, while the Html variants take an already built Spanned. The two-button dialogs
 * send both the negative button and a cancel to onCancelClick and color their buttons once shown.
 * The one-button dialogs report only onOkClick. Each method catches and prints any exception, so
 * the caller gets no signal when a dialog fails.
 */
package com.jalrolix.mca.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.jalrolix.mca.R;

public class DialogUlti {

	
	/**
	 * Dialog YES-NO
	 */
	public static void showDialogYesNo(final Activity activity, String title, String message, String yes, String no,
			boolean iscancel, final DialogListener dialogListener) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// The message is parsed as HTML markup, so characters such as < and & must be escaped
			// to appear literally.
			builder.setTitle(title).setMessage(Html.fromHtml(message))
			.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A null listener is allowed; the dialog then simply closes.
					if (dialogListener != null) {
						dialogListener.onOkClick();
					}
				}
			}).setNegativeButton(no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (dialogListener != null) {
						dialogListener.onCancelClick();
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				// A cancel, such as the back key when iscancel is true, arrives here too. The
				// listener therefore cannot tell cancel from the no button.
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialogListener != null) {
						dialogListener.onCancelClick();
					}

				}
			}).setCancelable(iscancel);
			final AlertDialog dialog = builder.create();
			// getButton returns the buttons only once the dialog has been shown, so the colors are
			// applied in the show listener instead of right after create.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialogInterface) {
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.grey_1));
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.darkSkyBlue));
				}
			});
			dialog.show();

		} catch (Exception e) {
			// A failure is only printed, and the method returns normally.
			e.printStackTrace();
		}

	}

	/**
	 * Dialog YES-NO
	 */
	public static void showDialogYesNoHtml(final Activity activity, String title, Spanned message, String yes, String no,
			boolean iscancel, final DialogListener dialogListener) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// The message is used as given, so spans built by the caller keep their styling and no
			// HTML parsing happens here.
			builder.setTitle(title).setMessage(message)
			.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogListener != null) {
						dialogListener.onOkClick();
					}
				}
			}).setNegativeButton(no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (dialogListener != null) {
						dialogListener.onCancelClick();
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialogListener != null) {
						dialogListener.onCancelClick();
					}

				}
			}).setCancelable(iscancel);
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialogInterface) {
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.grey_1));
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.darkSkyBlue));
				}
			});
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


    /**
     * No cancel listener is set, so dismissing with back when iscancel is true calls neither
     * listener method.
     */
    public static void showDialogOk(Activity activity, String title, String message, String ok , boolean iscancel,
                                    final DialogListener dialogListener) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(title).setMessage(Html.fromHtml(message)).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogListener != null) {
                        dialogListener.onOkClick();
                    }
                }
            }).setCancelable(iscancel);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Behaves like showDialogOk, but takes a prebuilt Spanned message.
	 */
	public static void showDialogOkHtml(Activity activity, String title, Spanned message, String ok , boolean iscancel,
			final DialogListener dialogListener) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(title).setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogListener != null) {
                        dialogListener.onOkClick();
                    }
                }
            }).setCancelable(iscancel);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
}
