/* Stand-in for AppLovin's bundled player: the factory of extractors that DefaultExtractorsFactory implements. */
package com.applovin.exoplayer2.extractor;

import android.net.Uri;

import java.util.Map;

public interface ExtractorsFactory {
    Extractor[] createExtractors();

    Extractor[] createExtractors(Uri uri, Map map);
}
