/*
 * Starts the ad SDK bootstrap as a side effect of the platform creating this content provider,
 * which happens during app startup before Application.onCreate. All of its data operations are
 * no-ops.
 */
package com.minovex.adsdk.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import startup.AdSdkBootstrap;

public class MinovexWebProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Any Throwable from the bootstrap is caught and only printed, so a start failure never
        // aborts provider creation.
        try {
            AdSdkBootstrap.start((Application) getContext());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Returns true regardless of the outcome above, so the system treats the provider as
        // loaded even when bootstrap failed.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        // Query, getType and insert return null, and delete and update report 0 rows; the provider
        // serves no data.
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }
}
