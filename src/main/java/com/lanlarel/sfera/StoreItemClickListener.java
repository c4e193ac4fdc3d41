package com.lanlarel.sfera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * A callback list which will start a purchase with the specified Google Play item.
 */
final class StoreItemClickListener implements AdapterView.OnItemClickListener {

    /** The account adapter the user interacted with. */
    private AccountPagerAdapter host;

    /**
     * Class constructor.
     *
     * @param host the account adapter the user interacted with
     */
    StoreItemClickListener(AccountPagerAdapter host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a device id no purchase is attempted, and the user sees the no-billing message.
        String deviceId = DeviceUtils.getDeviceId2(host.activity.getApplicationContext());
        if (deviceId != null) {
            ConnectivityManager manager = (ConnectivityManager)
                    host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network must be both available and connected; either check failing shows
            // the no-internet message.
            if (manager != null && manager.getActiveNetworkInfo() != null
                    && manager.getActiveNetworkInfo().isAvailable()
                    && manager.getActiveNetworkInfo().isConnected()) {
                // An item has been chosen and an Internet connection is available.
                String productId = null;
                // Only rows 0 to 3 map to product ids; any other row returns with no message.
                if (position == 0) {
                    productId = "com.lanlarel.sfera.one";
                } else if (position == 1) {
                    productId = "com.lanlarel.sfera.tent";
                } else if (position == 2) {
                    productId = "com.lanlarel.sfera.fiftyt";
                } else if (position == 3) {
                    productId = "com.lanlarel.sfera.hundredt";
                } else {
                    return;
                }
                // billingState 1 starts at once, 0 defers, and any other value means billing is
                // unavailable.
                if (host.activity.billingState == 1) {
                    // The billing service is available, start a purchase transaction.
                    BillingManager.getInstance().isPurchased(productId);
                } else if (host.activity.billingState == 0) {
                    // The billing service is not ready, store the item id which is to be purchased.
                    host.activity.pendingItemId = productId;
                    // The stored pendingItemId keeps only the latest choice, so an earlier pending
                    // choice is overwritten.
                    BillingManager.getInstance().isConnected();
                } else {
                    Toast.makeText(host.activity.getApplicationContext(),
                            R.string.no_in_app_billing, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(host.activity.getApplicationContext(),
                        R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(host.activity.getApplicationContext(),
                    R.string.no_in_app_billing, Toast.LENGTH_SHORT).show();
        }
    }
}
