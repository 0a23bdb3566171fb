/*
 * Billing stand-in: the store's in-app billing service can't be had here, so this helper answers
 * as that service does for a user who has paid for nothing. Each answer comes later, posted to the
 * main thread: setup succeeds, the inventory holds no purchase, and a purchase flow fails with
 * billing unavailable and no Purchase. dispose() drops the answers still pending.
 */
package anti.rain.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    // The billing response codes 0 to 8, indexed by code.
    private static final String[] RESPONSE_DESC = {
        "OK", "user canceled", "service unavailable", "billing unavailable", "item unavailable",
        "developer error", "error", "item already owned", "item not owned"
    };
    private static final int BILLING_UNAVAILABLE = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    public static String getResponseDesc(int code) {
        if (code < 0 || code >= RESPONSE_DESC.length) {
            return "unknown response code " + code;
        }
        return code + ": " + RESPONSE_DESC[code];
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(0, null), new Inventory()));
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String payload) {
        mHandler.post(() -> listener.onIabPurchaseFinished(
                new IabResult(BILLING_UNAVAILABLE, "No store to buy " + sku + " from"), null));
    }

    /** No flow of this helper's goes through an activity result, so there is nothing to finish. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
