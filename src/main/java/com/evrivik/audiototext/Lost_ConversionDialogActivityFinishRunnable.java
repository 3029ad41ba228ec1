/*
 * Runnable that, when posted or scheduled, calls showFinish on the conversion dialog activity it
 * was built with.
 */
package com.evrivik.audiototext;

final class Lost_ConversionDialogActivityFinishRunnable implements Runnable {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityFinishRunnable(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showFinish();
    }
}
