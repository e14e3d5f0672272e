/*
 * Stand-in for the connection to Google Play's in-app billing service, which is not rebuilt here:
 * the service's interface is not part of this app, so a connection that is made still ends setup
 * in failure. Billing answers unpaid.
 */
package core.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connects a BillingHelper to the billing service and reports the end of its setup. */
public class BillingServiceConnection implements ServiceConnection {
	public final BillingHelper helper;
	public final BillingHelper.OnSetupFinishedListener listener;

	public BillingServiceConnection(BillingHelper helper, BillingHelper.OnSetupFinishedListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		helper.logDebug("Billing service connected.");
		if (listener != null)
			listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.logDebug("Billing service disconnected.");
	}
}
