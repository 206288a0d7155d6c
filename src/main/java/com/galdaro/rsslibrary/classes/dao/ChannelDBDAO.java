/*
 * Implements the channel store on the channel content URI of a ContentResolver kept for the
 * object's lifetime. Reads run one query and hand the cursor to cursor2Channels, which maps every
 * row to a Channel and closes the cursor. Writes are gathered into ContentProviderOperation lists
 * and applied as one applyBatch against the provider authority. insertOrUpdate compares the
 * incoming channels with the stored ones and, on any difference, deletes articles, multimedia and
 * channels before inserting the new set. Batch exceptions are printed and not rethrown.
 */
package com.galdaro.rsslibrary.classes.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.database.DBContentProvider;
import com.galdaro.rsslibrary.database.DBContract;

import java.util.ArrayList;

/**
 * Channels data access object
 */
public class ChannelDBDAO extends ChannelDAO {

    private ContentResolver mResolver;

    public ChannelDBDAO(ContentResolver resolver) {
        this.mResolver = resolver;
    }

    /**
     * Returns null when no row has the id or no cursor comes back; when more than one row matches,
     * it closes the cursor and throws IllegalStateException rather than picking one.
     */
    @Override
   public Channel findById(int id) {
        Channel channel = null;
        Cursor cursor = mResolver.query(
                DBContract.ChannelEntry.CONTENT_URI, //URI
                null, //ALL COLUMNS
                "_id=?", //WHERE
                new String[]{String.valueOf(id)}, //WHERE VALUES
                null); //ORDER
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() > 1){
                    cursor.close();
                    throw new IllegalStateException("No puede haber dos Channels con el mismo id.");
                }
                // cursor2Channels closes the cursor on this path, which is why only the other
                // branches close it explicitly.
                Channel[] channels = cursor2Channels(cursor);
                channel = channels[0];
            } else {
                cursor.close();
            }
        }
        return channel;
    }

    /**
     * Find all channels
     */
    @Override
    public Channel[] findAllChannels() {
        // Returns null only when the provider gives no cursor; an empty table yields a zero-length
        // array.
        Cursor cursor = mResolver.query(DBContract.ChannelEntry.CONTENT_URI, null, null, null, null);
        return cursor2Channels(cursor);
    }



    /**
     * Find channels enabled
     */
    @Override
    public Channel[] findAllEnabledChannels() {
        Cursor cursor = mResolver.query(
                DBContract.ChannelEntry.CONTENT_URI, //URI
                null, //ALL COLUMNS
                "enabled=1", //WHERE
                null, //WHERE VALUES
                null); //ORDER
        return cursor2Channels(cursor);
    }

    /**
     * Resolves column indexes once before the loop, then fills an array sized from getCount one
     * row at a time; integer flags become true only when equal to 1.
     */
    private Channel[] cursor2Channels(Cursor cursor){
        Channel[] channels = null;
        Channel c;
        if(cursor!=null){
            int i = 0;
            channels = new Channel[cursor.getCount()];
            if(cursor.moveToFirst()){

                final int colId = cursor.getColumnIndex("_id");
                final int colName = cursor.getColumnIndex("name");
                final int colEnable = cursor.getColumnIndex("enabled");
                final int colFeedType = cursor.getColumnIndex("feedType");
                final int colFeedSourceType = cursor.getColumnIndex("feedSourceType");
                final int colLastModified = cursor.getColumnIndex("lastModified");
                final int colChannelProperties = cursor.getColumnIndex("channelProperties");
                final int colImageLeftOn = cursor.getColumnIndex("imageLeftOn");
                final int colImageLeftOff = cursor.getColumnIndex("imageLeftOff");
                final int colUrl = cursor.getColumnIndex("url");
                final int colOrderNum = cursor.getColumnIndex("orderNum");
                final int colLastSync = cursor.getColumnIndex("lastSync");
                final int colHomeOrder = cursor.getColumnIndex("homeOrder");
                final int colLocked = cursor.getColumnIndex("locked");
                final int colSectionId = cursor.getColumnIndex("sectionId");

                do{
                    c = new Channel();
                    c.setId(cursor.getInt(colId));
                    c.setName(cursor.getString(colName));
                    c.setEnabled(cursor.getInt(colEnable) == 1);
                    c.setFeedType(cursor.getInt(colFeedType));
                    c.setFeedSourceType(cursor.getInt(colFeedSourceType));
                    c.setLastModified(cursor.getLong(colLastModified));
                    c.setChannelProperties(cursor.getString(colChannelProperties));
                    c.setImageLeftOn(cursor.getString(colImageLeftOn));
                    c.setImageLeftOff(cursor.getString(colImageLeftOff));
                    c.setUrl(cursor.getString(colUrl));
                    c.setOrderNum(cursor.getInt(colOrderNum));
                    c.setLastSync(cursor.getLong(colLastSync));
                    c.setHomeOrder(cursor.getInt(colHomeOrder));
                    c.setLocked(cursor.getInt(colLocked) == 1);
                    c.setSectionId(cursor.getInt(colSectionId));
                    channels[i++] = c;
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return channels;
    }

    /**
     * Deletes every channel row; within this class only insertOrUpdate calls it, after articles
     * and multimedia are cleared.
     */
    private void removeAll(){
        mResolver.delete(DBContract.ChannelEntry.CONTENT_URI, null, null);
    }

    /**
     * Updates each channel through its own id URI, all in one batch, with no inserts. An empty
     * array returns at once without touching the provider, and a null array throws
     * NullPointerException at the length check.
     */
    @Override
    public void save(Channel[] channels) {

        if(channels.length<=0){
            return;
        }

        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        for(Channel canale:channels){
            // Every stored column except _id is written from the Channel's getters, so whatever
            // the object holds overwrites the row.
            builder = ContentProviderOperation.newUpdate(DBContract.ChannelEntry.buildChannelUri(""+canale.getId()));

            builder.withValue("name", canale.getName());
            builder.withValue("enabled", canale.isEnabled());
            builder.withValue("feedType", canale.getFeedType());
            builder.withValue("feedSourceType", canale.getFeedSourceType());
            builder.withValue("lastModified", canale.getLastModified());
            builder.withValue("channelProperties", canale.getChannelProperties());
            builder.withValue("imageLeftOn", canale.getImageLeftOn());
            builder.withValue("imageLeftOff", canale.getImageLeftOff());
            builder.withValue("url", canale.getUrl());
            builder.withValue("orderNum", canale.getOrderNum());
            builder.withValue("lastSync", canale.getLastSync());
            builder.withValue("homeOrder", canale.getHomeOrder());
            builder.withValue("locked", canale.isLocked());
            builder.withValue("sectionId", canale.getSectionId());

            list.add(builder.build());
        }
        ContentProviderResult[] results = null;
        try {
            // Results come back one per operation in list order, so results[i] belongs to
            // channels[i]; on an exception results stays null and no ids change.
            results = mResolver.applyBatch(DBContentProvider.CONTENT_AUTHORITY, list);
        } catch (OperationApplicationException | RemoteException e) {
            e.printStackTrace();
        }

        if(results!=null){
            String id;
            int i=0;
            for(;i<channels.length;i++){
                // Results without a URI are skipped; otherwise getChannelId extracts the id text
                // and Integer.parseInt turns it into the channel's id, so non-numeric text would
                // throw NumberFormatException.
                if(results[i].uri == null){
                    continue;
                }
                id = DBContract.ChannelEntry.getChannelId(results[i].uri);
                channels[i].setId(Integer.parseInt(id));
            }
        }
    }

    /**
     * Walks enables and takes the id at the same position, one update per pair in a single batch.
     * ids must be at least as long as enables or ArrayIndexOutOfBoundsException is thrown, and
     * extra ids are ignored. For example, ids {4, 9} with enables {true, false} enables channel 4
     * and disables 9.
     */
    @Override
    public void updateEnableForChannelsId(int[] ids, boolean[] enables) {
        int i = 0;
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        for(boolean b:enables){
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(DBContract.ChannelEntry.buildChannelUri(""+ids[i++]));
            builder.withValue("enabled", b);
            list.add(builder.build());
        }
        try {
            mResolver.applyBatch(DBContentProvider.CONTENT_AUTHORITY, list);
        } catch (OperationApplicationException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert o update de ArticleChannel. Lo que hay en base de datos sera sustituido por los nuevos articulos
     * si son difentes, la noticia, el multimedia y el canal de la noticia asignado se borraran para ser
     * completamente reemplazados.
     * @return True si se han hecho cambios, False en caso contrario
     */
    @Override
    public boolean insertOrUpdate(Channel[] channels) {
        // If no cursor comes back, dbChannels is null, same stays false and the stored set is
        // replaced.
        Channel[] dbChannels = findAllChannels();
        boolean same = false;
        // Channels count as unchanged only when both arrays have the same length and each incoming
        // channel matches some stored one by name and url, with TextUtils.equals treating two
        // nulls as equal. Matching checks membership only, so incoming {A, A} against stored {A,
        // B} is judged the same, and no other field is compared.
        if(dbChannels != null && dbChannels.length == channels.length){
            boolean localSame;
            same = true;
            // With both arrays empty, this loop never runs and same stays true, so nothing is
            // deleted.
            for(Channel canale:channels){
                localSame = false;
                for(Channel dbCanale:dbChannels){
                    if(TextUtils.equals(canale.getName(), dbCanale.getName())
                            && TextUtils.equals(canale.getUrl(), dbCanale.getUrl())){
                        localSame = true;
                        break;
                    }
                }
                if(!localSame){
                    same = false;
                    break;
                }
            }
        }

        // Articles and multimedia are cleared first, then channels, then the new set is inserted;
        // these are separate provider calls, so an exception caught inside insert leaves the
        // channel table empty.
        if(!same){
            ArticleDAO.removeAll(mResolver);
            MultimediaDAO.removeAll(mResolver);
            removeAll();
            insert(channels);
        }

        return !same;
    }


    /**
     * Builds one insert per channel against the table URI and applies them as one batch; _id is
     * not among the values, and the new row ids are not copied back into the Channel objects.
     */
    private void insert(Channel[] channels) {
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        for(Channel canale:channels){
            builder = ContentProviderOperation.newInsert(DBContract.ChannelEntry.CONTENT_URI);

            builder.withValue("name", canale.getName());
            builder.withValue("enabled", canale.isEnabled());
            builder.withValue("feedType", canale.getFeedType());
            builder.withValue("feedSourceType", canale.getFeedSourceType());
            builder.withValue("lastModified", canale.getLastModified());
            builder.withValue("channelProperties", canale.getChannelProperties());
            builder.withValue("imageLeftOn", canale.getImageLeftOn());
            builder.withValue("imageLeftOff", canale.getImageLeftOff());
            builder.withValue("url", canale.getUrl());
            builder.withValue("orderNum", canale.getOrderNum());
            builder.withValue("lastSync", canale.getLastSync());
            builder.withValue("homeOrder", canale.getHomeOrder());
            builder.withValue("locked", canale.isLocked());
            builder.withValue("sectionId", canale.getSectionId());

            list.add(builder.build());
        }
        try {
            mResolver.applyBatch(DBContentProvider.CONTENT_AUTHORITY, list);
        } catch (OperationApplicationException | RemoteException e) {
            e.printStackTrace();
        }
    }

}
