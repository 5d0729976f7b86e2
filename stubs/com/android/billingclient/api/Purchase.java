// Stand-in for the store's billing client (not served here): only what GoogleActivity calls, answering unpaid.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	private final List<String> products;
	private final int purchaseState;
	private final boolean acknowledged;
	private final String purchaseToken;

	/**
	 * The real Purchase is built from the store's purchase JSON and signature instead.
	 */
	public Purchase(List<String> products, int purchaseState, boolean acknowledged, String purchaseToken) {
		this.products = products;
		this.purchaseState = purchaseState;
		this.acknowledged = acknowledged;
		this.purchaseToken = purchaseToken;
	}

	public List<String> getProducts() {
		return products;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
