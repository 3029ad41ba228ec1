/*
 * Tests the in-app billing helper against an in-process billing service and a fresh RSA key pair.
 * setUp registers the fake service so binding to the billing action reaches it, hands the helper
 * the public key, and waits for setup to succeed. Each test then feeds the helper purchase data
 * signed with the private key, some of it signed over other data, and expects only data whose
 * signature matches to come back.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The billing client against a billing service that only these tests provide, with a key pair
 * made here.
 */
@RunWith(RobolectricTestRunner.class)
public class Lost_IabHelperTest {

    /**
     * The two purchase bodies differ only in product id, so signing one and presenting the other
     * gives a signature that cannot verify.
     */
    private static final String PURCHASE = "{\"productId\":\"remove_ads\",\"purchaseState\":0}";
    private static final String OTHER_PURCHASE = "{\"productId\":\"other\",\"purchaseState\":0}";

    private KeyPair keys;
    private Activity activity;
    private Lost_IabHelper helper;
    private Lost_IabResult result;
    private Lost_Purchase purchase;
    private Lost_Inventory inventory;

    /**
     * Answers with response code 0 everywhere; setUp's success check shows the helper accepts this
     * as supported.
     */
    private final IInAppBillingService.Stub service = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(PURCHASE, OTHER_PURCHASE)));
            // Both signatures are made over PURCHASE, so the second entry does not match
            // OTHER_PURCHASE and is what keeps "other" out of the inventory.
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList(sign(PURCHASE), sign(PURCHASE))));
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", 0);
            // Uses the activity field, so getBuyIntent only works after setUp has assigned it.
            buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return buy;
        }
    };

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and Base64 without line breaks, the same encoding
     * used for the public key handed to the helper.
     */
    private String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new key pair per test, so signatures from one run never verify in another.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Application application = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Registers the component and an intent filter for the bind action, so the shadow package
        // manager resolves the billing intent to the fake service.
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(bind.getAction()));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, service);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new Lost_IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.startSetup(setup -> result = setup);
        // Idling the main looper lets the bind and the setup callback run before result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isSuccess());
    }

    /**
     * Builds the result intent the helper reads after a purchase, with response code 0 plus data
     * and signature.
     */
    private Intent buyAnswer(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void purchaseFlowReportsOnlyVerifiedPurchases() throws Exception {
        helper.launchPurchaseFlow(activity, "remove_ads", 10001, (r, p) -> {
            result = r;
            purchase = p;
        }, "payload");
        assertEquals("buy", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Request code 42 differs from the 10001 the flow was started with, so the helper leaves
        // it unhandled and returns false.
        assertFalse(helper.handleActivityResult(42, Activity.RESULT_OK, buyAnswer(PURCHASE, sign(PURCHASE))));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, buyAnswer(PURCHASE, sign(PURCHASE))));
        assertTrue(result.isSuccess());
        assertEquals("remove_ads", purchase.getSku());

        helper.launchPurchaseFlow(activity, "remove_ads", 10001, (r, p) -> {
            result = r;
            purchase = p;
        }, "payload");
        // The signature covers OTHER_PURCHASE while the data is PURCHASE, so verification fails,
        // the result is a failure and no purchase is passed.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, buyAnswer(PURCHASE, sign(OTHER_PURCHASE))));
        assertTrue(result.isFailure());
        assertNull(purchase);
    }

    @Test
    public void inventoryHoldsOnlyVerifiedPurchases() throws Exception {
        helper.queryInventoryAsync((r, i) -> {
            result = r;
            inventory = i;
        });
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // pass so the callback can be delivered.
        for (int wait = 0; inventory == null && wait < 500; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.isSuccess());
        assertTrue(inventory.hasPurchase("remove_ads"));
        assertFalse(inventory.hasPurchase("other"));
    }
}
