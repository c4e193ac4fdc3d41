package com.lanlarel.sfera;

/**
 * Possible billing response codes.
 */
public enum BillingResponseCode {
	
	/** OK. */
	RESULT_OK,
	
	/** User pressed back or canceled a dialog. */
	RESULT_USER_CANCELED,
	
	RESULT_SERVICE_UNAVAILABLE,
	
	RESULT_BILLING_UNAVAILABLE,
	
	/** Requested product is not available for purchase. */
	RESULT_ITEM_UNAVAILABLE,
	
	/** Invalid arguments provided to the API. */
	RESULT_DEVELOPER_ERROR,
	
	/** Fatal error during the API action. */
	RESULT_ERROR;
	
	/**
	 * Creates a BillingResponseCode object for its corresponding integer value.
	 * 
	 * @param code an integer value which is supposed to correspond to a BillingResponseCode object
	 * @return the BillingResponseCode object associated to the given integer value
	 */
	public static BillingResponseCode fromCode(int code) {
		// The code is the constant's position in declaration order, so reordering the constants
		// changes the mapping; for example, 2 gives RESULT_SERVICE_UNAVAILABLE.
		BillingResponseCode[] responseCodes = BillingResponseCode.values();
		// Negative or too large codes fall back to RESULT_ERROR.
		if (code < 0 || code >= responseCodes.length) {
			return RESULT_ERROR;
		}
		return responseCodes[code];
	}
}
