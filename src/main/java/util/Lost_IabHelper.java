/*
 * Binds the Play Store's billing service and runs three operations on it: setup, inventory query
 * and purchase. startSetup must come first, because its ServiceConnection stores the bound service
 * and sets setupDone, which launchPurchaseFlow checks; queryInventoryAsync uses the service
 * without that check. startAsync and the asyncInProgress flag allow one query or purchase at a
 * time. The flag is cleared when a query's listener runs, when a purchase fails to launch, or when
 * handleActivityResult takes the buy screen's answer. Every purchase passes verify before a
 * listener sees it, and dispose unbinds only once no operation is running.
 */
package util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of the Play Store's in-app billing service (API version 3, item type "inapp"). Only
 * purchases whose signature verifies against the app's public key are reported.
 */
public class Lost_IabHelper {

    /**
     * Codes 0 and 3 are the service's own. The negative codes are set only by this class, for
     * failures on this side. OK is package-private so that Lost_IabResult can compare against it.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    /**
     * Sent with every service call: isBillingSupported, getPurchases and getBuyIntent all take the
     * version and the item type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle key for the service's response code, read from the getPurchases and getBuyIntent
     * replies and from the buy screen's result intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String TAG = "IabHelper";

    /**
     * Application context rather than the caller's, so the binding does not hold on to an
     * activity. It is used for the package name, binding and unbinding.
     */
    private Context context;
    private String base64PublicKey;
    /**
     * Null until startSetup's connection arrives, and cleared again on disconnect or dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only when isBillingSupported answered OK. launchPurchaseFlow refuses to run without it.
     */
    private boolean setupDone = false;
    /**
     * Set by startAsync and cleared when the running operation's result is delivered, so a query
     * and a purchase never overlap.
     */
    private boolean asyncInProgress = false;
    /**
     * Request code and listener of the pending buy screen. Both are set only after the buy screen
     * has launched. The listener is cleared once handleActivityResult answers, so a second answer
     * with the same code is ignored.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(Lost_IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(Lost_IabResult result, Lost_Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(Lost_IabResult result, Lost_Purchase purchase);
    }

    /**
     * Thrown by startAsync and dispose while a query or purchase is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The key is decoded in each verify call, so a malformed key shows up only as failed
     * verifications, not here.
     */
    public Lost_IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Binds the billing service and reports whether it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setting the package makes the service intent explicit, which bindService requires for
        // services.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                Lost_IabResult result;
                // Runs on the main thread once the binding is up. Any exception from
                // isBillingSupported, a RemoteException included, is reported with the
                // remote-exception code, and setupDone then stays false.
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // A non-OK code, for example 3, leaves setupDone false but is still passed on
                    // as the result's code.
                    setupDone = response == BILLING_RESPONSE_RESULT_OK;
                    result = new Lost_IabResult(response, setupDone ? "Setup successful." : "Billing v3 not supported.");
                } catch (Exception e) {
                    result = new Lost_IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; setupDone keeps its value, and a later
                // call on the null service throws inside the calling method's catch.
                service = null;
            }
        };
        // Fails at once when nothing answers the intent or bindService returns false. The
        // connection is then dropped so dispose does not unbind it, and the listener gets code 3
        // before startSetup returns.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new Lost_IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the service for the owned items on a worker thread; the listener is called on the main
     * thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any work when another operation runs, leaving that operation's flag as it
        // is.
        startAsync();
        // The handler is bound to the main looper, so the flag reset and the listener run on the
        // main thread whichever thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Lost_Inventory inventory = new Lost_Inventory();
            Lost_IabResult result;
            try {
                // Blocking binder call, hence the worker thread. The null continuation token asks
                // for the first page only, and no later page is requested. Before setup the null
                // service throws here and the catch below reports it.
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = owned.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The two lists are parallel: signature i signs data entry i. A purchase that
                    // fails verification is only logged and left out, and the result stays OK.
                    for (int i = 0; i < data.size(); i++) {
                        if (verify(data.get(i), signatures.get(i))) {
                            inventory.addPurchase(new Lost_Purchase(data.get(i), signatures.get(i)));
                        } else {
                            Log.w(TAG, "Purchase signature verification failed");
                        }
                    }
                }
                // Carries the service's own code even when it is not OK, in which case the
                // inventory is empty.
                result = new Lost_IabResult(response, "Inventory refresh done.");
            } catch (Exception e) {
                // Any exception, such as a null service or a purchase JSON without productId,
                // becomes the remote-exception code. Purchases added before it stay in the
                // inventory.
                result = new Lost_IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
            }
            final Lost_IabResult finalResult = result;
            // The flag is cleared before the listener runs, so the listener can start the next
            // operation at once.
            handler.post(() -> {
                asyncInProgress = false;
                listener.onQueryInventoryFinished(finalResult, inventory);
            });
        }).start();
    }

    /**
     * Starts the Play Store's buy screen; its answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
        // On a successful launch the flag stays set until handleActivityResult. Each failure path
        // below clears it before calling the listener.
        startAsync();
        Lost_IabResult failure;
        try {
            // Unlike the query, a purchase needs a successful setup. The exception is caught below
            // and reported with the remote-exception code.
            if (!setupDone) {
                throw new IllegalStateException("Billing is not set up.");
            }
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // The buy screen answers in the activity's onActivityResult with this request
                // code, and the activity must pass that answer on to handleActivityResult.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Stored only after startIntentSenderForResult returns, so a launch that throws
                // leaves no pending purchase.
                this.requestCode = requestCode;
                this.purchaseListener = listener;
                return;
            }
            failure = new Lost_IabResult(response, "Unable to buy item.");
        } catch (Exception e) {
            failure = new Lost_IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to launch purchase flow: " + e);
        }
        asyncInProgress = false;
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Handles the buy screen's answer. Returns false when the request code is not the purchase
     * flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed. With no purchase pending, the stored code is still 0, so an
        // unrelated result with code 0 would match; the null listener turns it away.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared before it is called, so each purchase is answered once
        // even if the listener starts another one.
        asyncInProgress = false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        Lost_IabResult result;
        Lost_Purchase purchase = null;
        if (data == null) {
            result = new Lost_IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing response code counts as OK, so the outcome then rests on resultCode and
            // the signature.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Checks run in this order: not completed, then signature, then JSON. Only the last
            // branch yields a purchase.
            if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
                result = new Lost_IabResult(response, "Purchase not completed.");
            } else if (!verify(purchaseData, signature)) {
                result = new Lost_IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Lost_Purchase(purchaseData, signature);
                    result = new Lost_IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new Lost_IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Refuses while an operation runs, since its worker thread or buy screen may still need the
     * service.
     */
    public void dispose() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation is in progress.");
        }
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
    }

    /**
     * synchronized makes the check and the set one step, so two callers at once cannot both pass.
     * The resets elsewhere are plain writes.
     */
    private synchronized void startAsync() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("An async operation is already in progress.");
        }
        asyncInProgress = true;
    }

    /**
     * True when the signature is a SHA1withRSA signature of the data by the app's public key.
     */
    private boolean verify(String data, String signature) {
        // The key is decoded anew on each call. Any failure ends as false with a warning, never as
        // an exception: a malformed key, bad Base64, or null data or signature.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature not verified: " + e);
            return false;
        }
    }
}
