/*
 * Callback that JWTManager invokes when a token needs refreshing.
 */
package com.rentania.gabriel.utils;

public interface JWTManagerDelegate {
    void refreshTokenCallback();
}
