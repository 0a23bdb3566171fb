package anti.rain.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
	    int mResponse;
	    String mMessage;

	    public IabResult(int response, String message) {
	        mResponse = response;
	        // A null or blank message is replaced by the description of the response code alone.
	        if (message == null || message.trim().length() == 0) {
	            mMessage = IabHelper.getResponseDesc(response);
	        }
	        else {
					// A given message keeps the code description in brackets after it.
					mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
	        }
	    }
	    public int getResponse() { return mResponse; }
	    public String getMessage() { return mMessage; }
	    // a response code of 0 means success
	    public boolean isSuccess() { return mResponse == 0; }
	    /**
	     * Any code other than zero counts as a failure, negative ones included.
	     */
	    public boolean isFailure() { return !isSuccess(); }
	    public String toString() { return "IabResult: " + getMessage(); }
}
