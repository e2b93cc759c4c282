/*
 * Stands in for the device's media store as a content provider registered under the MediaStore
 * authority, holding in memory one row of id and file path per picture. withPictures writes
 * solid-color PNG files into the app's external pictures folder and inserts each path through
 * insert, which gives ids from 1 upward. query lists the rows newest first, either all of them or
 * those whose path equals the first argument; delete removes a row by the id written after '=' in
 * its selection.
 */
package com.ixrilin.wishbeen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The device's media store as the host keeps it: the pictures on the device, with their paths. */
public class HostMediaStore extends ContentProvider {
    /**
     * Each row holds the Long id and the String path, in the order of the cursor's two columns.
     */
    private final List<Object[]> rows = new ArrayList<>();
    private long nextId = 1;

    /** The media store of the device, with the given number of pictures taken on it. */
    public static HostMediaStore withPictures(Context context, int count) throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        HostMediaStore store = Robolectric.buildContentProvider(HostMediaStore.class).create(info).get();
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
        for (int i = 0; i < count; i++) {
            // A 64 by 48 picture filled with one of five colors in turn, so picture5 is red again.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i % colors.length]);
            File file = new File(folder, "picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return store;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the _ID and DATA columns are offered, whatever projection is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            // Without a selection every row is returned; with one, only the first argument is
            // compared with the path, and the selection's own text is ignored.
            if (selection == null || (args != null && args[0].equals(row[1]))) cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.add(new Object[]{id, values.getAsString(MediaStore.Images.Media.DATA)});
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The id is whatever follows the '=', so "_id = 3" gives "3"; the uri is not read.
        String id = selection.substring(selection.indexOf('=') + 1).trim();
        int before = rows.size();
        rows.removeIf(row -> String.valueOf(row[0]).equals(id));
        // Ids come from an incrementing counter, so this reports 1 when the row exists and 0 when
        // it doesn't.
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the PNG type.
        return "image/png";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report zero rows.
        return 0;
    }
}
