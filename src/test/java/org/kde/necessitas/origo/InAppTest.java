/*
 * Tests of the billing helper against InAppBillingService in stubs, where the store lists products
 * and holds purchases only when the test adds them. Purchase results are fed in through
 * QtActivity.onActivityResult, as the buy flow would return them.
 */
package org.kde.necessitas.origo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralmerio.circus.ShadowIncredibleCircusJNI.told;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InAppTest extends AppTest {

    private List<String> owned() {
        // Reads the product ids the store still holds, which shows what the helper has consumed.
        return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    private void purchaseResult(QtActivity activity, String item) throws Exception {
        // Records the purchase in the store, then delivers its JSON as INAPP_PURCHASE_DATA with
        // request code 1001 and RESULT_OK.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", store.recordPurchase(item));
        activity.onActivityResult(1001, Activity.RESULT_OK, data);
    }

    @Test
    public void queryItemsListLogsEachProduct() throws Exception {
        store.addProduct("remove_ads", "No ads", "$0.99", "Plays without ads");
        QtActivity activity = launch();
        // Drops the log lines written during launch, so only those of this query are counted.
        ShadowLog.clear();
        activity.m_inApp.queryItemsList();
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("###");
        // One product gives two lines under the tag ###: id, title and price first, then the
        // description.
        assertEquals(2, logs.size());
        assertEquals("(remove_ads) No ads: $0.99", logs.get(0).msg);
        assertEquals("Plays without ads", logs.get(1).msg);
    }

    @Test
    public void itemOwnedOnlyAfterPurchase() throws Exception {
        QtActivity activity = launch();
        assertFalse(activity.m_inApp.isItemOwned("fake_product01"));
        store.recordPurchase("fake_product01");
        // The helper learns of the new purchase only through queryOwnedItems followed by idle.
        activity.m_inApp.queryOwnedItems();
        idle();
        assertTrue(activity.m_inApp.isItemOwned("fake_product01"));
    }

    @Test
    public void purchaseResults() throws Exception {
        QtActivity activity = launch();
        purchaseResult(activity, "circus.noads");
        assertEquals(true, told.get("noAds"));

        purchaseResult(activity, "fake_product01");
        // Any other item is reported as bought and then consumed, so the store keeps only the
        // no-ads item.
        assertEquals(Arrays.asList("fake_product01"), told.get("itemsBought"));
        assertEquals(Arrays.asList("circus.noads"), owned());
    }

    @Test
    public void consumeItem() throws Exception {
        store.recordPurchase("fake_product01");
        store.recordPurchase("remove_ads");
        QtActivity activity = launch();
        // remove_ads is owned yet not consumed and fake_product02 is not owned; only
        // fake_product01 is consumed, and it leaves the store after idle.
        assertFalse(activity.m_inApp.consumeItem("remove_ads"));
        assertFalse(activity.m_inApp.consumeItem("fake_product02"));
        assertTrue(activity.m_inApp.consumeItem("fake_product01"));
        idle();
        assertEquals(Arrays.asList("remove_ads"), owned());
    }
}
