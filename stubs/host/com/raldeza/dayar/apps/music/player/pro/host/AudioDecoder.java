// Host stand-in for the device's audio decoder, which Robolectric lacks: ShadowMediaPlayer gets
// each audio file of the media store's folder with its length read from the file, so that
// setDataSource, prepare and start play it and completion comes at its end.
package com.raldeza.dayar.apps.music.player.pro.host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

class AudioDecoder {
    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File file : MediaStoreProvider.audioFiles()) {
                if (DataSource.toDataSource(file.getAbsolutePath()).equals(source)) {
                    // With zero preparation delay, prepare completes at once, which a device
                    // decoder need not do.
                    return new MediaInfo((int) MediaStoreProvider.durationOf(file), 0);
                }
            }
            return null;
        });
    }
}
