package core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it in its JSON purchase data. */
public class Purchase {
	public final String sku;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}
}
