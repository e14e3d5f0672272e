/*
 * Donation screen that hosts a billing fragment and completes in-app purchase flows in
 * onActivityResult. A result whose request code matches the billing helper's is decoded into a
 * response code, purchase data and a signature, then checked. It is reported once to the helper's
 * purchase listener as an IabResult, with or without a Purchase; any other result goes to the
 * superclass. The fragment is created on first launch and found again by its "donate" tag after
 * recreation, so billingFragment is set before results arrive.
 */
package com.evratix.wol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.Utils;
import app.main.DrawerActivity;
import core.billing.BillingHelper;
import core.billing.IabResult;
import core.billing.Purchase;
import app.ui.fragment.DonateFragment;

import com.evratix.wol.R;

import org.json.JSONException;

public class Donate extends DrawerActivity {
    /**
     * Set in onCreate and read in onActivityResult for its billing helper.
     */
    public DonateFragment billingFragment = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingHelper billingHelper = billingFragment.billingHelper;
        boolean result = false;

        // Result of a purchase flow started by the billing helper
        if (billingHelper != null && requestCode == billingHelper.requestCode) {
            billingHelper.checkSetupDone("handleActivityResult");
            // The helper's async flag is ended before any listener call, whatever the outcome.
            billingHelper.flagEndAsync();

            if (data == null) {
                billingHelper.logError("Null data in IAB activity result.");
                IabResult iabResult = new IabResult(-1002, "Null data in IAB result");
                if (billingHelper.purchaseListener != null)
                    billingHelper.purchaseListener.onPurchaseFinished(iabResult, null);
            } else {
                // The response code may arrive as Integer or Long. A missing one is taken as 0,
                // the success code, and any other type throws instead of reaching the listener.
                Object responseCodeExtra = data.getExtras().get("RESPONSE_CODE");
                int responseCode;
                if (responseCodeExtra == null) {
                    billingHelper.logError("Intent with no response code, assuming OK (known issue)");
                    responseCode = 0;
                } else if (responseCodeExtra instanceof Integer) {
                    responseCode = (Integer) responseCodeExtra;
                } else if (responseCodeExtra instanceof Long) {
                    // A Long is narrowed to int, keeping its low 32 bits.
                    responseCode = (int) ((Long) responseCodeExtra).longValue();
                } else {
                    billingHelper.logError("Unexpected type for intent response code.");
                    billingHelper.logError(responseCodeExtra.getClass().getName());
                    throw new RuntimeException("Unexpected type for intent response code: "
                            + responseCodeExtra.getClass().getName());
                }

                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // Result code -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. Only RESULT_OK
                // with response 0 is a purchase to verify; the other branches report failures
                // without a Purchase.
                if (resultCode == -1 && responseCode == 0) {
                    if (billingHelper.debugLog)
                        Log.d(billingHelper.debugTag, "Successful resultcode from purchase activity.");
                    billingHelper.logDebug("Purchase data: " + purchaseData);
                    billingHelper.logDebug("Data signature: " + dataSignature);
                    billingHelper.logDebug("Extras: " + data.getExtras());
                    billingHelper.logDebug("Expected item type: " + billingHelper.purchasingItemType);

                    // Both the purchase JSON and its signature are needed, and either one missing
                    // is reported as an error.
                    if (purchaseData != null && dataSignature != null) {
                        try {
                            Purchase purchase = new Purchase(
                                    billingHelper.purchasingItemType, purchaseData, dataSignature);
                            String sku = purchase.sku;
                            // The signature is checked against the helper's base64 key. On failure
                            // the parsed Purchase is still passed to the listener, together with
                            // the error result.
                            if (!Utils.verifyPurchase(billingHelper.signatureBase64, purchaseData, dataSignature)) {
                                billingHelper.logError("Purchase signature verification FAILED for sku " + sku);
                                IabResult iabResult = new IabResult(-1003, "Signature verification failed for sku " + sku);
                                if (billingHelper.purchaseListener != null)
                                    billingHelper.purchaseListener.onPurchaseFinished(iabResult, purchase);
                            } else {
                                if (billingHelper.debugLog)
                                    Log.d(billingHelper.debugTag, "Purchase signature successfully verified.");
                                if (billingHelper.purchaseListener != null) {
                                    IabResult iabResult = new IabResult(0, "Success");
                                    billingHelper.purchaseListener.onPurchaseFinished(iabResult, purchase);
                                }
                            }
                        } catch (JSONException e) {
                            // Purchase data that is not valid JSON yields an error result and no
                            // Purchase.
                            billingHelper.logError("Failed to parse purchase data.");
                            e.printStackTrace();
                            IabResult iabResult = new IabResult(-1002, "Failed to parse purchase data.");
                            if (billingHelper.purchaseListener != null)
                                billingHelper.purchaseListener.onPurchaseFinished(iabResult, null);
                        }
                    } else {
                        billingHelper.logError("BUG: either purchaseData or dataSignature is null.");
                        billingHelper.logDebug("Extras: " + data.getExtras().toString());
                        IabResult iabResult = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                        if (billingHelper.purchaseListener != null)
                            billingHelper.purchaseListener.onPurchaseFinished(iabResult, null);
                    }
                } else if (resultCode == -1) {
                    // RESULT_OK with a nonzero response code forwards that code unchanged inside
                    // the result.
                    billingHelper.logDebug("Result code was OK but in-app billing response was not OK: "
                            + BillingHelper.getResponseDesc(responseCode));
                    if (billingHelper.purchaseListener != null) {
                        IabResult iabResult = new IabResult(responseCode, "Problem purchashing item.");
                        billingHelper.purchaseListener.onPurchaseFinished(iabResult, null);
                    }
                } else if (resultCode == 0) {
                    // RESULT_CANCELED is reported as a user cancel, whatever the response code
                    // was.
                    billingHelper.logDebug("Purchase canceled - Response: "
                            + BillingHelper.getResponseDesc(responseCode));
                    IabResult iabResult = new IabResult(-1005, "User canceled.");
                    if (billingHelper.purchaseListener != null)
                        billingHelper.purchaseListener.onPurchaseFinished(iabResult, null);
                } else {
                    // Any other activity result code is reported as an unknown purchase response.
                    billingHelper.logError("Purchase failed. Result code: " + Integer.toString(resultCode)
                            + ". Response: " + BillingHelper.getResponseDesc(responseCode));
                    IabResult iabResult = new IabResult(-1006, "Unknown purchase response.");
                    if (billingHelper.purchaseListener != null)
                        billingHelper.purchaseListener.onPurchaseFinished(iabResult, null);
                }
            }

            // Marks the result as consumed even after an error, so the superclass never receives a
            // billing result.
            result = true;
        }

        if (!result)
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On first launch a new fragment is added under the "donate" tag. After recreation the
        // manager has already restored it, and the tag lookup rebinds the field to that instance.
        if (savedInstanceState == null)
        {
            billingFragment = new DonateFragment();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(
                    R.id.fusion__content,
                    billingFragment,
                    "donate");
            fragmentTransaction.commit();
        }
        else
        {
            billingFragment = (DonateFragment)fragmentManager
                    .findFragmentByTag("donate");
        }
    }
}
