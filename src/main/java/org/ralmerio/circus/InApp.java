/*
 * Uses the Google Play In-app Billing version 3 service over its AIDL interface. create binds to
 * the service, and the ServiceConnection stores the interface in m_service when the connection
 * arrives. Until then, billing calls throw inside their try blocks and are dropped. Queries and
 * consumption are posted to a Handler on the constructing thread, and they refresh two parallel
 * cached lists of owned product IDs and purchase data. buyItem launches the Play purchase flow
 * with request code 1001, and activityResult handles the outcome: the no-ads item notifies the
 * activity, while any other item is reported to native code and consumed.
 */
package org.ralmerio.circus;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;
import org.kde.necessitas.origo.QtActivity;

public class InApp 
{
    IInAppBillingService m_service;
    /**
     * Bound to the Looper of the thread that constructs this object; every posted query and
     * consume runs there.
     */
    private Handler handler = new Handler();
    private int apiVersion = 3;
    QtActivity m_activity;
    Context m_context;
    ServiceConnection m_serviceConn;

    private ArrayList<String> m_ownedSkus;
    private ArrayList<String> m_ownedDetails;

    public InApp(QtActivity act)
    {
        m_activity = act;
        m_context = m_activity;
        m_ownedSkus = new ArrayList<String>();
        m_ownedDetails = new ArrayList<String>();

        m_serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared on disconnect, so destroy then skips unbinding.
                m_service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, 
                    IBinder service) {
                m_service = IInAppBillingService.Stub.asInterface(service);
            }
        };

    }

    public void create()
    {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind action to the Play Store's billing service.
        serviceIntent.setPackage("com.android.vending");
        m_context.bindService(serviceIntent, m_serviceConn, Context.BIND_AUTO_CREATE);

        // Queued right after the bind request, before the connection callback has necessarily run.
        queryOwnedItems();
    }

    public void destroy()
    {
        if (m_service != null) {
            m_context.unbindService(m_serviceConn);
        }
    }

    public void queryItemsList()
    {
        if(null != m_activity)
        {
            handler.post (new Runnable () {
                public void run() {
                    doQueryItemsList();
                }
            });
        }
    }

    private void doQueryItemsList()
    {
        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add("remove_ads");
        skuList.add("fake_product01");
        skuList.add("fake_product02");

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try{
            Bundle skuDetails = m_service.getSkuDetails(apiVersion, m_context.getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            // A code of 0 is the billing API's OK result; any other code is ignored.
            if(0 == response)
            {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                for(String thisResponse : responseList)
                {
                    JSONObject object = new JSONObject(thisResponse);
                    String productId = object.getString("productId");
                    String title = object.getString("title");
                    String price = object.getString("price");
                    String description = object.getString("description");

                    Log.w("###", "(" + productId + ") " + title + ": " + price);
                    Log.w("###", description);
                }
            }
        }
        catch(Exception e)
        {
        }

    }

    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        // 1001 is the request code that buyItem passes when it launches the purchase.
        if(requestCode == 1001)
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            try {
                JSONObject o = new JSONObject(purchaseData);
                // Accepts either an id or a productId key; if neither is present the ID is an
                // empty string and matches no item.
                String productId = o.optString("id", o.optString("productId"));
                if(productId.equals("circus.noads"))
                {
                    // The no-ads item is not consumed, so it stays owned.
                    m_activity.noAdsPurchased();
                    Log.w("###", "Item already owned.");
                }
                else
                {
                    String purchaseToken = o.optString("token", o.optString("purchaseToken"));

                    IncredibleCircusJNI.itemBought(productId);
                    // Other items are consumed right after native code is told, which lets them be
                    // bought again.
                    m_service.consumePurchase(apiVersion, m_context.getPackageName(), purchaseToken);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public void buyItem(String item)
    {
        try{
            Bundle buyIntentBundle = m_service.getBuyIntent(apiVersion, m_context.getPackageName(), item, "inapp", "");
            PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            if("circus.noads".equals(item))
            {
                // The refresh is only posted, so the contains check on the next line reads the
                // list cached before this call.
                queryOwnedItems();
                if(m_ownedSkus.contains("circus.noads"))
                {
                    m_activity.noAdsPurchased();
                }
            }

            m_activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } 
        catch(Exception e)
        {
        }
        
    }

    public void queryOwnedItems()
    {
        if(null != m_activity)
        {
            handler.post (new Runnable () {
                public void run() {
                    doQueryOwnedItems();
                }
            });
        }
    }

    /**
     * On success, both lists are replaced by the service's lists; index i of the product IDs
     * matches index i of the purchase data.
     */
    private void doQueryOwnedItems()
    {
        try{
            Bundle ownedItems = m_service.getPurchases(apiVersion, m_context.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (0 == response) 
            {
                 m_ownedSkus.clear();
                 m_ownedDetails.clear();
                 m_ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                 m_ownedDetails = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            }
        }
        catch(Exception e)
        {
        }
    }

    public boolean isItemOwned(String item)
    {
        // An empty cache only posts a refresh, so this call answers from the current cache,
        // possibly false.
        if (m_ownedSkus.isEmpty())
        {
            queryOwnedItems();
        }

        return m_ownedSkus.contains(item);
    }

    public boolean consumeItem(final String item)
    {
        boolean consumed = false;

        if(null != m_activity)
        {
            // This item is refused and the method returns false.
            if("remove_ads".equals(item))
            {
                Log.w("###", "We shouldn't consume this item, abort, ABORT!");
            }
            else if(isItemOwned(item))
            {
                handler.post (new Runnable () {
                    public void run() {
                        doConsumeItem(item);
                        }
                } );

                // True means consumption was queued, not completed; doConsumeItem's result is
                // discarded.
                consumed = true;
            }
        }

        return consumed;
    }

    private boolean doConsumeItem(final String item)
    {
        boolean consumed = false;
        try {            
            // Finds the purchase data at the same index as the product ID and reads its
            // purchaseToken.
            String purchaseToken = new JSONObject(m_ownedDetails.get(m_ownedSkus.indexOf(item))).getString("purchaseToken");
            m_service.consumePurchase(apiVersion, m_context.getPackageName(), purchaseToken);
            consumed = true;
        }
        catch(Exception e)
        {
        }

        return consumed;
    }
}
