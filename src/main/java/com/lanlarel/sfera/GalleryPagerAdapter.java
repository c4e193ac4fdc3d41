/*
 * Supplies the two pages of a ViewPager, with titles taken from string resources. Page 0 lists
 * local items in rows of several columns, and page 1 lists online items with an item click
 * listener. Pages are inflated in instantiateItem and removed in destroyItem. No state is saved or
 * restored. When the page being built is the activity's currentPage, page 1 also starts the online
 * list load, and either page resets the current page.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

final class GalleryPagerAdapter extends PagerAdapter implements TitleProvider {
    final GalleryActivity activity;

    GalleryPagerAdapter(GalleryActivity activity) {
        this(activity, ((byte)0));
    }

    private GalleryPagerAdapter(GalleryActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public final String getTitle(int page) {
        String pageTitle;
        if(page == 0) {
            pageTitle = this.activity.getResources().getString(R.string.gallery_local);
        } else {
            pageTitle = this.activity.getResources().getString(R.string.gallery_online);
        }

        return pageTitle;
    }

    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(((View)object));
    }

    @Override
    public final void finishUpdate(View container) {
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        View pageView;
        if(position == 0) {
            pageView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_local, null);
            ListView localListView = (ListView)pageView.findViewById(R.id.local_list_view);
            // Column count is display width divided by twice the thumbnail width, plus one, using
            // integer division: a 480 px display with 100 px thumbnails gives 480 / 200 = 2, plus
            // 1 = 3 columns.
            int iNumberOfColumns = ((WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / (this.activity.photoLoader.getWidth() * 2) + 1;
            localListView.setAdapter(new LocalGalleryAdapter(this.activity, iNumberOfColumns));
        } else {
            pageView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_online, null);
            ListView onlineListView = (ListView)pageView.findViewById(R.id.online_list_view);
            onlineListView.setAdapter(new OnlineGalleryAdapter(this.activity));
            onlineListView.setOnItemClickListener(new ItemClickListener(this));
        }

        ((ViewPager)container).addView(pageView, 0);
        // Only the page equal to currentPage runs this, so the online load starts only if page 1
        // is current when it is built.
        if(position == this.activity.currentPage) {
            if(position == 1) {
                GalleryActivity.loadOnlineList(this.activity);
            }

            GalleryActivity.resetCurrentPage(this.activity);
        }

        return pageView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the page view itself as its key
        // object.
        return object == view;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public final void startUpdate(View view) {
    }
}
