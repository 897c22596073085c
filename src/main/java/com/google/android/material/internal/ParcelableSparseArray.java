package com.google.android.material.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Sparse array of int keys to Parcelable values that can itself be written to and read from a
 * Parcel; every stored value must be Parcelable or writeToParcel fails on the cast.
 */
public class ParcelableSparseArray extends SparseArray implements Parcelable {
    public static final Parcelable.Creator<ParcelableSparseArray> CREATOR = new Parcelable.ClassLoaderCreator() {
        @Override // android.os.Parcelable.Creator
        public ParcelableSparseArray createFromParcel(Parcel parcel) {
            return new ParcelableSparseArray(parcel, null);
        }

        @Override // android.os.Parcelable.ClassLoaderCreator
        public ParcelableSparseArray createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ParcelableSparseArray(parcel, classLoader);
        }

        @Override // android.os.Parcelable.Creator
        public ParcelableSparseArray[] newArray(int size) {
            return new ParcelableSparseArray[size];
        }
    };

    /**
     * Reads the layout written by writeToParcel: a count, the key array, then the value array; the
     * two arrays are paired by index, so the read order must match the write order.
     */
    public ParcelableSparseArray(Parcel parcel, ClassLoader classLoader) {
        int size = parcel.readInt();
        int[] keys = new int[size];
        parcel.readIntArray(keys);
        // The class loader is passed through so values of app-defined Parcelable types can be
        // recreated; the plain Creator path passes null.
        Parcelable[] values = parcel.readParcelableArray(classLoader);
        for (int i = 0; i < size; i++) {
            put(keys[i], values[i]);
        }
    }

    public ParcelableSparseArray() {
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // Copies keys and values out by index so that key i and value i stay paired; for example,
        // entries under 3 and 7 give keys {3, 7} and values holding the value for 3 and then the
        // value for 7.
        int size = size();
        int[] keys = new int[size];
        Parcelable[] values = new Parcelable[size];
        for (int i = 0; i < size; i++) {
            keys[i] = keyAt(i);
            values[i] = (Parcelable) valueAt(i);
        }
        // The size is written first so the reader can allocate the key array before reading it.
        parcel.writeInt(size);
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(values, flags);
    }
}
