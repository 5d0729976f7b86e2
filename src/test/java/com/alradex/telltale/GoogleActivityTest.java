/*
 * Robolectric tests that launch the app's launcher activity as GoogleActivity and call its store
 * hooks the way the game engine would. The billing client posts every answer to the main looper,
 * so each request is followed by runMainLooper before results are checked. What the engine was
 * told is read back from SDL log lines.
 */
package com.alradex.telltale;

import static com.alradex.telltale.Start.runMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {

	private GoogleActivity activity;

	@Before
	public void forgetProducts() {
		// skuInfos is static and outlives each test, so records registered by an earlier test are
		// dropped here.
		SkuInfo.skuInfos.clear();
	}

	private void launch() throws Exception {
		activity = (GoogleActivity) Start.launcher().setup().get();
	}

	/** What the engine stand-in was told, one line a call. */
	private static List<String> engineLines() {
		// Keeps only the message text of matching lines, in logged order, so assertions check both
		// the exact calls and how many there were.
		return ShadowLog.getLogsForTag("SDL").stream().map(item -> item.msg)
				.filter(msg -> msg.startsWith("nativeOnPurchaseComplete: ")).collect(Collectors.toList());
	}

	private void launchAndEnumerate() throws Exception {
		launch();
		// Asking for the catalogue only posts store queries; the answers, and the flags they set,
		// arrive when the looper runs.
		activity.updatePurchasesInternal();
		runMainLooper();
	}

	@Test
	public void launchConnectsToTheStore() throws Exception {
		launch();
		assertTrue(activity.mBillingClientConnected);
		assertEquals("Google", activity.getPurchaseProviderInternal());
	}

	@Test
	public void catalogueGivesEveryProductItsDetails() throws Exception {
		launchAndEnumerate();
		assertTrue(activity.isDataReturned);
		assertTrue(activity.isDataValid);
		// Each MySKU product must have a registered record that is enabled, has details for its
		// own id, and is not purchased, since the client reports nothing owned.
		for (String sku : MySKU.getAll()) {
			SkuInfo skuInfo = SkuInfo.skuInfos.get(sku);
			assertTrue(skuInfo.enabled);
			assertEquals(sku, skuInfo.productDetails.getProductId());
			assertFalse(skuInfo.purchased);
		}
	}

	@Test
	public void catalogueAskedWhileConnectingIsServedOnceConnected() throws Exception {
		// create() alone leaves the store connection unanswered, so the catalogue request below is
		// made before connecting.
		activity = (GoogleActivity) Start.launcher().create().get();
		activity.updatePurchasesInternal();
		assertFalse(activity.isDataReturned);
		runMainLooper();
		assertTrue(activity.isDataValid);
		assertEquals(MySKU.getAll(), SkuInfo.skuInfos.keySet());
		// Asked of the store once, when connected.
		assertEquals(1, ShadowLog.getLogsForTag("SDL").stream()
				.filter(item -> item.msg.startsWith("onProductDetailsResponse")).count());
	}

	@Test
	public void unpaidPurchaseTellsTheEngineItWasCanceled() throws Exception {
		launchAndEnumerate();
		// The billing client answers every payment screen with USER_CANCELED, so the engine gets
		// one failed result carrying the cancel message.
		activity.onPurchaseInternal(MySKU.EPISODE3.getSku());
		runMainLooper();
		assertEquals(Collections.singletonList("nativeOnPurchaseComplete: " + MySKU.EPISODE3.getSku()
				+ " false Error purchasing: Transaction was canceled by the user."), engineLines());
		assertFalse(SkuInfo.GetSkuInfo(MySKU.EPISODE3.getSku()).purchased);
	}

	@Test
	public void purchaseAskedWhileConnectingOfAProductTheCatalogueHasNotBroughtFails() throws Exception {
		activity = (GoogleActivity) Start.launcher().create().get();
		// No catalogue has been asked for, so no record holds details for this id and the engine
		// gets one failure with unknown product.
		activity.onPurchaseInternal("com.alradex.walkingdead100.episode01");
		runMainLooper();
		assertEquals(Collections.singletonList(
				"nativeOnPurchaseComplete: com.alradex.walkingdead100.episode01 false Error purchasing: unknown product"),
				engineLines());
	}

	@Test
	public void paidPurchaseTellsTheEngineAndMarksTheProductPurchased() throws Exception {
		String sku = MySKU.SEASON.getSku();
		launchAndEnumerate();
		activity.onPurchaseInternal(sku);
		// The store's answer to a paid purchase, delivered by the test alone.
		Field listener = BillingClient.class.getDeclaredField("listener");
		// The listener is a private field of BillingClient; reading it lets the test deliver a
		// PURCHASED, unacknowledged purchase, which the client itself never sends.
		listener.setAccessible(true);
		((PurchasesUpdatedListener) listener.get(activity.mBillingClient)).onPurchasesUpdated(
				new BillingResult(BillingClient.BillingResponseCode.OK, "Paid"),
				Collections.singletonList(new Purchase(Collections.singletonList(sku),
						Purchase.PurchaseState.PURCHASED, false, "token")));
		runMainLooper();
		assertEquals(Collections.singletonList("nativeOnPurchaseComplete: " + sku + " true Purchase Successful"),
				engineLines());
		assertTrue(SkuInfo.GetSkuInfo(sku).purchased);
	}

	@Test
	public void alertShowsTheMessageWithOkAndComplainLogsAnError() throws Exception {
		launch();
		activity.alert("Out of space");
		// getLatestAlertDialog gives the last dialog shown, so alert must have built and shown it
		// itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Out of space", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		activity.complain("Save failed");
		assertTrue(ShadowLog.getLogsForTag("SDL").stream()
				.anyMatch(item -> item.type == Log.ERROR && item.msg.contains("Save failed")));
	}
}
