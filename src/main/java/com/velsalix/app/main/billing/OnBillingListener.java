/*
 * Callbacks through which Billing reports setup and query errors, service binding, inventory
 * results, successful purchases and the owned-items bundle from checkSubscribe.
 */
package com.velsalix.app.main.billing;

import android.os.Bundle;

import com.velsalix.app.main.billing.util.IabResult;
import com.velsalix.app.main.billing.util.Inventory;
import com.velsalix.app.main.billing.util.Purchase;

public interface OnBillingListener {
    void onPurchaseFinished(IabResult result, Purchase purchase);

    void onQueryInventoryFinished(Inventory inventory);

    void onBillingError(IabResult result);

    void isBinding();

    void hasActiveBilling(Bundle bundle);
}
