package util;

/**
 * Outcome of a billing operation: the billing response code (0 is OK) and a message.
 */
public class Lost_IabResult {

    private int response;
    private String message;

    public Lost_IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == Lost_IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
