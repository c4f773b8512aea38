package com.raldeza.dayar.apps.music.player.pro.common;

import android.graphics.Bitmap;

/**
 * Data holder for one track. queryArtist has a setter but no getter, so it is read through its
 * public field. queryDuration is kept as a String.
 */
public class SongItem {
    public Bitmap albumBitmap;
    public String filepath;
    public String queryAlbum;
    public String queryArtist;
    public String queryDuration;
    public String queryPath;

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

    public String getQueryPath() {
                return this.queryPath;
            }

    public void setAlbumBitmap(Bitmap bitmap) {
        this.albumBitmap = bitmap;
    }

    public void setFilepath(String str) {
        this.filepath = str;
    }

    public void setQueryAlbum(String str) {
                this.queryAlbum = str;
            }

    public void setQueryArtist(String str) {
                    this.queryArtist = str;
                }

    public void setQueryDuration(String str) {
                this.queryDuration = str;
            }

    public void setQueryPath(String str) {
                    this.queryPath = str;
                }
}
