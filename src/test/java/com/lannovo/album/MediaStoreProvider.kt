/*
 * Serves the album's MediaStore queries in tests from a single in-memory SQLite table named files,
 * whatever URI is asked for. Rows go in through add, which inserts via the app's content resolver,
 * so the provider must already be registered for the "media" authority. Delete and update change
 * nothing and report 0 rows.
 */
package com.lannovo.album

import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore

/**
 * The device's media store for tests: one table of files, queried with the album's own SQL.
 */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives an in-memory database, which is emptied when shutdown closes it.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER, date_added INTEGER)")
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
        db.query("files", projection, selection, args, null, null, sortOrder)

    /**
     * The new row id is appended to the URI; a failed insert appends -1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = Uri.withAppendedPath(uri, db.insert("files", null, values).toString())

    override fun shutdown() = db.close()

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /** Adds a file: type 1 image, 3 video. */
        fun add(context: android.content.Context, path: String, type: Int, bucket: String, duration: Long, date: Long) {
            context.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
                put("_data", path)
                put("media_type", type)
                put("bucket_id", bucket)
                // The display name is derived from the bucket id, so bucket "A" shows as "folder
                // A".
                put("bucket_display_name", "folder $bucket")
                put("duration", duration)
                put("date_added", date)
            })
        }
    }
}
