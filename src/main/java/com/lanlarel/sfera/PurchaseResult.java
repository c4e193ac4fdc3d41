package com.lanlarel.sfera;

/**
 * An object which describes a purchase event.
 */
public final class PurchaseResult {
	
	/** The nature of the purchase event. */
	public PurchaseState type;
	
	/** The id of a payload which can be used to track the event related to a purchase. */
	public String notificationId;
	
	/** The order id of a purchase. */
	public String orderId;
	
	/** The product id of the in-app item being purchased. */
	String productId;
	
	/** The epoch time in millis at which the purchase of the item was successful. */
	private long purchaseTime;
	
	/** A string containing the developer payload. */
	private String payload;
	
	/**
	 * Class constructor.
	 * 
	 * @param type the nature of the purchase event
	 * @param notificationId the id of a payload which can be used to track the event related to a purchase
	 * @param orderId the order id of a purchase
	 * @param productId a string containing the product id of the in-app item being purchased
	 * @param purchaseTime the epoch time in millis at which the purchase of the item was successful
	 * @param payload a string containing the developer payload
	 */
	public PurchaseResult(PurchaseState type, String notificationId, String orderId,
			String productId, long purchaseTime, String payload) {
		// The values are stored exactly as given, with no checks, so any of the strings may be
		// null.
		this.type = type;
		this.notificationId = notificationId;
		this.orderId = orderId;
		this.productId = productId;
		// purchaseTime and payload are private and nothing in this class reads them.
		this.purchaseTime = purchaseTime;
		this.payload = payload;
	}
}
