/*
 * Told true when the backend accepted the position, false on failure.
 */
package com.rentania.gabriel.network;

public interface PostGpsPositionEyeOnMeInterface {
    void confirmPositionSent(Boolean sent);
}
