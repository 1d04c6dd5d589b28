package com.calnedor.gameforkids;

import android.app.Activity;
import android.content.Context;

import com.amazon.iap.MySku;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing, which cannot be had here. It sells one product,
 * MySku.ALL_CATEGORIES_SKU, and answers unpaid: a purchase, and the check made each time a
 * callback is added, answer onDenied. Only a test's own call to setPaid marks the product paid,
 * after which both answer onGranted. It lists no price.
 */
public final class PurchaseManager {

	public abstract static class PurchaseCallback {
		public abstract void onGranted();

		public abstract void onDenied();
	}

	private static final Set<MySku> paid = EnumSet.noneOf(MySku.class);
	private static final List<PurchaseCallback> callbacks = new ArrayList<PurchaseCallback>();

	private PurchaseManager() {
	}

	public static boolean isReady() {
		return true;
	}

	public static String getPrice() {
		return null;
	}

	public static synchronized void addCallback(Context context, PurchaseCallback callback) {
		callbacks.add(callback);
		answer(callback);
	}

	public static synchronized void buyAllCategories(Activity activity) {
		for (PurchaseCallback callback : callbacks) {
			answer(callback);
		}
	}

	public static synchronized void release() {
		callbacks.clear();
	}

	/** For tests only: what the store would answer for the product with this SKU string. */
	public static synchronized void setPaid(String sku, boolean isPaid) {
		MySku product = MySku.fromSku(sku, null);
		if (product == null) {
			return;
		}
		if (isPaid) {
			paid.add(product);
		} else {
			paid.remove(product);
		}
	}

	private static void answer(PurchaseCallback callback) {
		if (paid.contains(MySku.ALL_CATEGORIES_SKU)) {
			callback.onGranted();
		} else {
			callback.onDenied();
		}
	}
}
