package core.billing;

/** The outcome of a billing operation: a response code and a message. */
public class IabResult {
	public final int response;
	public final String message;

	/** The message names the response, e.g. "Setup failed. (response: 3:Billing Unavailable)". */
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message == null || message.trim().length() == 0
		             ? BillingHelper.getResponseDesc(response)
		             : message + " (response: " + BillingHelper.getResponseDesc(response) + ')';
	}
}
