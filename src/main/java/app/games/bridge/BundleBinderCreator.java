/*
 * Rebuilds a BundleBinder from a parcel written in safe-parcel form. It reads field headers up to
 * the object's end, keeps field 1 as the bundle and field 2 as the binder, and skips any other
 * field.
 */
package app.games.bridge;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.games.BundleBinder;

import safeparcel.ParcelReader;

public final class BundleBinderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder binder = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        // Each header yields a field id. A field that never appears leaves its value null in the
        // result.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                bundle = ParcelReader.createBundle(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                binder = ParcelReader.readIBinder(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new BundleBinder(bundle, binder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BundleBinder[size];
    }
}
