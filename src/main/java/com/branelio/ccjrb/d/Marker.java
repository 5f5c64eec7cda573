/*
 * Declares no members, so implementing it only tags a type.
 */
package com.branelio.ccjrb.d;

public interface Marker {
}
