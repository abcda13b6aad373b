/*
 * Holds a sticker pack's metadata and stickers, and is Parcelable so the list and details screens
 * can receive it through intents. The eleven constructor fields are final. androidPlayStoreLink
 * and stickers are set afterwards through setters, which is how ScreensTest builds its packs.
 * writeToParcel and the private Parcel constructor must keep one order: nine strings, two booleans
 * as bytes, the link, then the typed sticker list.
 */
package com.King.packs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sticker_packs implements Parcelable {
    private final String identifier;
    private final String name;
    private final String publisher;
    private final String trayImageFile;
    private final String publisherEmail;
    private final String publisherWebsite;
    private final String privacyPolicyWebsite;
    private final String licenseAgreementWebsite;
    private final String imageDataVersion;
    private final boolean avoidCache;
    private final boolean animatedStickerPack;
    private String androidPlayStoreLink;
    private List<Sticker> stickers;

    public Sticker_packs(String identifier, String name, String publisher, String trayImageFile,
                         String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                         String licenseAgreementWebsite, String imageDataVersion, boolean avoidCache,
                         boolean animatedStickerPack) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
        this.animatedStickerPack = animatedStickerPack;
    }

    private Sticker_packs(Parcel in) {
        // Java evaluates arguments left to right, so the nine readString calls fill identifier
        // through imageDataVersion in the order writeToParcel wrote them. Swapping two parameters
        // would silently swap their values.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readByte() != 0, in.readByte() != 0);
        // These two are read after this() because they are not constructor parameters.
        androidPlayStoreLink = in.readString();
        // A null list written by writeTypedList comes back as null. StickerPackDetailsActivity
        // turns that into an empty grid with orEmpty.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public String getAndroidPlayStoreLink() {
        return androidPlayStoreLink;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public static final Creator<Sticker_packs> CREATOR = new Creator<Sticker_packs>() {
        @Override
        public Sticker_packs createFromParcel(Parcel in) {
            return new Sticker_packs(in);
        }

        @Override
        public Sticker_packs[] newArray(int size) {
            return new Sticker_packs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(imageDataVersion);
        // Each boolean goes out as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (avoidCache ? 1 : 0));
        dest.writeByte((byte) (animatedStickerPack ? 1 : 0));
        dest.writeString(androidPlayStoreLink);
        // Each Sticker is written by its own writeToParcel with no class name, so the reader must
        // use Sticker.CREATOR.
        dest.writeTypedList(stickers);
    }
}
