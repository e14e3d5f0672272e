/*
 * Checks the Donate screen while billing never becomes available. The first test opens Donate from
 * Main's drawer and lets setup fail. It expects the error text, hidden progress, disabled buttons
 * and no recorded donation, so a fresh Main still offers Donate through its snackbar. The second
 * test puts the helper into a purchase-in-progress state, feeds onActivityResult a series of
 * results and checks the response code each one brings to the listener.
 */
package com.evratix.wol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ui.fragment.DonateFragment;

import com.evratix.wol.R;
import com.evratix.wol.WOL;

import core.billing.BillingHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {
    @Test
    public void donateSaysBillingIsUnavailableAndMainKeepsAskingForADonation() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_donate, 0);
        Donate donate = Robolectric.buildActivity(Donate.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // One second of looper time lets the billing setup report its failure to the fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DonateFragment fragment = donate.billingFragment;
        assertEquals(View.VISIBLE, fragment.errorView.getVisibility());
        // The text is the fragment's prefix plus IabResult's message, which appends the
        // description of response 3.
        assertEquals("Donations are not available: Billing service unavailable on device. (response: 3:Billing Unavailable)",
                fragment.errorView.getText().toString());
        assertEquals(View.INVISIBLE, fragment.progressView.getVisibility());
        for (View button : new View[] {fragment.donate1Button, fragment.donate2Button, fragment.donate5Button, fragment.donate10Button})
            assertFalse(button.isEnabled());
        assertFalse(WOL.getInstance().hasDonations());

        main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Donate.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseResultsReachTheListenerWithTheirCodesAndNoneIsPaid() {
        Donate donate = Robolectric.buildActivity(Donate.class).setup().get();
        BillingHelper helper = donate.billingFragment.billingHelper;
        // As if a purchase flow had started, which the billing stand-in never does
        helper.setupDone = true;
        helper.requestCode = 10001;
        List<Integer> codes = new ArrayList<>();
        helper.purchaseListener = (result, purchase) -> codes.add(result.response);

        // Request code 1 does not match 10001, so this call adds no code to the list.
        donate.onActivityResult(1, Activity.RESULT_OK, null);
        donate.onActivityResult(10001, Activity.RESULT_OK, null);
        donate.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        donate.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"fusion__donate_1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        donate.onActivityResult(10001, 5, new Intent().putExtra("RESPONSE_CODE", 0));
        donate.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
        donate.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7L));
        donate.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "not json").putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        // In call order: no data gives -1002, canceled gives -1005, a signature that fails
        // verification -1003, the unknown result code 5 -1006, purchase data with no response code
        // -1008, a long response code 7 is passed on as 7, and unparsable purchase data gives
        // -1002.
        assertEquals(Arrays.asList(-1002, -1005, -1003, -1006, -1008, 7, -1002), codes);
        // None of the results is a verified purchase, so no donation is recorded.
        assertFalse(WOL.getInstance().hasDonations());
    }
}
