package com.lanlarel.sfera;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Handles the choice made in the upload confirmation prompt for a local gallery item. Result 0
 * hands the upload to AccountActivity with action "resume_upload", the title and the share flag.
 * Result 1 uploads right away: it reads the whole image, parses it as a SferaFile, and builds a
 * progress dialog with a cancel button. It then sends the metadata, thumbnail and raw data in one
 * HttpRequest.
 */
final class GalleryUploadDialogListener implements ResultCallback {
  private final boolean shareAfter;
  private final String deviceId;
  private final LocalGalleryItem item;
  final UploadConfirmCallback owner;
  
  GalleryUploadDialogListener(UploadConfirmCallback owner, LocalGalleryItem item, boolean shareAfter, String deviceId) {
    this.owner = owner;
    this.item = item;
    this.shareAfter = shareAfter;
    this.deviceId = deviceId;
  }
  
  @Override
  public final void onResult(int result) {
    if (result == 0) {
      Intent intent = new Intent(owner.activity.getApplicationContext(), AccountActivity.class);
      // CLEAR_TOP with SINGLE_TOP brings an existing AccountActivity forward with these extras
      // instead of stacking a new one.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("action", "resume_upload");
      intent.putExtra("file_title", item.getName());
      intent.putExtra("share_after", shareAfter);
      owner.activity.startActivity(intent);
    } else if (result == 1) {
      try {
        int id = item.getResourceId();
        InputStream inputStream;
        
        // A nonzero resource id means a bundled sample image; zero means a file on storage.
        if (id != 0) {
          inputStream = owner.activity.getResources().openRawResource(id);
        } else {
          inputStream = new FileInputStream(GalleryActivity.getFilePath(item));
        }
        
        byte[] imageData;
        try {
          // The array is sized by available(), then filled with one read call. The finally block
          // closes the stream even if reading fails.
          imageData = new byte[inputStream.available()];
          inputStream.read(imageData);
        } finally {
          inputStream.close();
        }
        
        SferaFile sferaFile = new SferaFile(new ByteArrayInputStream(imageData), 
          11, 6);
        ProgressBar progressBar = new ProgressBar(owner.activity, null, 
          android.R.attr.progressBarStyleHorizontal);
        
        progressBar.setPadding(10, 10, 10, 10);
        
        LinearLayout content = new LinearLayout(owner.activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(progressBar);
        
        Button cancelButton = new Button(owner.activity);
        cancelButton.setText(R.string.cancel);
        content.addView(cancelButton);
        
        // Not cancelable and given no dialog buttons, so the cancel button added to the content is
        // the only way out.
        SferaDialog dialog = new SferaDialog(owner.activity, R.string.upload_text, 
          content, false, 0, 0, null);
        
        HttpRequest request = new HttpRequest("https://photos.orbview.example/app/upload.php", 0, 
          2, new UploadCallback(this, progressBar, dialog, item, shareAfter));
        
        request.addField("did", deviceId);
        request.addField("title", item.getName());
        request.addField("width", "" + sferaFile.getWidth());
        request.addField("height", "" + sferaFile.getHeight());
        
        // Latitude and longitude are sent only when the file reports flag 2.
        if (sferaFile.hasFlag(2)) {
          request.addField("latitude", "" + sferaFile.getLatitude());
          request.addField("longitude", "" + sferaFile.getLongitude());
        }
        
        request.addFile("thumbnail", sferaFile.getImage());
        request.addFile("data", imageData);
        
        // The cancel listener is attached and the dialog shown only if the request started.
        // Otherwise nothing appears to the user.
        if (request.start()) {
          cancelButton.setOnClickListener(new GalleryUploadCancelListener(this, request, dialog));
          dialog.show();
        }
      } catch (Throwable err) {
        Toast.makeText(owner.activity.getApplicationContext(), R.string.connection_error, 
          Toast.LENGTH_SHORT).show();
      }
    }
  }
}
