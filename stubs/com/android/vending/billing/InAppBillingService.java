// Stand-in for the Play Store's billing service, which isn't here. It answers unpaid: it lists products and
// holds purchases only when a test's own call adds them, and the buy flow it starts never completes by itself.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps products and purchases in insertion-ordered maps, one purchase per product id, and answers
 * the four billing calls from them with response code 0.
 */
public class InAppBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    public InAppBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String productId, String title, String price, String description) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("title", title)
                .put("price", price).put("description", description).toString());
    }

    /** Records a purchase of the item and returns its data, as the buy flow hands it back. */
    public String recordPurchase(String productId) throws JSONException {
        JSONObject purchase = new JSONObject().put("productId", productId)
                .put("purchaseToken", UUID.randomUUID().toString());
        purchases.put(productId, purchase);
        return purchase.toString();
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(productId)) {
                details.add(products.get(productId));
            }
        }
        Bundle result = ok();
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent flow = new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku);
        Bundle result = ok();
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, flow, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (JSONObject purchase : purchases.values()) {
            data.add(purchase.toString());
        }
        Bundle result = ok();
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(purchases.keySet()));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> purchase : purchases.entrySet()) {
            if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
                purchases.remove(purchase.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle ok() {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        return result;
    }
}
