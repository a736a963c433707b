/*
 * Mutable row object that SqliteImpl fills from the history table and whose id it sets after an
 * insert.
 */
package com.elnorio.manhuaxiangji.db.bean;

/** One saved picture: its file path and type (1 anime, 2 filter). */
public class HistoryEntity {
    /**
     * Stays 0 until the row is inserted or read back, and becomes -1 if the insert fails.
     */
    private long id;
    private String mImageUrl;
    private int mType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMImageUrl() {
        return mImageUrl;
    }

    public void setMImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public int getMType() {
        return mType;
    }

    public void setMType(int mType) {
        this.mType = mType;
    }
}
