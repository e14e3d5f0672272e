package core.billing;

import java.util.HashMap;
import java.util.Map;

/** The products (with their prices) and the purchases that a billing query found, by sku. */
public class Inventory {
	public final Map<String, SkuDetails> skuDetails = new HashMap<>();
	public final Map<String, Purchase> purchases = new HashMap<>();

	public static class SkuDetails {
		public String price;
	}
}
