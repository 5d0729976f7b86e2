// Stand-in for the store's billing client (not served here): only what GoogleActivity calls, answering unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
