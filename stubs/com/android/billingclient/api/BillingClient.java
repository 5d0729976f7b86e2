// Stand-in for the store's billing client (not served here): only what GoogleActivity calls, answering unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

	public static final class BillingResponseCode {
		public static final int SERVICE_TIMEOUT = -3;
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private final PurchasesUpdatedListener listener;
	// Every answer comes later on the main thread, never inside the call that asked.
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connected = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	private BillingResult result(String debugMessage) {
		return connected
				? new BillingResult(BillingResponseCode.OK, debugMessage)
				: new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
	}

	/**
	 * Always connects and never calls onBillingServiceDisconnected, unlike the real client.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		mainHandler.post(() -> {
			connected = true;
			stateListener.onBillingSetupFinished(result("Connected"));
		});
	}

	/**
	 * Every asked id gets details here, whether or not the store sells it; the real client leaves
	 * unknown products out.
	 */
	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		BillingResult billingResult = result(params.products.size() + " products");
		List<ProductDetails> productDetailsList = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.products) {
			productDetailsList.add(new ProductDetails(product.productId));
		}
		mainHandler.post(() -> responseListener.onProductDetailsResponse(billingResult, productDetailsList));
	}

	/**
	 * Always reports nothing owned, where the real client lists the user's purchases.
	 */
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		BillingResult billingResult = result("Nothing owned");
		mainHandler.post(() -> responseListener.onQueryPurchasesResponse(billingResult, Collections.emptyList()));
	}

	// Takes no payment: the buyer leaves the payment screen.
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingResult billingResult = result("Payment screen shown");
		if (connected) {
			mainHandler.post(() -> listener.onPurchasesUpdated(
					new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
		}
		return billingResult;
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		BillingResult billingResult = result("Acknowledged");
		mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
	}
}
