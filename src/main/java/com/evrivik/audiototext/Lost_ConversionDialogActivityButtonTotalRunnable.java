package com.evrivik.audiototext;

/**
 * Posted to run the activity's total-button update on the executing thread.
 */
final class Lost_ConversionDialogActivityButtonTotalRunnable implements Runnable {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityButtonTotalRunnable(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showBtnTotal();
    }
}
