/*
 * Abstract channel store whose factory picks the backing store from the runtime type of its
 * argument: a ContentResolver gives the database-backed ChannelDBDAO and a plist Array gives
 * ChannelPlistDAO.
 */
package com.galdaro.rsslibrary.classes.dao;

import android.content.ContentResolver;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.database.DBContract;

public abstract class ChannelDAO {
    ChannelDAO() {}

    public static ChannelDAO newInstance(Object object) {
        if (object instanceof ContentResolver) {
            return new ChannelDBDAO((ContentResolver) object);
        } else if (object instanceof Array) {
            return new ChannelPlistDAO((Array) object);
        }

        // Any other type ends here; a null argument fails both instanceof tests and throws
        // NullPointerException at getClass instead.
        throw new IllegalArgumentException("Data source not recognized: " + object.getClass().getSimpleName());
    }

    public static void removeAll(ContentResolver resolver){
        resolver.delete(DBContract.ChannelEntry.CONTENT_URI, null, null);
    }

    public abstract Channel findById(int id);
    public abstract Channel[] findAllChannels();
    public abstract Channel[] findAllEnabledChannels();
    public abstract void save(Channel[] channels);
    public abstract void updateEnableForChannelsId(int[] channel, boolean[] enable);
    public abstract boolean insertOrUpdate(Channel[] channels);
}
