package com.jalrolix.mca.delegate;

/**
 * Told when the device's contacts change.
 */
public interface OnUpdateContactListener {
    void updateContactSync();

    void updateHistoryCall();
}
