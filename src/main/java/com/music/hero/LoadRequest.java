/*
 * An empty abstract base type with no members or behaviour.
 */
package com.music.hero;

public abstract class LoadRequest {
}
