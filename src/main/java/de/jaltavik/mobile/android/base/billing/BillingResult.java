package de.jaltavik.mobile.android.base.billing;

/**
 * The outcome of a Google Play billing operation: the store's response code and a message.
 */
public final class BillingResult {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
