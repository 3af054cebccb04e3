/*
 * Realm-stored dictionary row holding a word, its row id and a frequency; only the frequency has a
 * setter, and the copy constructor copies all three fields into a new object.
 */
package com.lorrator.keyboard.kbmodel;

import io.realm.RealmObject;

public class DictEng extends RealmObject {
    private int rowid;
    private String word;
    private long frequency;

    public DictEng() {
    }

    public DictEng(DictEng other) {
        rowid = other.rowid;
        word = other.word;
        frequency = other.frequency;
    }

    public int getRowid() {
        return rowid;
    }

    public String getWord() {
        return word;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
}
