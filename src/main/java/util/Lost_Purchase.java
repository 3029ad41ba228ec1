package util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, built from the purchase JSON of the billing service and its signature.
 */
public class Lost_Purchase {

    private String sku;
    private String signature;

    public Lost_Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }
}
