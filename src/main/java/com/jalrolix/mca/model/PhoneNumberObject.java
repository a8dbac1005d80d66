/*
 * Plain holder pairing one phone number with the id of its contact; both fields start null, and
 * the setters do no checks.
 */
package com.jalrolix.mca.model;

/**
 * One phone number of a device contact.
 */
public class PhoneNumberObject {
    private String contactId;
    private String number;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
