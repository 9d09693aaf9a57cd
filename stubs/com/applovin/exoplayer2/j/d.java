/* Stand-in for AppLovin's bundled player: the reporter type PlaybackStubs takes. */
package com.applovin.exoplayer2.j;

public class d {
}
