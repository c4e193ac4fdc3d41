/*
 * Applies a rename dialog's edits to a local gallery item when the result is 0. It first rewrites
 * the file to strip location (flag 2) and/or sound (flag 4), as the checkboxes ask. It then
 * renames the .sfera file if the name text changed. A successful rewrite or rename removes the
 * item's key from the gallery_uploaded_items preferences and hides its uploaded icon, at most once
 * since oldName is nulled after the first removal. Failures show an error dialog and drop that
 * part of the change. If any part took effect, the item is updated and the local list refreshed.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

final class PhotoRenameListener implements ResultCallback {
    private GalleryItemMenuListener host;
    private final LocalGalleryItem item;
    private final CheckBox removeLocationCheckBox;
    private final CheckBox removeSoundCheckBox;
    private final EditText nameEditText;

    PhotoRenameListener(GalleryItemMenuListener host, LocalGalleryItem item, CheckBox removeLocationCheckBox, CheckBox removeSoundCheckBox, EditText nameEditText) {

        this.host = host;
        this.item = item;
        this.removeLocationCheckBox = removeLocationCheckBox;
        this.removeSoundCheckBox = removeSoundCheckBox;
        this.nameEditText = nameEditText;
    }

    @Override
    public final void onResult(int result) {
        boolean soundRemoved;
        boolean locationRemoved;
        String oldName;
        // Any result other than 0 leaves the file and item untouched.
        if (result == 0) {
            oldName = this.item.getName();
            locationRemoved = this.removeLocationCheckBox.isChecked();
            soundRemoved = this.removeSoundCheckBox.isChecked();
            int flags = 0;
            // Flags form a bit mask: both boxes checked give 2 | 4 = 6.
            if(locationRemoved) {
                flags = 2;
            }

            if(soundRemoved) {
                flags = flags | 4;
            }

            if(flags != 0) {
                // On failure neither removal is reported, so item.update keeps the location and
                // sound fields.
                if (!SferaFile.rewriteFile(GalleryActivity.getFilePath(this.item), flags)) {
                    new SferaDialog(this.host.gallery.activity, R.string.error, R.string.remove_photo_data_failed_m, null).show();
                    locationRemoved = false;
                    soundRemoved = false;
                } else if (oldName != null) {
                    SharedPreferences.Editor editor = this.host.gallery.activity.getSharedPreferences("gallery_uploaded_items", Context.MODE_PRIVATE).edit();
                    editor.remove(oldName);
                    editor.commit();
                    this.item.setUploaded(false);
                    View view = this.item.getView();
                    if (view != null) {
                        view.findViewById(R.id.uploaded_icon_image_view).setVisibility(View.INVISIBLE);
                    }

                    // Nulling oldName makes the rename branch below skip a second removal of the
                    // same preference key.
                    oldName = null;
                }
            }

            String newName = this.nameEditText.getEditableText().toString();

            if(!this.item.getName().equals(newName)) {
                // The target path is storageDir + name + ".sfera"; an existing file there blocks
                // the rename with an error.
                File newFile = new File(DeviceUtils.storageDir + newName + ".sfera");
                if(newFile.exists()) {
                    (new SferaDialog(this.host.gallery.activity, R.string.error, R.string.rename_photo_exists_m, null)).show();
                    newName = null;
                } else if(!(new File(GalleryActivity.getFilePath(this.item))).renameTo(newFile)) {
                    (new SferaDialog(this.host.gallery.activity, R.string.error, R.string.rename_photo_failed_m, null)).show();
                    newName = null;
                } else if(oldName != null) {
                    SharedPreferences preferences = this.host.gallery.activity.getSharedPreferences("gallery_uploaded_items", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = preferences.edit();
                    editor1.remove(oldName);
                    editor1.commit();
                    this.item.setUploaded(false);
                    View view1 = this.item.getView();
                    if(view1 != null) {
                        view1.findViewById(R.id.uploaded_icon_image_view).setVisibility(android.view.View.INVISIBLE);
                    }
                }
            } else {
                // An unchanged name is not reported to update as a rename.
                newName = null;
            }

            // Update and refresh run only when at least one change took effect.
            if(newName != null || locationRemoved || soundRemoved) {
                this.item.update(newName, locationRemoved, soundRemoved);
                ListView listView = (ListView)this.host.gallery.activity.findViewById(R.id.local_list_view);
                // findViewById returns null when no local list is in the activity's view tree, so
                // the refresh is skipped.
                if(listView != null) {
                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }
}
