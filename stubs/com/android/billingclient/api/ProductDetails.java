// Stand-in for the store's billing client (not served here): only what GoogleActivity calls, answering unpaid.
package com.android.billingclient.api;

public class ProductDetails {

	private final String productId;

	ProductDetails(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
