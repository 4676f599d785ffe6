package com.ro.settings.activity;

/**
 * Told by a list adapter when its edit mode ends and begins, so the screen can
 * hide or show the actions that only edit mode offers.
 */
public interface ActivityCallbacks {
    void onEditModeExited();

    void onEditModeEntered();
}
