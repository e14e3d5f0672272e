/*
 * Shows four donation buttons that stay disabled until billing data arrives. onCreateView inflates
 * the layout and builds a BillingHelper with the public key from manifest meta-data. It then binds
 * the in-app billing service, passing this fragment to the service connection. If no service
 * answers the bind intent, an error message is shown and the progress view is hidden.
 * onSetupFinished either reports the setup error or starts an asynchronous inventory query for the
 * four donation products, and updateDonateButton turns inventory details into a price label per
 * button. A button click launches the purchase flow for its product, with this fragment as
 * listener.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.Utils;

import com.evratix.wol.R;

import core.billing.BillingHelper;
import core.billing.BillingServiceConnection;
import core.billing.Inventory;
import core.billing.IabResult;
import core.billing.Purchase;

import com.evratix.widget.ProgressView;

import java.util.Arrays;

public class DonateFragment extends Fragment
	implements BillingHelper.OnSetupFinishedListener, BillingHelper.OnPurchaseFinishedListener, View.OnClickListener, BillingHelper.OnInventoryListener
{
	public BillingHelper billingHelper;
	public Inventory inventory;
	public TextView errorView;
	public Button donate1Button;
	public Button donate2Button;
	public Button donate5Button;
	public Button donate10Button;
	/**
	 * Hidden with an animation once an error is shown.
	 */
	public ProgressView progressView;
	
	public DonateFragment() {
		super();
		
		billingHelper = null;
		inventory = null;
		
		errorView = null;
		donate1Button = null;
		donate2Button = null;
		donate5Button = null;
		donate10Button = null;
		progressView = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater inf = LayoutInflater.from(getActivity());

		View view = inf.inflate(R.layout.fusion__donate_fragment, container, false);
		errorView = (TextView) view.findViewById(R.id.fusion__error);
		donate1Button = (Button) view.findViewById(R.id.fusion__donate_1);
		donate2Button = (Button) view.findViewById(R.id.fusion__donate_2);
		donate5Button = (Button) view.findViewById(R.id.fusion__donate_5);
		donate10Button = (Button) view.findViewById(R.id.fusion__donate_10);
		progressView = (ProgressView) view.findViewById(R.id.fusion__loading);
		
		// Listeners are attached now, but the buttons stay disabled so no purchase can start
		// before the inventory is known.
		donate1Button.setEnabled(false);
		donate1Button.setOnClickListener(this);
		donate2Button.setEnabled(false);
		donate2Button.setOnClickListener(this);
		donate5Button.setEnabled(false);
		donate5Button.setOnClickListener(this);
		donate10Button.setEnabled(false);
		donate10Button.setOnClickListener(this);

		androidx.fragment.app.FragmentActivity activity = getActivity();
		String key = Utils.getMetaData(activity, "com.evratix.app.billing.public_key");
		billingHelper = new BillingHelper(activity, key);
		
		BillingHelper helper = billingHelper;

		if (helper.setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}

		if (helper.debugLog) {
			Log.d(helper.debugTag, "Starting in-app billing setup.");
		}

		// The connection is stored on the helper and given this fragment as its listener.
		helper.serviceConnection = new BillingServiceConnection(helper, this);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");

		// Binds only when some installed service answers the billing action; setPackage then
		// limits the intent to that package.
		if (!helper.mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			// service available to handle that Intent
			serviceIntent.setPackage("com.android.vending");
			helper.mContext.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			// no service available to handle that Intent
			String message = "Billing service unavailable on device.".trim().length() == 0
			               ? BillingHelper.getResponseDesc(3)
			               : "Billing service unavailable on device." + " (response: " + BillingHelper.getResponseDesc(3) + ')';
			if ((0 ^ 1) != 0) {
				if (getActivity() != null) {
					// getString needs an attached fragment, so the error is shown only while
					// getActivity is non-null.
					errorView.setText(getString(R.string.fusion__no_billing_service, message));
					errorView.setVisibility(View.VISIBLE);
					progressView.hideWithAnimation();
				}
			} else {
				billingHelper.queryInventoryAsync(true, Arrays.asList(new String[]{
					"fusion__donate_1",
					"fusion__donate_2",
					"fusion__donate_5",
					"fusion__donate_10"
				}), this);
			}
		}
		
		return view;
	}
	
	@Override
	public void onSetupFinished(IabResult result) {
		// Any non-zero response counts as a failed setup, and its message is shown in the error
		// view.
		if (result.response != 0) {
			if (getActivity() != null) {
				errorView.setText(getString(R.string.fusion__no_billing_service, result.message));
				errorView.setVisibility(View.VISIBLE);
				progressView.hideWithAnimation();
			}
		}
		else {
			// These product ids must match the ones used in onClick.
			billingHelper.queryInventoryAsync(true, Arrays.asList(new String[] {
				"fusion__donate_1",
				"fusion__donate_2",
				"fusion__donate_5",
				"fusion__donate_10"
			}), this);
		}
	}
	
	/**
	 * Example: with the inventory listing "fusion__donate_2" at some price and no purchase of it,
	 * the button shows that price and is enabled; if it is already purchased it shows but stays
	 * disabled; with no inventory or an unknown id it is hidden.
	 */
	public final void updateDonateButton(Button button, String sku) {
		if (inventory != null && inventory.skuDetails.containsKey(sku)) {
			button.setText(inventory.skuDetails.get(sku).price);
			button.setEnabled(!inventory.purchases.containsKey(sku));
			button.setVisibility(View.VISIBLE);
		}
		else {
			button.setEnabled(false);
			button.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase) {
	}
	
	@Override
	public void onClick(View v) {
		// Maps each button id to its product id; every flow uses request code 0.
		int id = v.getId();
		
		if (id == R.id.fusion__donate_1) {
			billingHelper.launchPurchaseFlow(getActivity(), "fusion__donate_1", 0, this);
		}
		else if (id == R.id.fusion__donate_2) {
			billingHelper.launchPurchaseFlow(getActivity(), "fusion__donate_2", 0, this);
		}
		else if (id == R.id.fusion__donate_5) {
			billingHelper.launchPurchaseFlow(getActivity(), "fusion__donate_5", 0, this);
		}
		else if (id == R.id.fusion__donate_10) {
			billingHelper.launchPurchaseFlow(getActivity(), "fusion__donate_10", 0, this);
		}
	}
}
