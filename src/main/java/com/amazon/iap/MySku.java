package com.amazon.iap;

/**
 * Here you declare your skus. Be careful to provide the appropriate
 * availableMarkpetplace. If the SKU cannot be purchased in a marketplace, then
 * don't include it here.
 */
public enum MySku {

	ALL_CATEGORIES_SKU("com.calnedor.gameforkids.allcategories", null);

	private final String sku;
	private final String availableMarkpetplace;

	private MySku(String sku, String availableMarkpetplace) {
		this.sku = sku;
		this.availableMarkpetplace = availableMarkpetplace;
	}

	/**
	 * Returns null for an unknown sku. A null marketplace on either side matches any marketplace,
	 * and the comparison ignores case.
	 */
	public static MySku fromSku(String skuString, String marketplace) {
		final MySku s = ALL_CATEGORIES_SKU;
		if (s.getSku().equals(skuString)) {
			if (marketplace == null || s.getAvailableMarketplace() == null
					|| s.getAvailableMarketplace()
							.equalsIgnoreCase(marketplace))
				return s;
		}
		return null;
	}

	public String getAvailableMarketplace() {
		return availableMarkpetplace;
	}

	public String getSku() {
		return sku;
	}

}
