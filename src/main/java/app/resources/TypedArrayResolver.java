/*
 * Reads a color state list or drawable from a styled attribute array. When the attribute holds a
 * resource reference, it tries AppCompatResources first, which can resolve compat resources such
 * as vector drawables. If the attribute is absent, holds an inline value (resource id 0), or
 * AppCompat returns null, it falls back to the TypedArray's own getter, which may return null.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class TypedArrayResolver {

    public static ColorStateList resolveColorStateList(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            final int resourceId = a.getResourceId(index, 0);

            if (resourceId != 0) {
                final ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);

                if (value != null) {
                    return value;
                }
            }
        }

        return a.getColorStateList(index);
    }

    public static Drawable resolveDrawable(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            final int resourceId = a.getResourceId(index, 0);

            if (resourceId != 0) {
                final Drawable value = AppCompatResources.getDrawable(context, resourceId);

                if (value != null) {
                    return value;
                }
            }
        }

        return a.getDrawable(index);
    }
}
