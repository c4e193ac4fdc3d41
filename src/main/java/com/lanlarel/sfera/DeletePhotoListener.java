/*
 * Deletes one gallery photo on the server after the user confirms.
 */
package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

final class DeletePhotoListener implements ResultCallback {
  private final GalleryItem item;
  final PhotoMenuListener host;
  
  DeletePhotoListener(PhotoMenuListener host, GalleryItem item) {
    this.host = host;
    this.item = item;
  }
  
  @Override
  public final void onResult(int result) {
    Context context;
    
    // Only result 0 acts; any other result leaves the photo untouched.
    if (result == 0) {
      context = host.holder.holder.activity.getApplicationContext();
      // Without a device id no request is sent and a connection error toast is shown instead.
      String deviceId = DeviceUtils.getDeviceId2(context);
      
      if (deviceId != null) {
        ProgressDialog progressDialog = new ProgressDialog(host.holder.holder.activity);
        progressDialog.setIndeterminate(true);
        // The spinner cannot be cancelled by the user. It is handed to DeleteResponseHandler
        // together with the item.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(host.holder.holder.activity.getString(R.string.delete_text));
        progressDialog.show();
        
        HttpRequest request = new HttpRequest("https://photos.orbview.example/app/delete.php", 0, 1, 
          new DeleteResponseHandler(this, progressDialog, item));
        
        // The server identifies the owner by "did" and the photo by "fid".
        request.addField("did", deviceId);
        request.addField("fid", item.getId());
        request.start();
      } else {
        Toast.makeText(host.holder.holder.activity.getApplicationContext(), R.string.connection_error, 
          Toast.LENGTH_SHORT).show();
      }
    }
  }
}
