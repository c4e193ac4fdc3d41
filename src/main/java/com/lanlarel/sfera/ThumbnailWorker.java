/*
 * Runs on a background thread and turns queued thumbnail requests into framed bitmaps. Each pass
 * waits on workSignal, then takes the oldest request under the workThread lock and parses its
 * SferaFile. It draws thumbnailA, then the rotated and scaled image, then thumbnailB. Finished
 * requests, including failed ones that have no bitmap, go into workQueue, and a handler message
 * announces them. The loop ends only when stopWork is seen after waking.
 */
package com.lanlarel.sfera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

final class ThumbnailWorker implements Runnable {
  private PhotoLoader activity;
  
  ThumbnailWorker(PhotoLoader activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    ThumbnailRequest request;
    
    do {
      activity.workSignal.block();
      
      // This lock must be the one used by code that adds requests or sets stopWork, or a request
      // could slip past the close below.
      synchronized (activity.workThread) {
        if (activity.stopWork) {
          return;
        }
        
        if (activity.pendingRequests.size() > 0) {
          request = (ThumbnailRequest)activity.pendingRequests.get(0);
          activity.pendingRequests.remove(0);
        } else {
          request = null;
        }
        
        if (activity.pendingRequests.size() == 0) {
          // Closing only when the queue is empty makes the next block() wait; if requests remain,
          // the loop runs again without waiting.
          activity.workSignal.close();
        }
      }
      
      if (request != null) {
        try {
          int flags = 1;
          
          // Flag value 3 is used only for kind 0 requests that are not backed by a resource.
          if (request.getKind() == 0 && request.getResourceId() == 0) {
            flags = 3;
          }
          
          SferaFile sferaFile = new SferaFile(request.getPath(), 
            activity.context.getResources(), request.getResourceId(), flags);
          
          if (request.getKind() == 0) {
            if (request.getResourceId() == 0) {
              request.setContents(sferaFile.hasFlag(2), 
                sferaFile.hasFlag(4), 
                sferaFile.hasFlag(16), 
                sferaFile.getLatitude(), sferaFile.getLongitude());
            } else {
              // Resource-backed items never report a location, so false and zero coordinates are
              // stored.
              request.setContents(false, sferaFile.hasFlag(4), 
                sferaFile.hasFlag(16), 0.0, 0.0);
            }
          }
          
          byte[] data = sferaFile.getImage();
          Bitmap thumbnail = null;
          
          if (data != null) {
            thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
          }
          
          Bitmap bitmap = Bitmap.createBitmap(activity.thumbnailWidth, 
            activity.thumbnailHeight, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          canvas.drawBitmap(activity.thumbnailA, 0f, 0f, null);
          
          if (thumbnail != null) {
            Matrix matrix = new Matrix();
            float centerX = 50f;
            float centerY = 50f;
            // Rotates in quarter turns about the point (50, 50) in the source image's own pixels,
            // before scaling.
            matrix.setRotate(sferaFile.getNeedsRotation() * 90, centerX, centerY);
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // The image is scaled to 75% of the frame height and centred. For example, a 120x100
            // frame gives imageSize 75, and a 300 pixel high thumbnail gets scale 0.25.
            // Translation is then 22 and 12, because the integer division truncates 22.5 and 12.5.
            int imageSize = height * 75 / 100;
            float scale = (float)imageSize / thumbnail.getHeight();
            matrix.postScale(scale, scale);
            float translateX = (width - imageSize) / 2;
            float translateY = (height - imageSize) / 2;
            matrix.postTranslate(translateX, translateY);
            canvas.drawBitmap(thumbnail, matrix, activity.paint);
          }
          
          canvas.drawBitmap(activity.thumbnailB, 0f, 0f, null);
          request.setBitmap(bitmap);
        } catch (Throwable e) {
          // Ignore
        }
        
        synchronized (activity.workQueue) {
          activity.workQueue.add(request);
        }
        
        // Message 0 tells the handler thread that workQueue has a finished request.
        activity.handler.sendEmptyMessage(0);
      }
    } while (true);
  }
}
