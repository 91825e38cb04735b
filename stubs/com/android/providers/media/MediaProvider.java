// Stand-in for the device's media store, the provider behind MediaStore (authority "media"), which
// this host lacks. Like a device whose media scanner has run, each query first brings its table in
// line with the media files under external storage: a new file gets a row, a gone file loses it.
// A video's row asked for a picture answers with its first frame, taken by Debian's ffmpeg.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory, so its rows last only as long as this provider, whereas a
        // device's media store keeps its database on storage across restarts.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"}) {
            // Only these eight columns exist, so a query naming another column a device's store
            // has, such as title or _size, fails here.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                    + " duration INTEGER, mime_type TEXT)");
        }
        return true;
    }

    /** content://media/external/{images,video,audio}/media[/ID]: the table is the third segment. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    private static String mimeType(String table, String name) {
        String lower = name.toLowerCase(Locale.US);
        switch (table) {
            case "images":
                return lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : null;
            case "video":
                return lower.endsWith(".mp4") ? "video/mp4" : null;
            default:
                return lower.endsWith(".mp3") ? "audio/mpeg" : null;
        }
    }

    /** The length of a video or track in milliseconds, read with Debian's ffprobe; 0 where unknown. */
    public static long durationMs(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return line == null ? 0 : Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return 0;
        }
    }

    private static ContentValues row(String table, File file) {
        ContentValues values = new ContentValues();
        File folder = file.getParentFile();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.US).hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(table, file.getName()));
        if (!table.equals("images")) {
            values.put("duration", durationMs(file.getAbsolutePath()));
        }
        return values;
    }

    private void collect(String table, File folder, Set<String> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(table, file, found);
            } else if (mimeType(table, file.getName()) != null) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    private synchronized void scan(String table) {
        Set<String> onDisk = new HashSet<>();
        collect(table, Environment.getExternalStorageDirectory(), onDisk);
        Set<String> known = new HashSet<>();
        try (Cursor cursor = db.query(table, new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                known.add(cursor.getString(0));
            }
        }
        for (String path : known) {
            if (!onDisk.contains(path)) {
                db.delete(table, "_data=?", new String[]{path});
            }
        }
        for (String path : onDisk) {
            if (!known.contains(path)) {
                db.insert(table, null, row(table, new File(path)));
            }
        }
    }

    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan(table(uri));
        return db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /** A row for the file at values' _data; the given values take the place of those read from it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = row(table(uri), new File(values.getAsString(MediaStore.MediaColumns.DATA)));
        row.putAll(values);
        long id = db.insertWithOnConflict(table(uri), null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes only the row and leaves the file, whose row the next query's scan adds again,
        // whereas a device's media store also deletes the file of a deleted media row.
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    private String column(Uri uri, String column) {
        try (Cursor cursor = db.query(table(uri), new String[]{column}, where(uri, null), whereArgs(uri, null), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? column(uri, MediaStore.MediaColumns.MIME_TYPE) : "vnd.android.cursor.dir/" + table(uri);
    }

    /** The file of one row, through which the image loader reads content://media/... pictures. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, MediaStore.MediaColumns.DATA);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** A video row's thumbnail, which MediaStore.Video.Thumbnails.getThumbnail asks for as image/*. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = column(uri, MediaStore.MediaColumns.DATA);
        if (!isItem(uri) || !table(uri).equals("video") || path == null || !mimeTypeFilter.startsWith("image/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        File frame = new File(getContext().getCacheDir(), "video" + uri.getLastPathSegment() + ".png");
        try {
            Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", path, "-frames:v", "1", frame.getAbsolutePath()).start();
            if (process.waitFor() != 0) {
                throw new FileNotFoundException("ffmpeg took no frame of " + path);
            }
        } catch (IOException | InterruptedException e) {
            throw new FileNotFoundException(e.toString());
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(frame, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }
}
