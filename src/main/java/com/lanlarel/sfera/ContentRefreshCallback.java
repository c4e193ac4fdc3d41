/*
 * When the content work reports done, reloads the page of the given viewer content view.
 */
package com.lanlarel.sfera;

final class ContentRefreshCallback implements ContentCallback {

    private ViewerContentView view;

    ContentRefreshCallback(ViewerContentView view) {
        this.view = view;
    }

    @Override
    public final void onDone() {
        this.view.loadPage();
    }
}
