package com.lanlarel.sfera;

/**
 * An item which can be scheduled for the reverse-geocode process, with its tag as only identifier.
 */
final class GeocodeRequest {
	
	/** The latitude of this geocoded item. */
	private double latitude;
	
	/** The longitude of this geocoded item. */
	private double longitude;
	
	/** The label for the geocoded address of the specified coordinates. */
	private String label;
	
	/** The tag is the only property that distinguishes one GeocodeRequest object from another. */
	private Object tag;
	
	/**
	 * Class constructor.
	 * 
	 * @param latitude the latitude of the geocoded item
	 * @param longitude the longitude of the geocoded item
	 * @param tag the tag for distinguishing one object from another
	 */
	GeocodeRequest(double latitude, double longitude, Object tag) {
		this.latitude = latitude;
		this.longitude = longitude;
		// The label stays null until setLabel is called, so readers of getLabel must handle null.
		this.tag = tag;
	}
	
	/**
	 * Retrieves the tag that identifies this GeocodeRequest object.
	 * 
	 * @return the tag of this object
	 */
	public final Object getTag() {
		// The tag is returned exactly as it was given to the constructor, so it may be null.
		return tag;
	}
	
	/**
	 * Sets the label for this GeocodeRequest object.
	 * 
	 * @param label the label for the address associated to this geocoded item
	 */
	public final void setLabel(String label) {
		// The label can be replaced at any time; the coordinates cannot be changed after
		// construction.
		this.label = label;
	}
	
	/**
	 * Retrieves the latitude of this GeocodeRequest object.
	 * 
	 * @return the latitude of the item
	 */
	public final double getLatitude() {
		return latitude;
	}
	
	/**
	 * Retrieves the longitude of this GeocodeRequest object.
	 * 
	 * @return the longitude of the item
	 */
	public final double getLongitude() {
		return longitude;
	}
	
	/**
	 * Retrieves the label of this GeocodeRequest object.
	 * 
	 * @return the label of the address associated to this geocoded item
	 */
	public final String getLabel() {
		return label;
	}
}
