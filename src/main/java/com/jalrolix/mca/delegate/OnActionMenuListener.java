package com.jalrolix.mca.delegate;

/**
 * Told by the screen's menu when the user registers for, or unregisters from, the service.
 */
public interface OnActionMenuListener {
    void doRegister();

    void doUnRegister();
}
