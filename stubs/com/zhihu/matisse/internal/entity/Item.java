/*
 * Stand-in for Matisse's Item (the picker library is not served): one picked media file of the MediaStore, read from
 * a MediaStore row, with the edit state the preview/edit page keeps on it (isEdited, editUri).
 */
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class Item implements Parcelable {

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    public boolean isEdited;
    public Uri editUri;

    private Item(long id, String mimeType, long size) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        Uri table;
        if (mimeType != null && mimeType.startsWith("image/")) {
            table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo()) {
            table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            table = MediaStore.Files.getContentUri("external");
        }
        uri = ContentUris.withAppendedId(table, id);
    }

    private Item(Parcel source) {
        id = source.readLong();
        mimeType = source.readString();
        uri = source.readParcelable(Uri.class.getClassLoader());
        size = source.readLong();
        isEdited = source.readInt() != 0;
        editUri = source.readParcelable(Uri.class.getClassLoader());
    }

    /** The item of the cursor's current MediaStore row (_id, mime_type, _size). */
    public static Item valueOf(Cursor cursor) {
        // Unlike Matisse, no duration column is read, so the item keeps no duration.
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean getEditState() {
        return isEdited;
    }

    public boolean isGif() {
        return "image/gif".equals(mimeType);
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * Equality and hash rest on the uri alone, whereas Matisse's Item also compares id, mime type,
     * size and duration.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Item && uri.equals(((Item) obj).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
        dest.writeInt(isEdited ? 1 : 0);
        dest.writeParcelable(editUri, 0);
    }
}
