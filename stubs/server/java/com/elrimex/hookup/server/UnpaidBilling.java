// Stand-in for the store's billing service: it answers unpaid (no buy intent, no consumption).
package com.elrimex.hookup.server;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import com.android.vending.billing.IInAppBillingService;
import org.robolectric.Shadows;

public class UnpaidBilling extends IInAppBillingService.Stub {

    /** The billing response code for "user cancelled". */
    private static final int RESULT_USER_CANCELED = 1;

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_USER_CANCELED;
    }

    /** Under Robolectric, answers the billing bind that PurchasePresenter.doInit makes with the given binder. */
    public static void bind(Application app, IInAppBillingService.Stub binder) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "BillingService"), binder);
    }
}
