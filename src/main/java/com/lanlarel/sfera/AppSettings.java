package com.lanlarel.sfera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A class whose only instance holds the application-wide settings of this application.
 */
public final class AppSettings {
	
	/** A reference to the one and only instance of this class. */
	private static AppSettings instance;
	
	/**
	 * The quality setting.
	 */
	private int quality;
	
	/** Whether sound recording should be enabled for this device. */
	private boolean soundRecordingEnabled;
	
	/**
	 * Whether GPS location should be enabled for this device.
	 */
	private boolean gpsLocationEnabled;
	
	/**
	 * Class instance constructor.
	 * 
	 * @param context a context object to open preference files in private mode
	 */
	private AppSettings(Context context) {
		// All three settings are read once here, so later changes to the "settings" file made
		// outside the setters are not seen until the process restarts.
		SharedPreferences values = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		quality = values.getInt("quality", 1);
		// The sound default comes from the device check, so an unsupported device starts with
		// recording off until the user turns it on.
		soundRecordingEnabled = values.getBoolean("sound_recording_enabled",
				DeviceUtils.isSupportedDevice());
		gpsLocationEnabled = values.getBoolean("gps_location_enabled", true);
	}
	
	/**
	 * Returns the single instance of this class.
	 * 
	 * @return the only instance of this class
	 */
	public static AppSettings getInstance() {
		// This is null until initialize has run.
		return instance;
	}
	
	/**
	 * Used as a static constructor for this class. Call it only once to construct the instance.
	 * 
	 * @param context a context object to open preference files in private mode
	 */
	public static void initialize(Context context) {
		// Later calls are ignored, so the values loaded by the first call stay in use.
		if (instance == null) {
			instance = new AppSettings(context);
		}
	}
	
	/**
	 * Stores the quality setting.
	 * 
	 * @param context a context object to open preference files in private mode
	 * @param quality the quality setting
	 */
	public final void setQuality(Context context, int quality) {
		// The field changes before the write, so getQuality returns the new value even when the
		// commit fails.
		this.quality = quality;
		SharedPreferences.Editor editor = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE).edit();
		// The keys must match the ones read in the constructor, or a stored value would not be
		// found on the next start.
		editor.putInt("quality", this.quality);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * Stores whether sound recording should be enabled for this device.
	 * 
	 * @param context a context object to open preference files in private mode
	 * @param sound whether sound recording should be enabled for this device
	 */
	public final void setSoundRecordingEnabled(Context context, boolean sound) {
		soundRecordingEnabled = sound;
		SharedPreferences.Editor editor = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("sound_recording_enabled", soundRecordingEnabled);
		editor.commit();
	}
	
	/**
	 * Retrieves the quality setting.
	 * 
	 * @return the quality setting
	 */
	public final int getQuality() {
		return quality;
	}
	
	/**
	 * Stores whether GPS location should be enabled for this device.
	 * 
	 * @param context a context object to open preference files in private mode
	 * @param gps whether GPS location should be enabled for this device
	 */
	public final void setGpsLocationEnabled(Context context, boolean gps) {
		gpsLocationEnabled = gps;
		SharedPreferences.Editor editor = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("gps_location_enabled", gpsLocationEnabled);
		editor.commit();
	}
	
	/**
	 * Retrieves whether sound recording should be enabled for this device.
	 * 
	 * @return whether sound recording should be enabled for this device
	 */
	public final boolean isSoundRecordingEnabled() {
		return soundRecordingEnabled;
	}
	
	/**
	 * Retrieves whether GPS location should be enabled for this device.
	 * 
	 * @return whether GPS location should be enabled for this device
	 */
	public final boolean isGpsLocationEnabled() {
		return gpsLocationEnabled;
	}
}
