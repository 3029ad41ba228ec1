package com.evrivik.audiototext;

/**
 * Posted to refresh the notification's total after next or prev.
 */
final class Lost_ConversionDialogActivityNotificationTotalRunnable implements Runnable {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityNotificationTotalRunnable(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNotificationTotal();
    }
}
