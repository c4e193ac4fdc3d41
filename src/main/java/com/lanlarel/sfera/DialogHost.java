package com.lanlarel.sfera;

import android.view.View;
import android.widget.AdapterView;

/**
 * A callback class which will present the user with the option of buying more tickets
 * or viewing their file(s) in the gallery, depending on the selected item in the list.
 */
final class DialogHost implements AdapterView.OnItemClickListener {

    /** The account adapter the user interacted with. */
    final AccountPagerAdapter host;

    /**
     * Class constructor.
     *
     * @param host the account adapter the user interacted with
     */
    DialogHost(AccountPagerAdapter host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the items at positions 2 and 3 open the popup; clicks on other rows do nothing.
        if (position == 2 || position == 3) {
            // Offer the "buy tickets" and "gallery" actions next to the clicked item.
            QuickActionPopup popup = new QuickActionPopup(
                host.activity,
                new int[] { R.drawable.action_btn_buy_tickets, R.drawable.action_btn_gallery },
                new TabSelectListener(this));
            // The popup is anchored to the clicked row's view.
            popup.showAt(view, false);
        }
    }
}
