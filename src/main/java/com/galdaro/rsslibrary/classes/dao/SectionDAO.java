/*
 * Defines the section storage contract and a factory that chooses the implementation from the
 * runtime type of the data source: a plist Array gives SectionPlistDAO and a ContentResolver gives
 * SectionDBDAO.
 */
package com.galdaro.rsslibrary.classes.dao;

import android.app.Activity;
import android.content.ContentResolver;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.galdaro.rsslibrary.classes.Section;
import com.galdaro.rsslibrary.database.DBContract;

public abstract class SectionDAO {

    SectionDAO(){
    }

    /**
     * Any other type throws IllegalArgumentException; a null dataSource instead throws
     * NullPointerException when getClass builds the message.
     */
    public static SectionDAO newInstance(Activity activity, Object dataSource) {
        if (dataSource instanceof Array) {
            return new SectionPlistDAO(activity, (Array) dataSource);
        } else if (dataSource instanceof ContentResolver) {
            return new SectionDBDAO((ContentResolver) dataSource);
        } else {
            throw new IllegalArgumentException("Data source not recognized: " + dataSource.getClass().getSimpleName());
        }
    }

    public abstract void save(Section[] sections);
    public abstract Section[] findAllSections();
    public abstract Section findById(int idSection);
    public abstract boolean insertOrUpdate(Section[] sections);

    /**
     * Deletes section rows only; the clearing of dependent tables happens in SectionDBDAO.
     */
    public static void removeAll(ContentResolver cr) {
        cr.delete(DBContract.SectionEntry.CONTENT_URI, null, null);
    }
}
