/*
 * Acts on a choice from a local photo's action menu, where the index is the chosen action's
 * position in the menu. Indexes 0 to 4 open the viewer, open the item in one of two ways, edit the
 * photo, or ask to delete it. Edits and deletions are completed by PhotoRenameListener and
 * DeleteConfirmCallback, and each receives this listener and the photo.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

final class GalleryItemMenuListener implements ItemFilter {
    final LocalItemClickListener gallery;
    private final LocalGalleryItem photo;

    GalleryItemMenuListener(LocalItemClickListener gallery, LocalGalleryItem photo) {
        this.gallery = gallery;
        this.photo = photo;
    }

    /**
     * Any other index does nothing, and true is returned in every case.
     */
    @Override
    public final boolean test(int index) {
        if (index == 0) {
            GalleryActivity.openViewer(this.gallery.activity, this.photo);
        } else if (index == 1) {
            this.gallery.activity.openItem(this.photo, true);
        } else if (index == 2) {
            this.gallery.activity.openItem(this.photo, false);
        } else if (index == 3) {
            // The edit dialog's content comes from a layout inflated without a parent.
            View layout = ((LayoutInflater) this.gallery.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_local_edit, null);
            EditText nameEditText = (EditText) layout.findViewById(R.id.rename_edit_text);
            CheckBox locationCheckBox = (CheckBox) layout.findViewById(R.id.remove_location_check_box);
            CheckBox soundCheckBox = (CheckBox) layout.findViewById(R.id.remove_sound_check_box);
            // A checkbox for data the photo lacks is disabled and drawn in dark grey, so only data
            // that exists can be ticked for removal.
            if (!this.photo.hasLocation()) {
                locationCheckBox.setEnabled(false);
                locationCheckBox.setTextColor(0xff404040);
            }
            if (!this.photo.hasSound()) {
                soundCheckBox.setEnabled(false);
                soundCheckBox.setTextColor(0xff404040);
            }
            String name = this.photo.getName();
            nameEditText.setText(name);
            // Places the cursor after the last character of the current name.
            nameEditText.setSelection(name.length());
            // The dialog's listener holds the live views, so it reads the user's edits at the
            // moment the dialog is confirmed.
            new SferaDialog(this.gallery.activity, R.string.edit_photo, layout, true, R.string.ok, R.string.cancel, new PhotoRenameListener(this, this.photo, locationCheckBox, soundCheckBox, nameEditText)).show();
        } else if (index == 4) {
            new SferaDialog(this.gallery.activity, R.string.delete_photo_confirm_t, R.string.delete_photo_confirm_m, true, R.string.yes, R.string.no, new DeleteConfirmCallback(this, this.photo)).show();
        }
        return true;
    }
}
