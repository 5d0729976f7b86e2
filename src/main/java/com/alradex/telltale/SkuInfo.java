/*
 * Keeps one shared record per product id with its store details and its enabled and purchased
 * flags. GetSkuInfo returns the registered record, or a fresh one that stays out of skuInfos until
 * AddSkuInfo stores it.
 */
package com.alradex.telltale;

import com.android.billingclient.api.ProductDetails;

import java.util.HashMap;
import java.util.Map;

public class SkuInfo {

	static final Map<String, SkuInfo> skuInfos = new HashMap<>();

	public final String sku;
	public boolean enabled = false;
	public boolean purchased = false;
	public ProductDetails productDetails = null;

	private SkuInfo(String sku) {
		this.sku = sku;
	}

	public static SkuInfo GetSkuInfo(String sku) {
		SkuInfo skuInfo = skuInfos.get(sku);
		return skuInfo != null ? skuInfo : new SkuInfo(sku);
	}

	public static void AddSkuInfo(SkuInfo skuInfo) {
		skuInfos.put(skuInfo.sku, skuInfo);
	}
}
