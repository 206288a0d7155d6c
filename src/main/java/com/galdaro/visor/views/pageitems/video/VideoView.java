package com.galdaro.visor.views.pageitems.video;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Video;

/**
 * Base for video page items. It resolves the address the player opens and builds the play event
 * data, which carries the item's url as given, as AudioView does.
 */
@SuppressLint("ViewConstructor")
public abstract class VideoView extends PageItemView<Video> {

    protected EventDataPlay mEventDataPlay;

    protected VideoView(Context context, Video video, ViewPagerPage.ParentInfo parentInfo) {
        super(context, video, parentInfo);

        mEventDataPlay = new EventDataPlay(String.valueOf(mPageItem.getId()), mPageItem.getUrl().toString(), mPageItem.getAutoplay() == 1);
    }

    /**
     * Local videos are paths relative to the current context's output folder. Remote ones are used
     * as they are. Either way a ".flv" address is played as its ".mp4" twin.
     */
    protected String getVideoUri() {
        String url = mPageItem.getUrlMP4().toString();
        if (mPageItem.getLocal()) {
            return VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + url;
        }
        return url;
    }

    @Override
    protected void onPageLeave() {
    }

    @Override
    public boolean isAbleToScrollHorizontally(float downX, float downY, float distanceX, int pointerCount) {
        return false;
    }

    @Override
    public boolean isAbleToScrollVertically(float downX, float downY, float distanceY, int pointerCount) {
        return false;
    }
}
