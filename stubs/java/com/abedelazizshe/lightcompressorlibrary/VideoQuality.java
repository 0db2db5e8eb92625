// Stand-in for LightCompressor's VideoQuality (com.github.AbedElazizShe:LightCompressor).
package com.abedelazizshe.lightcompressorlibrary;

public enum VideoQuality {
    VERY_HIGH, HIGH, MEDIUM, LOW, VERY_LOW
}
