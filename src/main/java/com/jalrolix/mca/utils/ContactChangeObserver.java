/*
 * Watches a content source and, on each change notification delivered on the given Handler, asks
 * the listener to re-sync contacts and then refresh call history.
 */
package com.jalrolix.mca.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.jalrolix.mca.delegate.OnUpdateContactListener;

public class ContactChangeObserver extends ContentObserver {
	public Context Contexto = null;
	private OnUpdateContactListener updateContactListener;

	public ContactChangeObserver(Handler handler,OnUpdateContactListener updateContactListener) {
		super(handler);
		this.updateContactListener = updateContactListener;
	}

	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
			// If updateContactSync throws, updateHistoryCall is skipped and the exception is only
			// printed, so the observer stays registered and reacts to the next change.
			updateContactListener.updateContactSync();
			updateContactListener.updateHistoryCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
