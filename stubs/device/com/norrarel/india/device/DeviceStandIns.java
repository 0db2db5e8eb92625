package com.norrarel.india.device;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Device-side setup for the start and the tests (not shipped in the app): a fresh copy of the
 * sample data, real media durations for MediaPlayer, the media store's songs, and Picasso's
 * provider, which the phone would create from the manifest.
 */
public final class DeviceStandIns {

    private DeviceStandIns() {
    }

    /**
     * Sets up the phone's parts on the given data folder, or on a fresh copy of the sample data
     * when it is null; returns the data folder in use.
     */
    public static File setUp(File dataDir) {
        if (dataDir == null) {
            dataDir = SampleData.install();
        } else {
            System.setProperty("stubs.dataDir", dataDir.getAbsolutePath());
        }
        System.clearProperty("stubs.offline");
        MediaPlayerDurations.install();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norrarel.india.com.squareup.picasso");
        return dataDir;
    }
}
