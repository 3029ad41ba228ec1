package com.evrivik.audiototext;

/**
 * Posted to run the activity's second total-button update, separate from the first one.
 */
final class Lost_ConversionDialogActivityButtonTotalSecondRunnable implements Runnable {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityButtonTotalSecondRunnable(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNotificationTotal();
    }
}
