/*
 * Realm-stored emoji row with an id, a name, the emoji text and a frequency; only the frequency
 * can change after construction, and the copy constructor copies all four fields, including name,
 * which has no getter.
 */
package com.lorrator.keyboard.kbmodel;

import io.realm.RealmObject;

public class EmojiRealm extends RealmObject {
    private int id;
    private String name;
    private String emoji;
    private long frequency;

    public EmojiRealm() {
    }

    public EmojiRealm(EmojiRealm other) {
        id = other.id;
        name = other.name;
        emoji = other.emoji;
        frequency = other.frequency;
    }

    public int getId() {
        return id;
    }

    public String getEmoji() {
        return emoji;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
}
