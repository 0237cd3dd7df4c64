/*
 * Marker interface with no members; CloudInfoRequester implements it without gaining any methods.
 */
package com.jaltatia.mf.cloud;

public interface CloudApi {
}
