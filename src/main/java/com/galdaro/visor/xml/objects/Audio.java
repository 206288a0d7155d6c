/*
 * Audio page item carrying a source, loop, local and controls flags, and an icon position; it
 * builds an AudioView for display. The constructor sets defaults, and the setters for local and
 * icon position ignore null, so those defaults survive a missing parsed value. Regions are
 * enlarged to at least the inherited minimum width and height.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.audio.AudioView;

import java.io.Serializable;

public class Audio extends PageItem implements Serializable {

    private static final long serialVersionUID = -3273639670152180750L;

    private Integer id;

    private String src;

    private Boolean local;

    private Boolean loop;

    private Boolean showControls;

    /**
     * Defaults: no loop, not local, controls shown, icon position 4.
     */
    public Audio() {
        super();
        setLoop(false);
        setLocal(false);
        setShowControls(true);
        setIconpos(4);
    }

    public Boolean getLoop() {
        return this.loop;
    }

    public void setLoop(Boolean loop) {
        this.loop = loop;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getLocal() {
        return this.local;
    }

    /**
     * Raises width and height independently to MIN_WIDTH and MIN_HEIGHT; both are unboxed for the
     * comparison, so neither may be null.
     */
    @Override
    public void setRegion(Integer x1, Integer y1, Integer width, Integer height) {
        // Check min width and height

        super.setRegion(x1, y1, width < MIN_WIDTH ? MIN_WIDTH : width, height < MIN_HEIGHT ? MIN_HEIGHT : height);
    }

    /**
     * Null keeps the current value, which is false by default.
     */
    public void setLocal(Boolean local) {
        if (local!=null)
            this.local = local;
    }

    public Integer getIconpos() {
        return this.iconpos;
    }

    /**
     * Null keeps the current position, which is 4 unless changed.
     */
    public void setIconpos(Integer iconpos) {
        if (iconpos!=null)
            this.iconpos = iconpos;
    }

    public void setStartafter(Integer startafterValue) {
        this.startafter = startafterValue;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Audio [loop=")
            .append(loop)
            .append(", id=").append(id)
            .append(", local=").append(local)
            .append(", iconpos=").append(iconpos)
            .append(", src=").append(src)
            .append(", showControls=").append(showControls)
            .append(", region=").append(region)
            .append(", showIcon=").append(showIcon)
            .append(", autoplay=").append(autoplay)
            .append(", startafter=").append(startafter)
            .append("]");
        return builder.toString();
    }

    public String getSource() {
        return this.src;
    }

    public void setSource(String source) {
        this.src = source;
    }

    public void setShowControls(Boolean showControls) {
        this.showControls = showControls;
    }

    /**
     * Unboxes the Boolean field, so this throws if setShowControls(null) was called.
     */
    public boolean getShowControls() {
        return this.showControls;
    }

    /**
     * Each call creates a new AudioView bound to this item; no view is cached here.
     */
    @Override
    public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parent, IndexPath indexPath) {
        return new AudioView(context, this, parent);
    }

    @Override
    public String getIconName() {
        return "audio_icon.png";
    }

    @Override
    public boolean hasView() {
        return true;
    }

}
