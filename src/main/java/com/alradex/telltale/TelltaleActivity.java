package com.alradex.telltale;

import android.app.Activity;

public abstract class TelltaleActivity extends Activity {

	static {
		System.loadLibrary("main");
	}

	// Set once the store's catalogue and owned-items answers have both come back / both succeeded.
	public boolean isDataReturned = false;
	public boolean isDataValid = false;

	// The game engine's hooks.
	protected abstract String getPurchaseProviderInternal();
	public abstract void updatePurchasesInternal();
	public abstract void onPurchaseInternal(String sku);

	// Implemented by the game engine's native library.
	public native void nativeOnPurchaseComplete(String sku, boolean success, String message);
}
