package com.velsalix.app.main.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Billing's link to the store's in-app billing service (billing API v3).
 * <p>
 * It binds the service, checks that billing is supported, reads the products' details and the items
 * the user owns, opens the store's purchase screen and reads its result, and lets the service go.
 * Every result reaches its listener on the main thread. Setup always reports back, also when there
 * is no store to bind. A purchase counts only when the store's signature of it verifies (SHA1withRSA)
 * against the app's public key; a key or signature that does not verify is a failure.
 */
public class IabHelper
{
    private static final String TAG = IabHelper.class.getName();

    // Response codes of the store
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // The helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final long SETUP_TIMEOUT = 30000L;

    // Keys of the store's bundles and intents
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mSkuTypes = new ConcurrentHashMap<>();

    private boolean mDebugLog;
    private volatile boolean mSetupDone;
    private volatile boolean mDisposed;
    private boolean mSubscriptionsSupported;
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mBindRequested;
    private OnIabSetupFinishedListener mSetupListener;

    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    private boolean mPurchasePending;
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    private final Runnable mSetupTimeout = new Runnable()
    {
        @Override
        public void run()
        {
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE,
                    "The store's billing service did not answer."));
        }
    };


    /**
     * @param ctx             context to bind the store's service with (its application context is used)
     * @param base64PublicKey the app's public key (base64, X.509) the store signs purchases for
     */
    public IabHelper(Context ctx, String base64PublicKey)
    {
        Context app = ctx.getApplicationContext();
        mContext = app != null ? app : ctx;
        mSignatureBase64 = base64PublicKey;
    }


    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }


    /**
     * Binds the store's billing service and checks that billing is supported.
     * The listener is always told, a failure when there is no store to bind.
     */
    public void startSetup(OnIabSetupFinishedListener listener)
    {
        if (mSetupDone || mServiceConn != null)
        {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mSetupListener = listener;
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                if (mDisposed)
                {
                    return;
                }
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null)
                {
                    finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "The store gave no billing service."));
                    return;
                }
                checkBillingSupport();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                logDebug("Billing service disconnected.");
                mService = null;
                if (!mDisposed)
                {
                    finishSetup(new IabResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE,
                            "The store's billing service went away."));
                }
            }
        };

        Intent serviceIntent = new Intent(ACTION_BIND);
        serviceIntent.setPackage(STORE_PACKAGE);
        boolean bound = false;
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty())
        {
            try
            {
                mBindRequested = true;
                bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
            }
            catch (SecurityException e)
            {
                Log.w(TAG, "Binding the store's billing service was refused", e);
            }
        }
        if (bound)
        {
            mMainHandler.postDelayed(mSetupTimeout, SETUP_TIMEOUT);
        }
        else
        {
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "In-app billing is not available on this device."));
        }
    }


    private void checkBillingSupport()
    {
        try
        {
            String packageName = mContext.getPackageName();
            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                finishSetup(new IabResult(response, "In-app billing is not supported."));
                return;
            }
            mSubscriptionsSupported =
                    mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            logDebug("Subscriptions " + (mSubscriptionsSupported ? "" : "NOT ") + "supported.");
            mSetupDone = true;
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
        catch (RemoteException e)
        {
            Log.w(TAG, "Billing support check failed", e);
            finishSetup(new IabResult(IABHELPER_REMOTE_EXCEPTION, "The billing service failed while setting up."));
        }
    }


    /** Tells the setup listener once; later calls (or calls after dispose) do nothing. */
    private void finishSetup(final IabResult result)
    {
        mMainHandler.removeCallbacks(mSetupTimeout);
        final OnIabSetupFinishedListener listener = mSetupListener;
        mSetupListener = null;
        if (listener == null)
        {
            return;
        }
        logDebug("Setup finished: " + result);
        deliver(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onIabSetupFinished(result);
            }
        });
    }


    /**
     * Reads the items the user owns and, when querySkuDetails is set, the details of moreSkus,
     * on a worker thread; the listener gets the result on the main thread.
     * Products and purchases are read for every item type the store supports ("inapp", "subs").
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener)
    {
        if (!mSetupDone)
        {
            final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE,
                    "In-app billing is not set up.");
            deliver(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onQueryInventoryFinished(result, null);
                }
            });
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                IabResult result;
                Inventory inventory = null;
                try
                {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                }
                catch (IabException e)
                {
                    result = e.getResult();
                }
                catch (RemoteException e)
                {
                    Log.w(TAG, "Inventory query failed", e);
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "The billing service failed while reading the inventory.");
                }
                logDebug("Inventory query finished: " + result + " " + inventory);
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!mDisposed)
                        {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }, "IabHelper-inventory").start();
    }


    private Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus)
            throws IabException, RemoteException
    {
        IInAppBillingService service = mService;
        if (service == null)
        {
            throw new IabException(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, "The billing service is not connected.");
        }
        Inventory inventory = new Inventory();
        List<String> types = new ArrayList<>();
        types.add(ITEM_TYPE_INAPP);
        if (mSubscriptionsSupported)
        {
            types.add(ITEM_TYPE_SUBS);
        }
        for (String type : types)
        {
            queryPurchases(service, inventory, type);
            if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty())
            {
                querySkuDetails(service, inventory, type, moreSkus);
            }
        }
        return inventory;
    }


    /** Adds the owned items of one type whose signature verifies; the others are skipped. */
    private void queryPurchases(IInAppBillingService service, Inventory inventory, String type)
            throws IabException, RemoteException
    {
        String continuationToken = null;
        do
        {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), type, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                throw new IabException(response, "Could not read the owned items (" + type + ").");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size())
            {
                throw new IabException(IABHELPER_BAD_RESPONSE, "The owned items came without their data or signatures.");
            }
            for (int i = 0; i < dataList.size(); i++)
            {
                String data = dataList.get(i);
                if (!verifyPurchase(data, signatureList.get(i)))
                {
                    Log.w(TAG, "Owned item skipped, its signature does not verify: " + data);
                    continue;
                }
                try
                {
                    inventory.addPurchase(new Purchase(type, data));
                }
                catch (JSONException e)
                {
                    Log.w(TAG, "Owned item skipped, its data is not readable: " + data, e);
                }
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        }
        while (!TextUtils.isEmpty(continuationToken));
    }


    private void querySkuDetails(IInAppBillingService service, Inventory inventory, String type, List<String> skus)
            throws IabException, RemoteException
    {
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), type, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            throw new IabException(response, "Could not read the product details (" + type + ").");
        }
        ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (detailsList == null)
        {
            throw new IabException(IABHELPER_BAD_RESPONSE, "The product details came without their list.");
        }
        for (String json : detailsList)
        {
            try
            {
                SkuDetails skuDetails = new SkuDetails(type, json);
                inventory.addSkuDetails(skuDetails);
                mSkuTypes.put(skuDetails.getSku(), skuDetails.getType());
            }
            catch (JSONException e)
            {
                Log.w(TAG, "Product skipped, its details are not readable: " + json, e);
            }
        }
    }


    /**
     * Opens the store's purchase screen for sku; its result comes back through handleActivityResult.
     * The item type is the one the inventory query found for sku ("inapp" when it found none).
     *
     * @throws IllegalStateException when the helper is not set up or another purchase is in progress
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
    {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        String itemType = mSkuTypes.containsKey(sku) ? mSkuTypes.get(sku) : ITEM_TYPE_INAPP;
        IabResult failure;
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported)
        {
            failure = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        }
        else
        {
            try
            {
                failure = startPurchaseScreen(act, sku, itemType, requestCode, listener, extraData);
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.w(TAG, "Purchase screen could not be opened", e);
                failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not open the purchase screen.");
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Purchase could not be started", e);
                failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "The billing service failed while starting the purchase.");
            }
        }
        if (failure == null)
        {
            return;
        }
        logDebug("Purchase of " + sku + " not started: " + failure);
        mPurchasePending = false;
        mPurchaseListener = null;
        flagEndAsync();
        if (listener != null)
        {
            listener.onIabPurchaseFinished(failure, null);
        }
    }


    /** Returns null once the purchase screen is open, or why it could not be opened. */
    private IabResult startPurchaseScreen(Activity act, String sku, String itemType, int requestCode,
                                          OnIabPurchaseFinishedListener listener, String extraData)
            throws RemoteException, IntentSender.SendIntentException
    {
        IInAppBillingService service = mService;
        if (service == null)
        {
            return new IabResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, "The billing service is not connected.");
        }
        logDebug("Buying " + sku + " (" + itemType + ").");
        Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
        int response = getResponseCode(buyIntentBundle);
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            return new IabResult(response, "Unable to buy " + sku + ".");
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
        if (pendingIntent == null)
        {
            return new IabResult(IABHELPER_BAD_RESPONSE, "The store gave no purchase screen.");
        }
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        mPurchasePending = true;
        act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        return null;
    }


    /**
     * Reads the purchase screen's result. Returns false when requestCode is not the pending purchase's.
     * The purchase succeeds only when its signature verifies against the app's key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!mPurchasePending || requestCode != mRequestCode)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchasePending = false;
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED)
        {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        else if (data == null)
        {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "The purchase screen returned no data.");
        }
        else if (resultCode != Activity.RESULT_OK)
        {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result " + resultCode + ".");
        }
        else
        {
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                result = new IabResult(response, "The purchase failed.");
            }
            else if (purchaseData == null || signature == null)
            {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "The purchase came without its data or signature.");
            }
            else if (!verifyPurchase(purchaseData, signature))
            {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "The purchase's signature does not verify.");
            }
            else
            {
                try
                {
                    purchase = new Purchase(mPurchasingItemType, purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                }
                catch (JSONException e)
                {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "The purchase data is not readable.");
                }
            }
        }
        logDebug("Purchase finished: " + result + " " + purchase);
        if (listener != null)
        {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }


    /** Lets the store's service go; no listener is told anything afterwards. */
    public void dispose()
    {
        logDebug("Disposing.");
        mDisposed = true;
        mSetupDone = false;
        mMainHandler.removeCallbacks(mSetupTimeout);
        if (mServiceConn != null && mBindRequested)
        {
            try
            {
                mContext.unbindService(mServiceConn);
            }
            catch (IllegalArgumentException e)
            {
                Log.w(TAG, "Billing service was not bound", e);
            }
        }
        mServiceConn = null;
        mService = null;
        mSetupListener = null;
        mPurchasePending = false;
        mPurchaseListener = null;
    }


    /** Whether the store signed signedData: SHA1withRSA with the key matching the app's public key. */
    private boolean verifyPurchase(String signedData, String signature)
    {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64))
        {
            Log.w(TAG, "Purchase not verified: data, signature or key is missing.");
            return false;
        }
        try
        {
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
            {
                return true;
            }
            Log.w(TAG, "Purchase not verified: the signature does not match.");
        }
        catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e)
        {
            Log.w(TAG, "Purchase not verified: " + e);
        }
        return false;
    }


    private static int getResponseCode(Bundle bundle)
    {
        if (bundle == null)
        {
            return IABHELPER_BAD_RESPONSE;
        }
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null)
        {
            // the store leaves it out when all is well
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number)
        {
            return ((Number) code).intValue();
        }
        Log.w(TAG, "Unexpected type of the response code: " + code.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }


    /** A short text for a response code of the store or of this helper. */
    public static String getResponseDesc(int code)
    {
        switch (code)
        {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "User canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
                return "Billing service unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return "Developer error";
            case BILLING_RESPONSE_RESULT_ERROR:
                return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "Item already owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION:
                return "Billing service call failed";
            case IABHELPER_BAD_RESPONSE:
                return "Bad response from the store";
            case IABHELPER_VERIFICATION_FAILED:
                return "Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED:
                return "Purchase screen could not be opened";
            case IABHELPER_USER_CANCELLED:
                return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
                return "Unknown purchase response";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
                return "Subscriptions not available";
            default:
                return "Unknown response " + code;
        }
    }


    private void checkSetupDone(String operation)
    {
        if (!mSetupDone)
        {
            throw new IllegalStateException("IAB helper is not set up, can't " + operation + ".");
        }
    }


    private synchronized void flagStartAsync(String operation)
    {
        if (mAsyncInProgress)
        {
            throw new IllegalStateException("Can't " + operation + " while " + mAsyncOperation + " is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
    }


    private synchronized void flagEndAsync()
    {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }


    /** Runs r now when on the main thread, otherwise posts it there. */
    private void deliver(Runnable r)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            r.run();
        }
        else
        {
            mMainHandler.post(r);
        }
    }


    private void logDebug(String msg)
    {
        if (mDebugLog)
        {
            Log.d(TAG, msg);
        }
    }


    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }


    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }


    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
