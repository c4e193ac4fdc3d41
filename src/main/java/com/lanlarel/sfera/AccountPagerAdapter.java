/*
 * Builds the two pages of the account screen's pager: page 0 is the account details list and page
 * 1 is a shop list of four ticket offers. instantiateItem inflates each page, wires its click
 * listener and adds it to the ViewPager. The view itself is returned as the page key, which is why
 * isViewFromObject compares by identity. When the page being built is the activity's initialPage,
 * it also triggers the activity's loading and selection hooks. No pager state is saved or
 * restored.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

final class AccountPagerAdapter extends PagerAdapter implements TitleProvider {
  final AccountActivity activity;
  
  AccountPagerAdapter(AccountActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final int getCount() {
    return 2;
  }
  
  @Override
  public final boolean isViewFromObject(View view, Object obj) {
    return view == obj;
  }
  
  @Override
  public final String getTitle(int itemIndex) {
    // Index 0 maps to the details title, and every other index maps to the shop title.
    int resourceId;
    
    if (itemIndex == 0) {
      resourceId = R.string.account_details;
    } else {
      resourceId = R.string.account_shop;
    }
    
    return activity.getResources().getString(resourceId);
  }
  
  @Override
  public final Object instantiateItem(View container, int itemIndex) {
    View itemView = null;
    
    if (itemIndex == 0) {
      LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with no parent because the pager attaches the view itself below.
      itemView = inflater.inflate(R.layout.account_details, null);
      ((ListView)itemView.findViewById(R.id.details_list_view)).setOnItemClickListener(new DialogHost(this));
    } else {
      LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      itemView = inflater.inflate(R.layout.account_shop, null);
      
      ListView listView = (ListView)itemView.findViewById(R.id.shop_list_view);
      Resources resources = activity.getResources();
      // The order fixes the list positions 0 to 3 that StoreItemClickListener receives: 4, 10, 50,
      // then 100 tickets.
      String[] data = {
        resources.getString(R.string.account_4_tickets), 
        resources.getString(R.string.account_10_tickets), 
        resources.getString(R.string.account_50_tickets), 
        resources.getString(R.string.account_100_tickets) };
      
      listView.setAdapter(new ArrayAdapter(activity, R.layout.account_list_item, data));
      listView.setOnItemClickListener(new StoreItemClickListener(this));
    }
    
    ((ViewPager)container).addView(itemView, 0);
    
    // This covers the case where the pager builds the starting page without a page change event.
    // Only the details page also calls loadDetails.
    if (itemIndex == activity.initialPage) {
      if (itemIndex == 0) {
        AccountActivity.loadDetails(activity);
      }
      
      AccountActivity.onPageSelected(activity);
    }
    
    // Returned as the page key; destroyItem casts this same object back to a View to remove it.
    return itemView;
  }
  
  @Override
  public final void destroyItem(View container, int itemIndex, Object view) {
    ((ViewPager)container).removeView((View)view);
  }
  
  @Override
  public final void finishUpdate(View container) {}
  @Override
  public final void restoreState(Parcelable state, ClassLoader loader) {}
  /**
   * Returning null keeps nothing across configuration changes, matching the empty restoreState.
   */
  @Override
  public final Parcelable saveState() {
    return null;
  }
  @Override
  public final void startUpdate(View container) {}
}
