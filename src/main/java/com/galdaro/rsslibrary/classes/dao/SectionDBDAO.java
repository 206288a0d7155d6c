/*
 * Reads and rebuilds the section table through a ContentResolver. insertOrUpdate compares incoming
 * section names with the stored ones. When a rewrite is needed, it wipes sections along with
 * channels, articles, multimedia and news-category relations, then batch-inserts the new list, so
 * a section change resets all dependent content.
 */
package com.galdaro.rsslibrary.classes.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.galdaro.rsslibrary.classes.Section;
import com.galdaro.rsslibrary.database.DBContentProvider;
import com.galdaro.rsslibrary.database.DBContract;

import java.util.ArrayList;

public class SectionDBDAO extends SectionDAO {

    private ContentResolver mResolver;

    public SectionDBDAO(ContentResolver resolver) {
        this.mResolver = resolver;
    }

    @Override
    public Section findById(int idSection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Section[] findAllSections() {
        Cursor cursor = mResolver.query(DBContract.SectionEntry.CONTENT_URI, null, null, null, null);
        return cursor2Sections(cursor);
    }

    /**
     * Returns null for a null cursor and an empty array for a cursor with no rows; column indices
     * are resolved once before the loop, and any non-null cursor is closed.
     */
    private Section[] cursor2Sections(Cursor cursor) {
        Section[] sections;

        if (cursor != null) {
            sections = new Section[cursor.getCount()];

            if (cursor.moveToFirst()) {
                int index = 0;
                int idColumnIndex = cursor.getColumnIndex("_id");
                int nameColumnIndex = cursor.getColumnIndex("name");
                int orderColumnIndex = cursor.getColumnIndex("orderNum");

                do {
                    Section section = new Section();
                    section.setId(cursor.getInt(idColumnIndex));
                    section.setName(cursor.getString(nameColumnIndex));
                    section.setOrderNum(cursor.getInt(orderColumnIndex));

                    sections[index++] = section;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            sections = null;
        }

        return sections;
    }

    @Override
    public void save(Section[] sections) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true when the table was rewritten, and an empty table is always filled. Otherwise a
     * rewrite happens only if some incoming name is missing from the stored names. With stored {A,
     * B}, incoming {A, C} rewrites because C is missing. Incoming {B, A} or just {A} returns false
     * and leaves the table, including its order, unchanged.
     */
    @Override
    public boolean insertOrUpdate(Section[] sections) {
        Section[] sectionsDb = findAllSections();
        boolean update;

        if (sectionsDb.length == 0) {
            removeAll();
            insert(sections);
            update = true;
        } else {
            update = false;
            for (Section section : sections) {
                boolean found = false;
                for(Section sectionDb : sectionsDb) {
                    // Names are compared case-sensitively with equals; a null incoming name throws
                    // NullPointerException.
                    if (section.getName().equals(sectionDb.getName())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    update = true;
                    break;
                }
            }

            if(update) {
                removeAll();
                insert(sections);
            }
        }

        return update;
    }

    /**
     * Clears sections and every table tied to them, so no channel, article or media row survives a
     * section rewrite.
     */
    private void removeAll() {
        SectionDAO.removeAll(mResolver);
        ChannelDAO.removeAll(mResolver);
        ArticleDAO.removeAll(mResolver);
        MultimediaDAO.removeAll(mResolver);

        //remove all news category relations
        mResolver.delete(DBContract.NewsCategoryEntry.CONTENT_URI, null, null);
    }

    /**
     * Inserts name and orderNum in a single batch. Provider-assigned ids are not read back, and
     * batch failures are only printed, so the table can stay empty after removeAll.
     */
    private void insert(Section[] sections) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Section section : sections) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DBContract.SectionEntry.CONTENT_URI);
            builder.withValue("name", section.getName());
            builder.withValue("orderNum", section.getOrderNum());
            operations.add(builder.build());
        }

        try {
            mResolver.applyBatch(DBContentProvider.CONTENT_AUTHORITY, operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
