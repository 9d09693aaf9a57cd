/*
 * Checks that the shared factory instance returns the same extractor set whether it is called with
 * no arguments or with a file URI and an empty header map.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.applovin.exoplayer2.extractor.Extractor;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultExtractorsFactoryTest {
    @Test
    public void bothFormsGiveTheStandInExtractors() {
        Extractor[] plain = DefaultExtractorsFactory.INSTANCE.createExtractors();
        Extractor[] forUri = DefaultExtractorsFactory.INSTANCE.createExtractors(Uri.parse("file:///song.mp3"), Collections.emptyMap());
        // The URI form is compared only by length and by its first element's class, which is
        // enough once the plain form is known to hold exactly one.
        assertEquals(1, plain.length);
        assertTrue(plain[0] instanceof com.applovin.exoplayer2.e.i.ac);
        assertEquals(plain.length, forUri.length);
        assertEquals(plain[0].getClass(), forUri[0].getClass());
    }
}
