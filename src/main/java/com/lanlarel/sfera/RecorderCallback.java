package com.lanlarel.sfera;

/**
 * Receives recorder events: start, location, image bytes, audio sample buffers and stop.
 */
public interface RecorderCallback {
  public abstract void onStart();
  
  public abstract void onLocation(double latitude, double longitude);
  
  public abstract void onData(byte[] imageData);
  
  public abstract void onAudio(short[] audioData, int bufferLength);
  
  public abstract void onStop();
}
