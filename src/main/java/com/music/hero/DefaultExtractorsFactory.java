/*
 * Singleton ExoPlayer extractor factory. The URI and header overload delegates to
 * ExtractorsFactoryDefaults, passing itself. The no-argument form returns the array from a static
 * call into the AppLovin ExoPlayer library.
 */
package com.music.hero;

import android.net.Uri;

import com.applovin.exoplayer2.extractor.Extractor;
import com.applovin.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public static final DefaultExtractorsFactory INSTANCE = new DefaultExtractorsFactory();

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }

    @Override
    public final Extractor[] createExtractors() {
        return com.applovin.exoplayer2.e.i.ac.l();
    }
}
