/* Stand-in for AppLovin's bundled player: the extractor type DefaultExtractorsFactory hands out. */
package com.applovin.exoplayer2.extractor;

public interface Extractor {
}
