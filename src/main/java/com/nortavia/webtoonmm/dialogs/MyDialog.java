/*
 * Stores an activity, title, message and action, and each showMyDialog call builds and shows a
 * fresh alert, so one instance can be shown any number of times.
 */
package com.nortavia.webtoonmm.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A confirm dialog. OK runs the action; Cancel only closes it.
 */
public class MyDialog {
    Activity activity;
    String title, message;
    Runnable action;

    public MyDialog(Activity activity, String title, String message, Runnable action) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.action = action;
    }

    public void showMyDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> action.run())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
