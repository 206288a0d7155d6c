/*
 * Loads section names from a plist array and can insert them into the section table, writing the
 * generated row ids back onto the Section objects. The Activity is used only to get a
 * ContentResolver in save.
 */
package com.galdaro.rsslibrary.classes.dao;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.galdaro.rsslibrary.classes.Section;
import com.galdaro.rsslibrary.database.DBContentProvider;
import com.galdaro.rsslibrary.database.DBContract;

import java.util.ArrayList;

public class SectionPlistDAO extends SectionDAO {

    private Array mNSArray;
    private Activity mActivity;

    public SectionPlistDAO(Activity activity, Array NSArray) {
        this.mActivity = activity;
        this.mNSArray = NSArray;
    }

    /**
     * orderNum is the entry's array position, starting at 0; a null array gives null.
     */
    @Override
    public Section[] findAllSections() {
        Section[] sections;

        if(mNSArray != null) {
            sections = new Section[mNSArray.size()];
            for (int sectionIndex = 0, sectionCount = mNSArray.size(); sectionIndex < sectionCount; sectionIndex++) {
                Section section = new Section();
                // Each entry must be a Dict whose name value is a plist String; a missing name
                // throws NullPointerException on getValue.
                section.setName(((com.longevitysoft.android.xml.plist.domain.String) ((Dict) mNSArray.get(sectionIndex)).getConfigMap().get("name")).getValue());
                section.setOrderNum(sectionIndex);
                sections[sectionIndex] = section;
            }
        } else {
            sections = null;
        }

        return sections;
    }

    @Override
    public void save(Section[] sections) {
        // Requires a non-null Activity; the sections are inserted as given, with no check for
        // existing rows.
        ContentResolver cr = mActivity.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Section section : sections) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DBContract.SectionEntry.CONTENT_URI);
            builder.withValue("name", section.getName());
            builder.withValue("orderNum", section.getOrderNum());
            operations.add(builder.build());
        }

        ContentProviderResult[] results;

        try {
            results = cr.applyBatch(DBContentProvider.CONTENT_AUTHORITY, operations);
        } catch (OperationApplicationException | RemoteException e) {
            e.printStackTrace();
            results = null;
        }

        // Results come back in the order the operations were added, one per section, so results[i]
        // holds the insert uri of sections[i], and the id is parsed from that uri. If the batch
        // fails, the ids are left unchanged.
        if (results != null) {
            for (int i = 0; i < sections.length; i++) {
                int id = Integer.parseInt(DBContract.SectionEntry.getSectionId(results[i].uri));
                sections[i].setId(id);
            }
        }
    }

    /**
     * Only reading and saving are supported by this plist source; these two throw
     * UnsupportedOperationException.
     */
    @Override
    public boolean insertOrUpdate(Section[] sections) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Section findById(int idSection) {
        throw new UnsupportedOperationException();
    }
}
