/*
 * Notification of type URL that reads a target address and display mode from the payload's value
 * JSON, keeps both across Parcel round trips, and builds the Intent that opens the address.
 */
package com.galdaro.mas.android.library.v3.model.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.galdaro.mas.android.library.v3.ui.activity.MASWebViewActivity;

import org.json.JSONException;

public class URLNotification extends MASNotification {

    /**
     * Order matters: open_url_mode and the parceled int are ordinals, so 0 is FULL_SCREEN, 1
     * BANNER and 2 EXTERNAL_BROWSER.
     */
    public enum MODE{
        FULL_SCREEN,
        BANNER,
        EXTERNAL_BROWSER
    }

    String mUrl;
    MODE mMode;

    protected URLNotification(Bundle b) throws JSONException {
        super(b);

        // Both keys are required; a missing one throws JSONException, which makes
        // createNewNotification fall back to a PlainNotification.
        mUrl = jsonValues.getString("open_url");
        mUrl = Uri.decode(mUrl);
        mMode = MODE.values()[jsonValues.getInt("open_url_mode")];
    }

    protected URLNotification(Parcel b) {
        super(b, TYPE.URL.ordinal());
    }

    @Override
    public void onReadFromParcel(Parcel in) {
        this.mUrl = in.readString();
        this.mMode = MODE.values()[in.readInt()];
    }

    @Override
    public void onWriteToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrl);
        dest.writeInt(this.mMode.ordinal());
    }

    @Override
    public void performDefaultAction(Activity act) {

        Intent i = getActionIntent(act);
        act.startActivity(i);
    }

    public Intent getActionIntent(Context context){
        Intent res;
        switch (mMode) {
            case FULL_SCREEN:

                res = new Intent(context, MASWebViewActivity.class);
                res.putExtra("web_url", mUrl);
                break;

            case EXTERNAL_BROWSER:

                if(!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
                    mUrl = "http://" + mUrl;
                res = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                break;

            // BANNER has no Intent here, so it reaches this exception, as does
            // performDefaultAction for a BANNER notification.
            default:
                throw new IllegalArgumentException("Modo de notificaci\u00f3n URL desconocido");
        }

        return res;
    }

    /**
     * @return the mode
     */
    public MODE getMode() {
        return mMode;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }
}
