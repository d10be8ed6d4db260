/*
 * A content provider for the authority media that records the values of each inserted row and
 * routes anything written to that row's URI into its own cache file. Tests can then read back both
 * what was stored and the bytes that were written. Rows are numbered from 1 in insert order, and
 * update finds a row by that number in the URI's last segment.
 */
package com.fenvitix.video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store (authority "media"): keeps the inserted rows and their files. */
public class Gallery extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();
    public final List<File> files = new ArrayList<>();

    public static Gallery install() {
        // setupContentProvider creates the provider and registers it under the authority media, so
        // media store URIs resolve to this instance.
        return Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied, so later changes by the caller don't reach the recorded row, and
        // update merges into the copy.
        rows.add(new ContentValues(values));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + rows.size());
        files.add(file);
        // The row number is the list size after the add, so the first insert gets /1 and matches
        // rows.get(0) and files.get(0).
        Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        // what the app writes to the row lands in the file
        Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Subtracting 1 turns the 1-based row number into a list index; a last segment that isn't
        // a number, or a row out of range, throws, and otherwise the method returns 1.
        rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1).putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
