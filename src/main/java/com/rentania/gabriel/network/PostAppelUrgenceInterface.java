/*
 * Receives the id the backend gave a newly reported emergency call.
 */
package com.rentania.gabriel.network;

public interface PostAppelUrgenceInterface {
    void getId(String idAppel);
}
