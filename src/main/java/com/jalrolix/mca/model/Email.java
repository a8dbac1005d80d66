/*
 * Pairs an email address with an int status that starts at 0.
 */
package com.jalrolix.mca.model;

@SuppressWarnings("CanBeFinal")
public class Email {
    public String email;
    public int status;

    public Email(String email) {
        this.email = email;
    }
}
