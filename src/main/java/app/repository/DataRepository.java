package app.repository;

import app.auth.model2.SharedSecret;

/**
 * Stores the shared secret. A Java interface, so Kotlin callers may read getSharedSecret() as the
 * property sharedSecret.
 */
public interface DataRepository {
    void saveSharedSecret(SharedSecret sharedSecret);

    void clearSharedSecret();

    SharedSecret getSharedSecret();

    boolean hasSharedSecret();
}
