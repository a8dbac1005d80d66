package com.jalrolix.mca.delegate;

/**
 * Told by the phonebook list when a contact is ticked or unticked.
 */
public interface OnAddContactListener {
    void addContact();

    void unCheck();

    void check();
}
