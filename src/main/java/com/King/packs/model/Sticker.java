/*
 * Holds one sticker's image file name and emojis. It is Parcelable so it can travel inside a
 * Sticker_packs in an intent. The private Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.King.packs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sticker implements Parcelable {
    private final String imageFileName;
    private final List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    /**
     * When a null list was written, createStringArrayList gives null, so emojis can be null after
     * a round trip.
     */
    private Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
    }
}
