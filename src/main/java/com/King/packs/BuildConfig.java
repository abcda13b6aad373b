package com.King.packs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "new.WAStickerApps.babyfunnyfaces.stickers";
  public static final String BUILD_TYPE = "release";
  public static final String CONTENT_PROVIDER_AUTHORITY = "new.WAStickerApps.babyfunnyfaces.stickers" + ".stickercontentprovider";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "6.6";
}
