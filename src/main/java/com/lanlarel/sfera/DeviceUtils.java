/*
 * Holds device helpers: a cached device identifier, the external storage folder for app files, a
 * check for one unsupported handset, and builders for thumbnail and viewer addresses on the photo
 * server. getDeviceId2 computes the id once per process through computeDeviceId and keeps it in a
 * static field. DeletePhotoListener sends this id as "did".
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public final class DeviceUtils {
  /**
   * Shared by every caller in the process. It stays null while computeDeviceId keeps returning
   * null, so each later call tries again.
   */
  private static String cachedDeviceId = null;
  
  /**
   * Resolved once when the class loads, as the storage root followed by a Sfera folder with a
   * trailing slash.
   */
  public static final String storageDir = 
    Environment.getExternalStorageDirectory().toString() + "/Sfera/";
  
  public static String getDeviceId2(Context context) {
    String deviceId;
    
    if (cachedDeviceId != null) {
      deviceId = cachedDeviceId;
    } else {
      cachedDeviceId = deviceId = computeDeviceId(context);
    }
    
    return deviceId;
  }
  
  // Above API level 4 the telephony id, build properties, Android id and Wi-Fi MAC
  // are hashed into an uppercase MD5 hex string; otherwise the telephony id is used as is.
  private static String computeDeviceId(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
      Context.TELEPHONY_SERVICE);
    String deviceId = telephonyManager.getDeviceId();
    String computedDeviceId = deviceId;
    
    // Build.VERSION.SDK is the API level as a string; level 4 and below skip hashing and return
    // the raw telephony id.
    if (Integer.parseInt(Build.VERSION.SDK) > 4) {
      // The result is "35" followed by 13 digits, each a field length mod 10. For example, a 9
      // character MODEL adds 9, and a 10 character one adds 0.
      String deviceFeatures = "35" + 
        (Build.BOARD.length() % 10) + 
        (Build.BRAND.length() % 10) + 
        (Build.CPU_ABI.length() % 10) + 
        (Build.DEVICE.length() % 10) + 
        (Build.DISPLAY.length() % 10) + 
        (Build.HOST.length() % 10) + 
        (Build.ID.length() % 10) + 
        (Build.MANUFACTURER.length() % 10) + 
        (Build.MODEL.length() % 10) + 
        (Build.PRODUCT.length() % 10) + 
        (Build.TAGS.length() % 10) + 
        (Build.TYPE.length() % 10) + 
        (Build.USER.length() % 10);
      
      String androidId = Settings.Secure.getString(context.getContentResolver(), 
        Settings.Secure.ANDROID_ID);
      
      WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      String macAddress = wifiInfo.getMacAddress();
      
      deviceId += deviceFeatures;
      deviceId += androidId;
      deviceId += macAddress;
      // If hashing throws, the method returns null rather than the unhashed string.
      computedDeviceId = null;
      
      try {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(deviceId.getBytes(), 0, deviceId.length());
        byte[] buf = digest.digest();
        String hex = new String();
        
        for (int i = 0; i < buf.length; i++) {
          int b = buf[i] & 0xff;
          
          // Pads single hex digits so every byte gives two characters. For example, 0x0a becomes
          // "0a", so the 16 byte digest always yields 32 characters.
          if (b <= 0xf) {
            hex += "0";
          }
          
          hex += Integer.toHexString(b);
        }
        
        computedDeviceId = hex.toUpperCase();
      } catch (Exception e) {
        // Ignore
      }
    }
    
    return computedDeviceId;
  }
  
  public static boolean isSupportedDevice() {
    boolean supported = true;
    
    // Returns false only for this one manufacturer and model pair; every other device counts as
    // supported.
    if (android.os.Build.MANUFACTURER.equals("motorola") && android.os.Build.MODEL.equals("XT910")) {
      supported = false;
    }
    
    return supported;
  }
  
  public static final String getThumbnailUrl(String id) {
    return "http://photos.orbview.example/app/thumb/" + id + ".jpg";
  }
  
  public static final String getViewerUrl(String id, String width, String height) {
    // Width and height are placed in the viewer file name, and the photo id is passed as the query
    // parameter.
    return "http://photos.orbview.example/app/WebViewer_BP_w" + width + "_h" + height + 
      ".swf?id=" + id;
  }
}
