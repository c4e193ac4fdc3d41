/*
 * Acts on a choice from a shared photo's action menu. Index 0 shows the share dialog, 1 loads user
 * detail for the photo, and 2 asks for a delete confirmation that DeletePhotoListener handles.
 * Other indexes do nothing.
 */
package com.lanlarel.sfera;

final class PhotoMenuListener implements ItemFilter {
    final ItemClickListener holder;
    private final GalleryItem photo;

    PhotoMenuListener(ItemClickListener holder, GalleryItem photo) {
        this.holder = holder;
        this.photo = photo;
    }

    @Override
    public final boolean test(int index) {
        if (index == 0) {
            GalleryActivity.showShareDialog(this.holder.holder.activity, this.photo);
        } else if (index == 1) {
            this.holder.holder.activity.loadUserDetail(this.photo);
        } else if (index == 2) {
            new SferaDialog(this.holder.holder.activity, R.string.app_name, R.string.delete_confirm, true, R.string.delete, R.string.cancel, new DeletePhotoListener(this, this.photo)).show();
        }
        return true;
    }
}
