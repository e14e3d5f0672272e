/*
 * Stand-in for the in-app billing helper of Google Play's billing service, which is not rebuilt
 * here: setup never completes (BillingServiceConnection reports failure), no inventory is queried
 * and no purchase flow starts. Billing answers unpaid.
 */
package core.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

/** Sets up in-app billing for the Donate screen and routes its purchase results. */
public class BillingHelper {
	public interface OnSetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnInventoryListener {
	}

	public final Context mContext;
	/** The Base64 public key that purchase signatures are verified with. */
	public final String signatureBase64;
	public boolean setupDone = false;
	public boolean debugLog = false;
	public String debugTag = "BillingHelper";
	public BillingServiceConnection serviceConnection = null;
	/** The request code of the purchase flow in progress (-1: none). */
	public int requestCode = -1;
	public String purchasingItemType = null;
	public OnPurchaseFinishedListener purchaseListener = null;

	public BillingHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
		signatureBase64 = base64PublicKey;
	}

	public static String getResponseDesc(int response) {
		switch (response) {
			case 0: return "0:OK";
			case 1: return "1:User Canceled";
			case 2: return "2:Service Unavailable";
			case 3: return "3:Billing Unavailable";
			case 4: return "4:Item Unavailable";
			case 5: return "5:Developer Error";
			case 6: return "6:Error";
			case 7: return "7:Item Already Owned";
			case 8: return "8:Item Not Owned";
			case -1002: return "-1002:Bad response received";
			case -1003: return "-1003:Purchase signature verification failed";
			case -1005: return "-1005:User cancelled";
			case -1006: return "-1006:Unknown purchase response";
			case -1008: return "-1008:Unknown error";
			default: return response + ":Unknown";
		}
	}

	public void checkSetupDone(String operation) {
		if (!setupDone) {
			logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/** Setup never completes here, so this throws as checkSetupDone does. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, OnInventoryListener listener) {
		checkSetupDone("queryInventory");
	}

	/** No purchase flow starts: the listener is told that billing is unavailable, with no purchase. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
		logDebug("Purchase of " + sku + " not started: billing unavailable.");
		if (listener != null)
			listener.onPurchaseFinished(new IabResult(3, "Billing service unavailable on device."), null);
	}

	/** No asynchronous operation runs here, so none is left to end. */
	public void flagEndAsync() {
	}

	public void logDebug(String message) {
		if (debugLog)
			Log.d(debugTag, message);
	}

	public void logError(String message) {
		Log.e(debugTag, "In-app billing error: " + message);
	}
}
