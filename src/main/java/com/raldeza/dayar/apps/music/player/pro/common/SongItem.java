/*
 * Data holder for one audio entry: file path, album art bitmap, and text for album, artist,
 * duration and display name. The fields are public, so the accessors are optional ways to read and
 * write them.
 */
package com.raldeza.dayar.apps.music.player.pro.common;

import android.graphics.Bitmap;

public class SongItem {
    public Bitmap albumBitmap;
    public String filepath;
    public String queryAlbum;
    /**
     * Has a setter but no getter, so reading it goes through the public field.
     */
    public String queryArtist;
    /**
     * Kept as a String, so any numeric use needs parsing first.
     */
    public String queryDuration;
    public String queryDisplayName;

    public Bitmap getAlbumBitmap() {
        return this.albumBitmap;
    }

    public String getFilepath() {
        return this.filepath;
    }

    public String getQueryAlbum() {
            return this.queryAlbum;
        }

    public String getQueryDuration() {
            return this.queryDuration;
        }

    public String getQueryDisplayName() {
                return this.queryDisplayName;
            }

    public void setAlbumBitmap(Bitmap albumBitmap) {
        this.albumBitmap = albumBitmap;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setQueryAlbum(String queryAlbum) {
                this.queryAlbum = queryAlbum;
            }

    public void setQueryArtist(String queryArtist) {
                    this.queryArtist = queryArtist;
                }

    public void setQueryDuration(String queryDuration) {
                this.queryDuration = queryDuration;
            }

    public void setQueryDisplayName(String queryDisplayName) {
                    this.queryDisplayName = queryDisplayName;
                }
}
