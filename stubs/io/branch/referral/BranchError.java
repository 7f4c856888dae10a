package io.branch.referral;

/**
 * Stand-in for the Branch SDK's session error.
 */
public class BranchError {
    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
