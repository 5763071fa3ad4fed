/*
 * Stand-in for the Aviary photo-editor SDK, which no registry serves: the sizes of its high-resolution
 * output, by ordinal (Mp5 = 5 megapixels).
 */
package com.aviary.android.feather.headless.utils;

public enum MegaPixels {
	Mp0, Mp1, Mp2, Mp3, Mp4, Mp5
}
