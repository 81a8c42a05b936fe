/*
 * Connects the purchase layer to the Google Play Billing library. onCreate stores the verification
 * key and starts the client; once the connection succeeds, it loads SKU details for products and
 * subscriptions and then queries owned purchases. Purchase, Consume and RestoreTransactions each
 * pass InitCheck, then run their request through executeServiceRequest, which reconnects first if
 * the service was lost. Results from the purchase flow and from purchase queries both end in
 * finalizePurchasesUpdated. It verifies signatures into mPurchases or mSubscriptions, queues
 * numeric callbacks per owned SKU and acknowledges unacknowledged purchases.
 */
package com.dorrovo.v3x.iab.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.dorrovo.googleplay.R;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.iab.IabListener;
import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Results reach the caller only as QueueCallback(handle, code, text) calls; negative codes go out
 * for bad results, cancellation, pending purchases and empty results.
 */
public class BillingV2ImplGoogle extends PurchaseAPI
{
	public static final String TAG = "PurchaseAPI/BillingV2Google";
    /**
     * Held in mBillingClientResponseCode until the first setup result replaces it.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

	// The helper object
	private BillingClient mBillingClient; // Google Play library.
	/**
	 * Verified in-app purchases, appended by handlePurchase and cleared at the start of each
	 * queryPurchases run; Consume searches only this list.
	 */
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();
	/**
	 * Verified subscriptions; cleared only when subscriptions are supported and about to be
	 * queried.
	 */
	private final List<Purchase> mSubscriptions = new ArrayList<Purchase>();
	/**
	 * Handle of the latest Purchase or RestoreTransactions call, used for callbacks that have no
	 * purchase payload, such as errors, cancellation and consume results.
	 */
	private int mCurrentHandle;
    /**
     * Set by RestoreTransactions and not reset in this class; while true, an OK result with no
     * purchases also shows a not-found toast.
     */
    public boolean mIsRestoringPurchase;
    /**
     * Cleared when a setup attempt fails and set again when one succeeds; while false, InitCheck
     * rejects every request.
     */
    public boolean mIsSupported = true;
	/**
	 * True after a successful setup and false after a disconnect; executeServiceRequest uses it to
	 * choose between running now and reconnecting first.
	 */
	private boolean mIsServiceConnected;
	/**
	 * Tokens already scheduled for consumption, created on the first consume; tokens are added but
	 * never removed, so each token is consumed at most once per instance.
	 */
	private Set<String> mTokensToBeConsumed;
    /**
     * Currency code of the first SKU detail stored.
     */
    private String mCurrency = null;

	/**
	 * Key given to onCreate and used by verifyValidSignature for every purchase.
	 */
	private String BASE_64_ENCODED_PUBLIC_KEY;

	private final Activity mActivity;

	/**
	 * SKU details keyed by private SKU id, created in onCreate; initiatePurchaseFlow needs an
	 * entry, and getExpirationDate reads the subscription period from it.
	 */
	private Hashtable<String, SkuDetails> mSkuDetails;


    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

	private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    public BillingV2ImplGoogle(Activity activity)
	{
		mActivity = activity;

		// Purchases from the live billing flow are always processed as in-app results, with
		// isSubscriptions false.
		mBillingPurchasesUpdatesListener = (p0, list) ->
		{
			finalizePurchasesUpdated(p0.getResponseCode(), list, false);
		};

		acknowledgePurchaseResponseListener = billingResult ->
		{
            // Nothing to do yet.
		};
	}

    /**
     * Encodes a handle as its decimal string, e.g. 42 becomes "42"; PayloadToHandle reverses this.
     */
    private String HandleToPayload(int handle) {
		return handle + "";
	}

	/**
	 * Turns a developer payload back into a handle; null or non-numeric text such as "abc" makes
	 * parseInt throw, giving 0.
	 */
	private int PayloadToHandle(String payload) {
		int handle = 0;
		try {
			handle = Integer.parseInt(payload);
		} catch(NumberFormatException e) {
			// Not a numeric payload, fall back to handle 0.
		}
		return handle;
	}

    @Override
	public boolean RestoreTransactions(int param) {
		if(!InitCheck()) return false;
		mCurrentHandle = param;
		mIsRestoringPurchase = true;
		// Returns true only if the service was connected and the query ran at once; while
		// reconnecting it returns false, and the query runs later if setup succeeds.
		return queryPurchases();
	}

	@Override
	public boolean IsSupported() {
		return mIsSupported;
	}

	@Override
	public boolean Consume(int param, String publicSku) {
		if(!InitCheck()) return false;
		// The public SKU is mapped to its private id and compared with every SKU of each verified
		// in-app purchase, and the first match is consumed.
		for (Purchase p: mPurchases)
		{
			for(String id : p.getSkus())
			{
				if(id.equals(ToPrivate(publicSku))) {
					// Verified, let's consume
					consumeAsync(p, publicSku);
					return true;
				}
			}
		}
		// Also reached when no verified purchase holds the SKU, e.g. before queryPurchases has
		// filled mPurchases.
		return false;
	}

	@Override
	public boolean Purchase(int param, String publicSku, boolean isSubscription) {
		if(!InitCheck()) return false;
		mCurrentHandle = param;
	    // The same handle becomes both mCurrentHandle and the payload string.
	    return initiatePurchaseFlow(ToPrivate(publicSku), HandleToPayload(param));
	}

	/**
	 * Runs the request now when connected; otherwise it starts a new connection and passes the
	 * request as its success action.
	 */
	private boolean executeServiceRequest(Runnable runnable) {
		if (mIsServiceConnected)
		{
			runnable.run();
			return true;
		} else
		{
			// If billing service was disconnected, we try to reconnect 1 time.
			startServiceConnection(runnable);
			// False means the request is deferred until reconnection succeeds; if setup fails, it
			// never runs.
			return false;
		}
	}

	/**
	 * Handle a result from querying of purchases and report an updated list to the UI.
	 */
	private void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> list, boolean isSubscription) {
		// Have we been disposed of in the meantime? If so, or bad result code, then quit
		if (!InitCheck()) return;

		// In-app and subscription results arrive through two separate listeners, so handling is
		// serialized on this object.
		synchronized (this) {
			// Update the UI and purchases inventory with new list of purchases
			if (!(billingResult.getResponseCode()==BillingResponseCode.OK ||
					billingResult.getResponseCode()==BillingResponseCode.ITEM_ALREADY_OWNED))
			{
				Logger.w(TAG, "Billing client was null or result code (" + billingResult.getResponseCode()
						+ ") was bad - quitting");
				// Any code other than OK or ITEM_ALREADY_OWNED sends -1003 for the current handle
				// and leaves the stored lists as they are.
				QueueCallback(mCurrentHandle, -1003, "");
				return;
			}
			Logger.d(TAG, "Query inventory was successful.");
			finalizePurchasesUpdated(billingResult.getResponseCode(), list, isSubscription);
		}
	}

	private PurchasesUpdatedListener mBillingPurchasesUpdatesListener;


	/**
	 * Branches on the response code. OK verifies and reports purchases, ITEM_ALREADY_OWNED
	 * re-reports stored ones, USER_CANCELED sends -1002 with a toast, and any other code sends
	 * -1003.
	 */
	private void finalizePurchasesUpdated(int resultCode, List<Purchase> purchases, boolean isSubscriptions) {
//            Handle purchase updates for item purchased.
//            Examine the resultCode to determine whether item was bought successfully.
//            If response data is either valid or invalid purchase notify listeners.

		if (resultCode == BillingResponseCode.OK)
		{
            // An empty or null OK result still sends -1003 for the current handle, so the caller
            // always gets an answer.
            if(purchases == null || purchases.isEmpty()) {
//                Only restoring, but always send callback.
                    QueueCallback(mCurrentHandle, -1003, "");

                    if(mIsRestoringPurchase)
                    {
                        // A toast must be shown on the main thread, so it is posted to the main
                        // looper.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final String text = getContext().getString(
                                        R.string.text_iab_restore_not_found_text);
                                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return;
            }
            // Handle valid purchase data like unlocking gameplay content etc.
            for(Purchase purchase:purchases)  {
                handlePurchase(purchase, isSubscriptions);
            }
            // Walks the whole stored list, not just the new purchases, so earlier verified
            // purchases are reported again on each OK update.
            List<Purchase> targetList = isSubscriptions?mSubscriptions:mPurchases;
            for(Purchase purchase:targetList) {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    for(String privatePurchase:purchase.getSkus()) {
                        Logger.v(TAG, "<BillingGoogle> PURCHASED " + privatePurchase);
                        // Each purchased SKU gets code 2 (in-app) or 8 (subscription), then code
                        // 11 with expiry or code 10 with purchase time, all under the handle
                        // decoded from the purchase's payload.
                        QueueCallback(PayloadToHandle(purchase.getDeveloperPayload()),
                                isSubscriptions?8:2,
                                ToPublicSku(privatePurchase));
                        if(isSubscriptions) {
                            String arg = ToPublicSku(privatePurchase) + ";" +
                                    getExpirationDate(purchase, mSkuDetails.get(privatePurchase));
                            Logger.v(TAG, "<BillingGoogle> EXPIRES " + arg);
                            QueueCallback(PayloadToHandle(purchase.getDeveloperPayload()),
                                11,
                                arg);
                        }
                        else {
                            // Purchase time is in milliseconds and is divided to seconds, e.g.
                            // 12345678 becomes 12345, giving "gold;12345".
                            String arg = ToPublicSku(privatePurchase) + ";" + purchase.getPurchaseTime()/1000;
                            Logger.v(TAG, "<BillingGoogle> DATE " + arg);
                            QueueCallback(PayloadToHandle(purchase.getDeveloperPayload()),
                                    10, arg);

                        }
                        // Acknowledgement runs once per SKU of an unacknowledged purchase, and
                        // only while the client is still ready.
                        if(!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams
                                            .newBuilder().setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            if(InitCheck())mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    acknowledgePurchaseResponseListener);
                        }
                    }
                }
                else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // A pending purchase is not yet paid, so each of its SKUs is reported with
                    // -1003 and no acknowledgement.
                    for(String privatePurchase:purchase.getSkus()) {
                        QueueCallback(PayloadToHandle(purchase.getDeveloperPayload()),
                                -1003,
                                ToPublicSku(privatePurchase));
                    }
                }
            }

		}
		else if (resultCode == BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			Logger.w(TAG, "<BillingGoogle> onPurchasesUpdated() already owned");
			// No new list is processed here; the stored list is reported with the date or expiry
			// callback first, then code 8 for subscriptions or 5 for in-app items.
			List<Purchase> targetList = isSubscriptions?mSubscriptions:mPurchases;
			for(Purchase purchase:targetList) {
				if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					for(String privatePurchase:purchase.getSkus()) {
						Logger.w(TAG, "<BillingGoogle>" + privatePurchase + " was purchased");
						if(isSubscriptions) {
							String arg = ToPublicSku(privatePurchase) + ";" +
									getExpirationDate(purchase, mSkuDetails.get(privatePurchase));
							QueueCallback(PayloadToHandle(purchase.getDeveloperPayload()),
									11,
									arg);
							QueueCallback(PayloadToHandle(purchase.getDeveloperPayload()),
									8,
									ToPublicSku(privatePurchase));
						}
						else {
							String arg = ToPublicSku(privatePurchase) + ";" + purchase.getPurchaseTime()/1000;
							QueueCallback(PayloadToHandle(purchase.getDeveloperPayload()),
									10, arg);
							QueueCallback(PayloadToHandle(purchase.getDeveloperPayload()), 5, ToPublicSku(privatePurchase));
						}
					}
				}
			}
		}
		else if (resultCode == BillingResponseCode.USER_CANCELED)
		{
			Logger.i(TAG, "<BillingGoogle> onPurchasesUpdated() - user cancelled the purchase flow - skipping");
			// Cancellation uses the current handle because no purchase exists to carry a payload.
			QueueCallback(mCurrentHandle, -1002, "");

			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					final String text = getContext().getString(R.string.text_iab_purchase_failed);
					Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
		else {
			Logger.w(TAG, "<BillingGoogle> onPurchasesUpdated() got unknown resultCode: " + resultCode);
			// Any other code, including service errors, sends -1003 for the current handle.
			QueueCallback(mCurrentHandle, -1003, "");
		}
	}

	/**
	 * Adds the purchase to the in-app or subscription list only when the client is ready and the
	 * signature checks out; otherwise it is dropped without a callback.
	 */
	private void handlePurchase(Purchase purchase, boolean isSubscription) {
		if(!InitCheck()) return;
		if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))
		{
			// Invalid purchase
			Logger.i(TAG, "<BillingGoogle> Got a purchase: " + purchase + "; but signature is bad. Skipping...");
			return;
		}
		// Purchase successful
		Logger.d(TAG, "<BillingGoogle> Got a verified purchase: " + purchase);
		if(isSubscription) mSubscriptions.add(purchase);
		else mPurchases.add(purchase);
	}



	/**
	 * Verifies that the purchase was signed correctly for this developer's public key.
	 */
	private boolean verifyValidSignature(String signedData, String signature) {
		try {
			// Any Throwable thrown by the check counts as a failed verification, so handlePurchase
			// skips the purchase.
			return ISecurity.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
		} catch (Throwable t) {
			Logger.e(TAG, "<BillingGoogle> Got an exception trying to validate a purchase: " + t);
			return false;
		}
	}

	// Execute the purchase flow.
	public boolean initiatePurchaseFlow(String skuName, String payload) {
	    if(!InitCheck()) return false;
	    if(!mSkuDetails.containsKey(skuName)) return false;
        final Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams =
                    BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails.get(skuName))
                        .build();
                if (InitCheck()) mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };
        return executeServiceRequest(purchaseFlowRequest);
	}

	/**
	 * Skips tokens already scheduled, then consumes through executeServiceRequest; the consume
	 * runs later if a reconnect is needed.
	 */
	public void consumeAsync(Purchase purchase, String publicSku) {
        if(!InitCheck()) return;
		// If we've already scheduled to consume this token - no action is needed.
		if(mTokensToBeConsumed == null) {
			mTokensToBeConsumed = new HashSet<>();
		} else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
			Logger.i(TAG, "<BillingGoogle> Token was already scheduled to be consumed - skipping...");
			return;
		}
		mTokensToBeConsumed.add(purchase.getPurchaseToken());

		// Generating Consume Response listener
        final ConsumeResponseListener listener = (billingResult, purchaseToken) ->
			QueueCallback(mCurrentHandle, 3, publicSku);

		// The token is captured here so that the deferred runnable consumes this exact purchase.
		final String token = purchase.getPurchaseToken();

        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder().setPurchaseToken(token)
                            .build();
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        };
        executeServiceRequest(consumeRequest);
	}

	/**
	 * Checks if subscriptions are supported for current client
	 */
	public boolean areSubscriptionsSupported() {
		if(!InitCheck()) return false;
		BillingResult responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		if (responseCode.getResponseCode() != BillingResponseCode.OK) {
			Logger.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
		}
		return responseCode.getResponseCode() == BillingResponseCode.OK;
	}

	/**
	 * Query purchases across various use cases and deliver the result in a formalized way through
	 * a listener
	 */
	public boolean queryPurchases() {
		final Runnable queryToExecute = new Runnable() {
			@Override
			public void run() {
				if (!InitCheck()) {
                    // Always report back so the caller isn't left waiting.
                    QueueCallback(mCurrentHandle, -1000, "");
                    return;
                }
                // The list is cleared before the async query, so between the request and its
                // result mPurchases is empty and Consume finds nothing.
                mPurchases.clear();
				PurchasesResponseListener listener;
                listener = (billingResult, list) -> {
                    onQueryPurchasesFinished(billingResult, list, false);
                };
				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
				// Query subscriptions only if they are supported.
				if (areSubscriptionsSupported())
				{
                    // Subscriptions are cleared only when they will be queried again.
                    mSubscriptions.clear();
					PurchasesResponseListener secondListener = (p0, list) ->
                    {
                        onQueryPurchasesFinished(p0, list, true);
                    };
					mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, secondListener);
				}
			}
		};

		return executeServiceRequest(queryToExecute);
	}

	/**
	 * Query SKUs across various use cases and deliver the result in a formalized way through
	 * a listener
	 */
	public boolean querySkuDetailsAsync(final String itemType, final List<String> skuList) {
		if(!InitCheck()) return false;
		if (skuList == null || skuList.isEmpty()) return false;

		Runnable queryRequest = new Runnable() {
			@Override
			public void run() {
                SkuDetailsParams.Builder params =
						SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);

                if (InitCheck()) mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(final BillingResult p0, final List<SkuDetails> list)
					{
						try
						{
							// If list is null, the loop throws and the catch below absorbs it, so
							// nothing is stored.
							for (SkuDetails skuListResults : list)
							{
								String privateSku = skuListResults.getSku();
								String publicSku = ToPublicSku(privateSku);
								// Keeps the first details received for a SKU; later results for
								// the same SKU are ignored.
								if (!mSkuDetails.containsKey(privateSku))
								{
									mSkuDetails.put(privateSku, skuListResults);
									Logger.v(TAG, String.format("<BillingGoogle> Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", skuListResults.getTitle(), skuListResults.getType(), skuListResults.getSku(), skuListResults.getPrice(), skuListResults.getDescription()));
									SetPriceForProduct(publicSku, skuListResults.getPrice());
									if(mCurrency==null) {
										mCurrency = skuListResults.getPriceCurrencyCode();
									}
								}
							}
						} catch (Throwable t) {t.printStackTrace();}
					}
				});
			}
		};

		return executeServiceRequest(queryRequest);
	}

    public void startClient() {
        Logger.d(TAG, "<BillingGoogle> Creating Billing client.");
        // The builder attaches mBillingPurchasesUpdatesListener, which the constructor has already
        // created.
        mBillingClient = BillingClient
                .newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(mBillingPurchasesUpdatesListener)
                .build();

        Logger.d(TAG, "<BillingGoogle> Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                // Retrieving a list of in-app products' SKUs.
                Logger.d(TAG, "<BillingGoogle> Setup successful. Querying inventory.");
                // Detail queries and the purchase query all run async, so purchases may be
                // reported before details arrive, giving subscription expiry 0.
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, ToPrivateSkuList());
                // Retrieving a list of subscriptions' SKUs, if subscriptions are supported.
                if(areSubscriptionsSupported()) {
                    querySkuDetailsAsync(BillingClient.SkuType.SUBS, ToPrivateSubList());
                }
                queryPurchases();
            }
        });
    }


    /**
     * Requires both mIsSupported and a client that exists and reports ready.
     */
    public boolean InitCheck()
    {
        if(!mIsSupported) return false;
        return mBillingClient != null && mBillingClient.isReady() == true;
    }

    /**
     * With no client, nothing happens and executeOnSuccess never runs.
     */
    public void startServiceConnection(Runnable executeOnSuccess) {
		if(mBillingClient != null) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Logger.d(TAG, "<BillingGoogle> Setup finished. Response code: " + billingResult);

                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
						mIsServiceConnected = true;
						mIsSupported = true;
						if (executeOnSuccess != null)
						{
							// The success action runs inside the setup callback, before the
							// response code is recorded below.
							executeOnSuccess.run();
						}
					}
					else {mIsSupported=false;}
                    mBillingClientResponseCode = billingResult.getResponseCode();
                }

                @Override
				public void onBillingServiceDisconnected() {
					// Connection is lost already. Setting this flag so it reconnects next user interaction.
					mIsServiceConnected = false;
				}
            });
        }
    }

	@Override
	public void onCreate(IabListener callback, Map<String,String> productsList, String key) {
		// Key and SKU map are set before startClient, because setup callbacks and purchase
		// handling read both.
		super.onCreate(callback, productsList);
		BASE_64_ENCODED_PUBLIC_KEY = key;
		mSkuDetails = new Hashtable<String, SkuDetails>();
        startClient();
	}

	@Override
    public void RequestRateAndReviewApp() {
		// Requests review info first and launches the review flow only if that request succeeded;
		// failures are dropped without a callback.
		ReviewManager manager = ReviewManagerFactory.create(mActivity);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					// We can get the ReviewInfo object
					ReviewInfo reviewInfo = task.getResult();
					manager.launchReviewFlow(mActivity, reviewInfo);
				}
			}
		});
	}

    /**
     * Steps from the purchase time by the subscription period until the time is no longer before
     * now, and returns that renewal in epoch seconds. For example, with "P1W" and a purchase 10.5
     * weeks ago, 11 steps of 7 days put it half a week ahead. Returns 0 when either argument is
     * null.
     */
    public long getExpirationDate(Purchase purchase, SkuDetails skuDetails) {
        if(purchase == null || skuDetails == null) return 0;
        Date purchaseTime = new Date(purchase.getPurchaseTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(purchaseTime);
        Date currentTime = new Date();
        while(cal.getTime().before(currentTime)) {
            switch (skuDetails.getSubscriptionPeriod()) {
                case "P1W":
                    cal.add(Calendar.HOUR,24*7);
                    break;
                case "P1M":
                    cal.add(Calendar.MONTH,1);
                    break;
                case "P3M":
                    cal.add(Calendar.MONTH,3);
                    break;
                case "P6M":
                    cal.add(Calendar.MONTH,6);
                    break;
                case "P1Y":
                    cal.add(Calendar.YEAR,1);
                    break;
                default:
                    break;
            }
        }
        return cal.getTimeInMillis()/1000;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results come through library listeners, so activity results always return false
        // here.
        return false;
    }

    /**
     * Holds BILLING_MANAGER_NOT_INITIALIZED until the first setup callback.
     */
    public int getBillingClientResponseCode() { return mBillingClientResponseCode;}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
        Logger.d(TAG,"Destroying the manager.");
        // The connection is ended only when the client is ready; setting it to null makes every
        // later InitCheck fail.
        if(InitCheck()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
	}

    public Context getContext() {
        return mActivity;
    }

    @Override
    public String getCurrency() {
        // Empty text until a SKU detail has supplied a currency code.
        return mCurrency == null? "" : mCurrency;
    }
}
