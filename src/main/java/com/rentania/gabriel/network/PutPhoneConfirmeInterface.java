/*
 * Receives whether the backend matched the echoed message id.
 */
package com.rentania.gabriel.network;

public interface PutPhoneConfirmeInterface {
    void isPhoneConfirmed(boolean isEqual);
}
