/*
 * Implements the Google Play Billing side of the purchase calls inherited from TelltaleActivity.
 * onCreate builds one BillingClient and starts connecting it, and enumerate and purchase then run
 * product and purchase queries or a purchase flow over that client. A request made before the
 * connection is ready is queued in the mbEnumerationRequested or mbPurchaseRequested flag and
 * replayed, or failed, from onBillingSetupFinished. Query results and purchase updates are written
 * into SkuInfo records, and owned purchases are acknowledged. Purchase outcomes go to
 * nativeOnPurchaseComplete, after which mCurrentPurchaseSku is cleared.
 */
package com.alradex.telltale;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleActivity extends TelltaleActivity {

	@Override
	protected String getPurchaseProviderInternal() {
		return "Google";
	}
	@Override
	public void updatePurchasesInternal() {
		Log.i("SDL", "updatePurchasesInternal");
		// enumerate either queries at once or queues the query until the connection is up.
		enumerate();
	}
	@Override
	public void onPurchaseInternal(String sku) {
		Log.i("SDL", "onPurchaseInternal");
		// Stored before purchase() because purchase(), the connection callback and the purchases
		// listener all read the SKU from this field, not from a parameter; a second call before
		// the first finishes overwrites it.
		mCurrentPurchaseSku = sku;

		purchase();
	}

	/**
	 * SKU of the purchase in progress, or null when none; each path here that reports a result
	 * through nativeOnPurchaseComplete sets it back to null.
	 */
	String mCurrentPurchaseSku;
	BillingClient mBillingClient;
	/**
	 * Connecting is true from startConnection until onBillingSetupFinished, while connected is
	 * true only after a successful setup and is cleared on disconnect. enumerate and purchase
	 * check both flags so that no second connection attempt starts while one is pending.
	 */
	boolean mBillingClientConnecting = false;
	boolean mBillingClientConnected = false;
	/**
	 * Requests that arrived while disconnected; onBillingSetupFinished replays them on success or
	 * fails them otherwise.
	 */
	boolean mbEnumerationRequested = false;
	boolean mbPurchaseRequested = false;
	/**
	 * Completed is set when a query's callback runs, Successful only when that query returned OK;
	 * the pairs feed the inherited isDataReturned and isDataValid.
	 */
	boolean mbOfferEnumerationCompleted = false;
	boolean mbOfferEnumerationSuccessful = false;
	boolean mbPurchaseEnumerationCompleted = false;
	boolean mbPurchaseEnumerationSuccessful = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mCurrentPurchaseSku = null;

		Log.d("SDL", "Creating BillingClient.");
		// This listener receives the results of billing flows launched by purchase(), as well as
		// purchase updates pushed by Play.
		mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				Log.d("SDL", "onPurchasesUpdated: " + billingResult.getDebugMessage());

				if (mBillingClient == null) {
					return;
				}

				boolean bCurrentPurchaseSkuInPurchases = false;

				// A null list with a purchase pending still counts as a match, so a failed or
				// canceled flow that returns no purchases is still reported to native code with an
				// error.
				if (purchases == null) {
					bCurrentPurchaseSkuInPurchases = mCurrentPurchaseSku != null;
				} else {
					for (Purchase purchase : purchases) {
						for (String purchasedSku : purchase.getProducts()) {

							if (mCurrentPurchaseSku != null && mCurrentPurchaseSku.equals(purchasedSku)) {
								bCurrentPurchaseSkuInPurchases = true;
							}

							// Every PURCHASED product in the update is acknowledged if needed and
							// marked enabled and purchased, even when it is not the pending SKU;
							// purchases in other states are left alone.
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
								if (!purchase.isAcknowledged()) {
									acknowledge(purchase);
								}

								SkuInfo skuInfo = SkuInfo.GetSkuInfo(purchasedSku);
								skuInfo.enabled = true;
								skuInfo.purchased = true;
								SkuInfo.AddSkuInfo(skuInfo);
							}
						}
					}
				}

				// Only the pending SKU gets a result. For example, with "…episode03" pending and
				// an OK update containing it, success is reported; if the update holds only other
				// SKUs, nothing is reported and mCurrentPurchaseSku stays set.
				if (bCurrentPurchaseSkuInPurchases) {
					if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
						nativeOnPurchaseComplete(mCurrentPurchaseSku, false, getPurchaseErrorMessage(billingResult));
						mCurrentPurchaseSku = null;
					} else {
						Log.d("SDL", "Purchase successful.");
						nativeOnPurchaseComplete(mCurrentPurchaseSku, true, "Purchase Successful");
						mCurrentPurchaseSku = null;
					}
				}
			}
		}).enablePendingPurchases().build();

		Log.d("SDL", "Starting connection.");
		// Connecting here lets later enumerate or purchase calls find the client connected or
		// connecting, so they need not start an attempt themselves.
		connect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void connect() {
		// Returns early only when already connected; callers check the connecting flag themselves.
		if (mBillingClientConnected) return;

		mBillingClientConnecting = true;
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
				Log.d("SDL", "onBillingServiceDisconnected");

				// A pending request triggers an immediate reconnect; otherwise the next enumerate
				// or purchase call reconnects on demand.
				mBillingClientConnected = false;

				// Reconnect right away if a request is still pending.
				if (mbEnumerationRequested || mbPurchaseRequested) {
					connect();
				}
			}

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Log.d("SDL", "onBillingSetupFinished: " + billingResult.getDebugMessage());

				mBillingClientConnecting = false;

				// On a failed setup, queued requests are resolved as failures instead of staying
				// pending: the enumeration is marked completed but unsuccessful, and a queued
				// purchase is reported as failed. mBillingClientConnected stays false, so the next
				// call tries to connect again.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || mBillingClient == null) {
					if (mbEnumerationRequested) {
						mbOfferEnumerationCompleted = true;
						mbPurchaseEnumerationCompleted = true;
						mbOfferEnumerationSuccessful = false;
						mbPurchaseEnumerationSuccessful = false;
						mbEnumerationRequested = false;
					}

					if (mbPurchaseRequested) {
						nativeOnPurchaseComplete(mCurrentPurchaseSku, false, "Error purchasing: failed to connect");
						mCurrentPurchaseSku = null;
						mbPurchaseRequested = false;
					}

					return;
				}

				mBillingClientConnected = true;

				// Each flag is cleared after its call because enumerate and purchase, now seeing
				// the client connected, do not set it again.
				if (mbEnumerationRequested) {
					enumerate();
					mbEnumerationRequested = false;
				}

				if (mbPurchaseRequested) {
					purchase();
					mbPurchaseRequested = false;
				}
			}
		});
	}

	private void enumerate() {
		// Reset so that a new round counts as incomplete until both callbacks below have run.
		mbOfferEnumerationCompleted = false;
		mbPurchaseEnumerationCompleted = false;

		// If we're not connected yet then queue up a request.
		if (!mBillingClientConnected) {
			if (!mBillingClientConnecting) {
				connect();
			}
			mbEnumerationRequested = true;
			return;
		}

		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		// Queries every SKU from MySKU as a one-time in-app product.
		for(String sku : MySKU.getAll()) {
			products.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(sku)
					.setProductType(BillingClient.ProductType.INAPP)
					.build());
		}

		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
				.setProductList(products)
				.build();

		ProductDetailsResponseListener onProductDetailsResponseListener = new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				Log.d("SDL", "onProductDetailsResponse: " + billingResult.getDebugMessage());

				// Marked completed before the result is checked, so an error still finishes the
				// round; isDataReturned becomes true in whichever of the two callbacks runs
				// second.
				mbOfferEnumerationCompleted = true;
				isDataReturned = mbPurchaseEnumerationCompleted && mbOfferEnumerationCompleted;

				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || mBillingClient == null) {
					return;
				}

				// Each returned product's details are stored on its SkuInfo. purchase() needs
				// these to launch a flow, so a product missing from this list cannot be bought.
				if (productDetailsList != null) {
					for (ProductDetails productDetails : productDetailsList) {
						SkuInfo skuInfo = SkuInfo.GetSkuInfo(productDetails.getProductId());
						skuInfo.enabled = true;
						skuInfo.productDetails = productDetails;
						SkuInfo.AddSkuInfo(skuInfo);
					}
				}
				mbOfferEnumerationSuccessful = true;
				isDataValid = mbPurchaseEnumerationSuccessful && mbOfferEnumerationSuccessful;
			}
		};
		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, onProductDetailsResponseListener);

		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();
		PurchasesResponseListener onQueryPurchasesResponseListener = new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
				Log.d("SDL", "onQueryPurchasesResponse: " + billingResult.getDebugMessage());

				// Follows the same pattern as the product-details callback, with the two flags
				// swapped.
				mbPurchaseEnumerationCompleted = true;
				isDataReturned = mbPurchaseEnumerationCompleted && mbOfferEnumerationCompleted;

				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || mBillingClient == null) {
					return;
				}

				// Only PURCHASED entries are acknowledged and marked owned; a purchase that covers
				// several products marks each of them.
				if (purchases != null) {
					for (Purchase purchase : purchases) {
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							if (!purchase.isAcknowledged()) {
								acknowledge(purchase);
							}
							for(String product : purchase.getProducts()) {
								SkuInfo skuInfo = SkuInfo.GetSkuInfo(product);
								skuInfo.enabled = true;
								skuInfo.purchased = true;
								SkuInfo.AddSkuInfo(skuInfo);
							}
						}
					}
				}
				mbPurchaseEnumerationSuccessful = true;
				isDataValid = mbPurchaseEnumerationSuccessful && mbOfferEnumerationSuccessful;
			}
		};
		mBillingClient.queryPurchasesAsync(queryPurchasesParams, onQueryPurchasesResponseListener);
	}

	private void purchase() {
		// If we're not connected yet then queue up a request.
		if (!mBillingClientConnected) {
			if (!mBillingClientConnecting) {
				connect();
			}
			mbPurchaseRequested = true;
			return;
		}

		// Relies on an earlier successful enumerate; without stored ProductDetails the purchase
		// fails at once with "unknown product".
		SkuInfo skuInfo = SkuInfo.GetSkuInfo(mCurrentPurchaseSku);

		if (skuInfo == null || skuInfo.productDetails == null) {
			nativeOnPurchaseComplete(mCurrentPurchaseSku, false, "Error purchasing: unknown product");
			mCurrentPurchaseSku = null;
			return;
		}

		BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
				.setProductDetails(skuInfo.productDetails)
				.build();

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
				.build();

		// launchBillingFlow only reports whether the flow started. The final outcome arrives in
		// onPurchasesUpdated, so on OK the SKU is left set.
		BillingResult billingResult = mBillingClient.launchBillingFlow(this, billingFlowParams);
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			nativeOnPurchaseComplete(mCurrentPurchaseSku, false, getPurchaseErrorMessage(billingResult));
			mCurrentPurchaseSku = null;
		}
	}

	private void acknowledge(Purchase purchase) {
		// Skipped when disconnected, which leaves the purchase unacknowledged until a later query
		// or update sees it again.
		if (!mBillingClientConnected) return;

		AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		// The response is ignored, so the outcome of the acknowledgement is not tracked.
		AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
			}
		};
		mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
	}

	private String getPurchaseErrorMessage(BillingResult billingResult) {
		String msg;
		// Maps known response codes to user-facing text. For example, USER_CANCELED yields "Error
		// purchasing: Transaction was canceled by the user.", while any unlisted code yields just
		// "Error purchasing".
		switch (billingResult.getResponseCode()) {
			case BillingClient.BillingResponseCode.USER_CANCELED:             msg = "Transaction was canceled by the user."; break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:          msg = "The requested product is not available for purchase."; break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:        msg = "The purchase failed because the item is already owned."; break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:            msg = "Requested action on the item failed since it is not owned by the user."; break;
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:           msg = "The request has reached the maximum timeout before Google Play responds.";break;
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:       msg = "A user billing error occurred during processing."; break;
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:     msg = "The requested feature is not supported by the Play Store on the current device."; break;
			default: msg = null;
		}

		if (msg != null) {
			return "Error purchasing: " + msg;
		} else {
			return "Error purchasing";
		}
	}

	/**
	 * Only writes the message to the error log.
	 */
	void complain(String message) {
		Log.e("SDL", "**** Telltale Error: " + message);
	}

	/**
	 * Shows a dialog whose single OK button just dismisses it; like any dialog, it must be shown
	 * from the main thread.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d("SDL", "Showing alert dialog: " + message);
		bld.create().show();
	}
}
