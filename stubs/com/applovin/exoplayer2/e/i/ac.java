/* Stand-in for AppLovin's bundled player: an extractor whose l() gives the default extractor set. */
package com.applovin.exoplayer2.e.i;

import com.applovin.exoplayer2.extractor.Extractor;

public final class ac implements Extractor {
    public static Extractor[] l() {
        return new Extractor[]{new ac()};
    }
}
