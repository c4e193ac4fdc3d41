package com.lanlarel.sfera;

/**
 * Has no fields or methods; it only declares the type.
 */
public final class EmptyStub {
}
