/* Stand-in for the media engine's video output: the app attaches no video views. */
package org.videolan.libvlc;

public class IVLCVout {
    public boolean areViewsAttached() {
        return false;
    }
}
