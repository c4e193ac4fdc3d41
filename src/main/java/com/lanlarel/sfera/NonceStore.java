package com.lanlarel.sfera;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * The nonces sent with GET_PURCHASE_INFORMATION requests; the Market's signed answer must carry
 * one of them.
 */
final class NonceStore {

	private static final SecureRandom random = new SecureRandom();
	private static final HashSet nonces = new HashSet();

	/**
	 * Makes a new nonce and remembers it.
	 *
	 * @return the nonce
	 */
	static long generateNonce() {
		long nonce = random.nextLong();
		nonces.add(nonce);
		return nonce;
	}

	/**
	 * Forgets a nonce.
	 *
	 * @param nonce the nonce
	 */
	static void removeNonce(long nonce) {
		nonces.remove(nonce);
	}

	/**
	 * Tells whether a nonce was made here and not yet used.
	 *
	 * @param nonce the nonce
	 * @return true if the nonce is known
	 */
	static boolean isNonceKnown(long nonce) {
		return nonces.contains(nonce);
	}
}
