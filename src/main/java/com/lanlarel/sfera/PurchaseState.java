package com.lanlarel.sfera;

// 구매 state
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED;

	// Convert from the ordinal to the PurchaseState.
	public static PurchaseState fromOrdinal(int ordinal)
	{
		PurchaseState[] values = PurchaseState.values();
		// Out-of-range ordinals map to CANCELED instead of throwing. The constant order defines
		// the mapping: 0 is PURCHASED, 1 is CANCELED and 2 is REFUNDED.
		if (ordinal >= 0 && ordinal < values.length)
			return values[ordinal];
		return CANCELED;
	}
}
