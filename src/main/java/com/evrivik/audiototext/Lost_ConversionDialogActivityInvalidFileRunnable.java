/*
 * Runnable keeping a conversion dialog activity; running it calls that activity's showInvalidFile,
 * so it can be posted to another thread's queue.
 */
package com.evrivik.audiototext;

final class Lost_ConversionDialogActivityInvalidFileRunnable implements Runnable {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityInvalidFileRunnable(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showInvalidFile();
    }
}
