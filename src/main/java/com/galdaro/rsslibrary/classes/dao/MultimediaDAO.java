/*
 * Reads the multimedia rows of one article through a ContentResolver and maps each row onto a
 * Multimedia object; also offers a static delete of the whole multimedia table.
 */
package com.galdaro.rsslibrary.classes.dao;

import android.content.ContentResolver;
import android.database.Cursor;

import com.galdaro.rsslibrary.classes.Multimedia;
import com.galdaro.rsslibrary.database.DBContract;

public class MultimediaDAO {

    private ContentResolver mResolver;

    public MultimediaDAO(ContentResolver mResolver) {
        this.mResolver = mResolver;
    }

    /**
     * Returns one Multimedia per matching row, in cursor order, or null when the query yields no
     * cursor or no rows; the cursor is closed in both branches.
     */
    public Multimedia[] findAllByArticleId(int articleId) {
        Cursor cursor = mResolver.query(DBContract.MultimediaEntry.CONTENT_URI, null, "articleId=?", new String[]{String.valueOf(articleId)}, null);

        Multimedia[] multimedia;
        if (cursor != null && cursor.moveToFirst()) {
            multimedia = new Multimedia[cursor.getCount()];
            int index = 0;
            do {
                Multimedia mediaItem = new Multimedia();
                // Column indices are looked up again for every row; each named column must exist,
                // since getColumnIndex returns -1 for an unknown name.
                mediaItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                // articleId comes from the argument, not the row; the two match because the query
                // filters on it.
                mediaItem.setArticleId(articleId);
                mediaItem.setMimeType(cursor.getString(cursor.getColumnIndex("mimeType")));
                mediaItem.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
                mediaItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                mediaItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                mediaItem.setDiskPath(cursor.getString(cursor.getColumnIndex("diskPath")));
                mediaItem.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                mediaItem.setIndexInXML(cursor.getInt(cursor.getColumnIndex("indexInXML")));
                mediaItem.setTeaser(cursor.getString(cursor.getColumnIndex("teaser")));
                mediaItem.setPreview(cursor.getString(cursor.getColumnIndex("preview")));
                mediaItem.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
                mediaItem.setHeight(cursor.getInt(cursor.getColumnIndex("height")));

                multimedia[index++] = mediaItem;
            } while (cursor.moveToNext());

            cursor.close();
        } else {
            multimedia = null;
            if (cursor != null) {
                cursor.close();
            }
        }

        return multimedia;
    }

    /**
     * Deletes every multimedia row; SectionDBDAO calls this when it rebuilds sections.
     */
    public static void removeAll(ContentResolver cr) {
        cr.delete(DBContract.MultimediaEntry.CONTENT_URI, null, null);
    }
}
