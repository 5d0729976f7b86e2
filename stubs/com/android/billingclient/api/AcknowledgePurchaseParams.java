// Stand-in for the store's billing client (not served here): only what GoogleActivity calls, answering unpaid.
package com.android.billingclient.api;

// Every acknowledgement succeeds here, so the purchase token is not kept.
public class AcknowledgePurchaseParams {

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setPurchaseToken(String purchaseToken) {
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams();
		}
	}
}
