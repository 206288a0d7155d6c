// Stand-in for OpenIAB's IabResult (a billing service, not rebuilt here): a response code, 0 for
// success, and a message.
package org.onepf.oms.appstore.googleUtils;

public class IabResult {

    public static final int RESPONSE_OK = 0;

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
