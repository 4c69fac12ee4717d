/*
 * Gets either the fresh token or a failure signal from RefreshToken.
 */
package com.rentania.gabriel.network;

public interface RefreshTokenInterface {
    void getToken(String token);

    void onError();
}
