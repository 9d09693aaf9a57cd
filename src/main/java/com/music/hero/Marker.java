/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.music.hero;

public interface Marker {
}
