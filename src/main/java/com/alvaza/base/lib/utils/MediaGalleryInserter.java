/*
 * Registers an existing image or video file with Android's MediaStore so that it appears in the
 * gallery. Type 0 means a JPEG image, type 1 an MP4 video, and any other type returns null. On
 * Android 10 and later, a file under the parent of the app's external files directory is copied
 * into a new pending MediaStore entry at a relative path, and then the original is deleted.
 * Otherwise a row pointing at the file's absolute path is inserted, and a media scan broadcast is
 * sent.
 */
package com.alvaza.base.lib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

class MediaGalleryInserter {

    private static ContentValues buildValues(int type, File file, int width, int height, int duration, String title) {
        final ContentValues contentValues = new ContentValues();
        // The same title fills the title, artist and "description" columns.
        contentValues.put(MediaStore.MediaColumns.TITLE, title);

        // Width, height and duration apply only to types 1 and 0, so other types get no MIME type.
        if (type == 1) {//视频
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.MediaColumns.WIDTH, width);
            contentValues.put(MediaStore.MediaColumns.HEIGHT, height);
            contentValues.put(MediaStore.MediaColumns.DURATION, duration);
        } else if (type == 0) {//图片
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.WIDTH, width);
            contentValues.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        contentValues.put(MediaStore.MediaColumns.ARTIST, title);
        // The capture time is the current time in milliseconds, stored as a string.
        contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        contentValues.put("description", title);
        // The display name is the file's own name, not the title.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());

        return contentValues;
    }

    static Uri insertMediaToGallery(Context context, int type, String fileName, String title, String galleryPath,
                                    int width, int height, int duration) {
        LogUtil.d("Inser2GalleryImp", "insertMediaToGallery: " + fileName);

        // A null or empty path returns null before anything is inserted.
        if (TextUtils.isEmpty(fileName)) return null;

        final File file = new File(fileName);
        final ContentValues contentValues = buildValues(type, file, width, height, duration, title);

        // 插入Uri
        Uri contentUri = null;
        if (type == 1) {//视频
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type == 0) {//图片
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        // Any type other than 0 or 1 has no collection, so nothing is inserted.
        if (contentUri == null) return null;

        // 插入数据库
        Uri newUri;
        // Only files under the parent of getExternalFilesDir(null) take the copy path; other paths
        // on newer systems still use the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && file.getAbsolutePath().startsWith(context.getExternalFilesDir(null).getParent())) {
            // Android 10以后
            newUri = insertPending(context, contentUri, file, contentValues, galleryPath);
        } else {
            // 路径名称
            contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            newUri = context.getContentResolver().insert(contentUri, contentValues);
            // 通知刷新
            if (newUri != null) {
                // The scan broadcast is sent only when the insert returned a URI.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
            }
        }
        return newUri;
    }

    private static Uri insertPending(Context context, Uri collection, File file, ContentValues contentValues, String galleryPath) {
        if (collection == null) return null;

        if (TextUtils.isEmpty(galleryPath)) {
            // A null or empty gallery path falls back to DCIM/ve.
            galleryPath = Environment.DIRECTORY_DCIM + "/ve";
        }
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, galleryPath);
        // IS_PENDING 1 hides the new entry from other apps until it is cleared after the bytes are
        // written.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        // 先插入一个空的值，拿到uri
        Uri item = resolver.insert(collection, contentValues);
        // A failed insert returns null, and the source file is left untouched.
        if (item == null) return null;

        // 把空的给它pending起来，然后把内容写进去
        BufferedInputStream bis = null;
        OutputStream os = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            os = resolver.openOutputStream(item);
            // If no output stream is returned, the entry stays pending, the file is kept, and the
            // URI is still returned.
            if (os != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                //解除
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // The same values are written back with IS_PENDING 0, which makes the finished
                // entry visible.
                resolver.update(item, contentValues, null, null);

                //删除无用的文件
                FileUtils.deleteAll(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error the half-written entry is removed, so no empty gallery item
            // remains.
            resolver.delete(item, null, null);
            item = null;
        } finally {
            // The output is closed before the input, and close errors are only logged.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // When the copy threw, the pending entry has been removed and null is returned.
        return item;
    }
}
