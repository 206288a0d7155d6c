/*
 * Base class for push notifications built either from a message Bundle or from a Parcel. The
 * Bundle path parses the JSON string under key p, whose short keys give value, sender, sound,
 * priority and type, then parses value itself as JSON for force-sync and alert-title settings.
 * createNewNotification picks the subclass from the type ordinal. The Parcel path writes the
 * shared fields in a fixed order, then lets the subclass append its own fields through
 * onWriteToParcel and read them back through onReadFromParcel.
 */
package com.galdaro.mas.android.library.v3.model.notification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MASNotification implements Parcelable{

    /**
     * Ordinals are the wire format for both the payload key t and the first int in a Parcel, so
     * reordering these constants changes how existing data is read.
     */
    public static enum TYPE{

            PLAIN,
            URL,
    }

    public static final String LOGTAG="MASNotification";

    String message;
    String value;
    int senderId;
    boolean sound;
    int priority;
    TYPE type;
    /**
     * Only set by the Bundle constructor and left null when value is not a JSON object; it is not
     * parceled, so a notification recreated from a Parcel has it null.
     */
    JSONObject jsonValues;
    int forceSync;
    String alertTitle;

    protected MASNotification(Bundle notificationData) throws JSONException{
        JSONObject payloadJson = new JSONObject(notificationData.getString("p"));
        if(notificationData.containsKey("message"))
            message = notificationData.getString("message");
        else
            message = "";
        if(payloadJson.has("v"))
            value = payloadJson.getString("v");
        else
            value = "";

        // A missing sender gives -1, while a missing s or r leaves sound false and priority 0.
        if(payloadJson.has("n"))
            senderId = payloadJson.getInt("n");
        else
            senderId = -1;

        if(payloadJson.has("s"))
            sound = payloadJson.getString("s").equals("1");

        if(payloadJson.has("r"))
            priority = payloadJson.getInt("r");

        if(payloadJson.has("t"))
            type = TYPE.values()[payloadJson.getInt("t")];
        else
        {
            type = TYPE.PLAIN;
        }

        // Value need not be JSON; when it fails to parse, force sync defaults to 0 and the alert
        // title to null instead of failing the whole notification.
        try {
            jsonValues = new JSONObject(value);
            forceSync = jsonValues.has("force_sync") ? jsonValues.getInt("force_sync") : 0;
            alertTitle = jsonValues.has("alert_view_title") ? jsonValues.getString("alert_view_title") : null;
        } catch (JSONException ex) {
            forceSync = 0;
            alertTitle = null;
        }
    }

    protected MASNotification(Parcel in, int type){

        readFromParcel(in, type);
    }

    public abstract  void performDefaultAction(Activity act);

    public String getMessage() {
        return message;
    }

    public TYPE getType(){
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getSenderId() {
        return senderId;
    }

    public boolean isSound() {
        return sound;
    }

    public int getForceSync() { return forceSync; }
    public String getAlertTitle() { return alertTitle; }

    /**
     * Returns null only when even the plain fallback cannot be built. Example: t is 1 but value
     * lacks open_url_mode, so URLNotification throws JSONException and the catch retries as
     * PlainNotification.
     */
    public static MASNotification createNewNotification(Bundle notificationData){
        MASNotification res = null;
        try{
            JSONObject payloadJson = new JSONObject(notificationData.getString("p"));

            if(payloadJson.has("t")){
                switch (TYPE.values()[payloadJson.getInt("t")]){
                    case PLAIN:
                        res = new PlainNotification(notificationData);
                        break;
                    case URL:
                        res = new URLNotification(notificationData);
                        break;
                    default:

                        Log.e(LOGTAG, "Notification type + " + payloadJson.getInt("t") +" not recognized");
                        break;
                }
            }else{
                res = new PlainNotification(notificationData);
            }

        }catch(JSONException e){

            //Si no existe el payload y es no existe el campo t, se tratara la notificacion como tipo plain
            try{
                res = new PlainNotification(notificationData);
            }catch (JSONException e2) {
                Log.e(LOGTAG, "Bad notification format, error parsing JSON from payload");
                e2.printStackTrace();
            }

        }

        return res;
    }

    public static MASNotification createNewNotification(Parcel in){

        MASNotification res = null;

        // The type int written first by writeToParcel selects the subclass, whose constructor then
        // reads the rest.
        int type = in.readInt();
        switch (TYPE.values()[type]){
            case PLAIN:
                res = new PlainNotification(in);
                break;
            case URL:
                res = new URLNotification(in);
                break;
            default:

                Log.e(LOGTAG, "Notification type + " + TYPE.values()[in.readInt()] +" not recognized");
                break;
        }

        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes; subclass fields follow last, so
     * onReadFromParcel and onWriteToParcel must mirror each other.
     */
    protected void readFromParcel(Parcel in, int type) {
        this.type = TYPE.values()[type];
        this.message = in.readString();
        this.value = in.readString();
        this.senderId = in.readInt();
        this.sound = in.readByte() != 0;
        this.priority = in.readInt();
        this.forceSync = in.readInt();
        this.alertTitle = in.readString();
        onReadFromParcel(in);
    }

    public abstract void onReadFromParcel(Parcel in);
    public abstract void onWriteToParcel(Parcel in, int flags);

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.type.ordinal());
        dest.writeString(this.message);
        dest.writeString(this.value);
        dest.writeInt(this.senderId);
        dest.writeByte((byte) (this.sound ? 1 : 0));
        dest.writeInt(this.priority);
        dest.writeInt(this.forceSync);
        dest.writeString(this.alertTitle);
        onWriteToParcel(dest,flags);
    }

    public static final Parcelable.Creator<MASNotification> CREATOR = new Parcelable.Creator<MASNotification>() {
        @Override
        public MASNotification createFromParcel(Parcel source) {
            return createNewNotification(source);
        }

        @Override
        public MASNotification[] newArray(int size) {
            return new MASNotification[size];
        }
    };

    public int getPriority() {
        return priority;
    }


}
