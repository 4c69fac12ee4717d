/*
 * Receives the kindreds array parsed from the backend's answer.
 */
package com.rentania.gabriel.network;

import org.json.JSONArray;

public interface GetKindredsInterface {
    void getKindreds(JSONArray kindreds);
}
