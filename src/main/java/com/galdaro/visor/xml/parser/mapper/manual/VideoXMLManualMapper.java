/*
 * Turns one SAX element's attributes into a Video: region first, then article ids, then id,
 * playback flags, URL, poster and icon position, and last an icon adjustment called once region
 * and icon position are set. Parse failures in the region or the article ids are printed and
 * absorbed, so a bad value there does not stop the mapping.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Video;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

/**
 * The Class VideoXMLManualMapper.
 */
public class VideoXMLManualMapper extends PageItemMapper<Video, Attributes> {

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = VideoXMLManualMapper.class
                    .getSimpleName();

    @Override
    public Video map(Attributes attrs) {
        Video video = new Video();
        // The region is all-or-nothing: Integer.valueOf throws NumberFormatException on a missing
        // (null) or non-numeric value, so x="10" y="abc" sets no partial region and the catch
        // falls back to 0,0,0,0.
        try {
            int x = Integer.valueOf(attrs.getValue("x"));
            int y = Integer.valueOf(attrs.getValue("y"));
            int w = Integer.valueOf(attrs.getValue("w"));
            int h = Integer.valueOf(attrs.getValue("h"));
            video.setRegion(x, y, w, h);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            video.setRegion(0, 0, 0, 0);
        }
        // A failing idart parse leaves articles id unset while the remaining attributes are still
        // read.
        try {
            video.setArticlesId(parseArticlesId(attrs.getValue("idart")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        video.setId(LangUtils.Integer.valueOfWithDefaultValue(attrs.getValue("id"), 0));
        video.setAutoplay(LangUtils.Integer.valueOf(attrs.getValue("autoplay")));
        video.setUrl(attrs.getValue("url"));
        video.setLocal(LangUtils.Boolean.valueOf(attrs.getValue("local")));
        video.setLoop(LangUtils.Boolean.valueOf(attrs.getValue("loop")));
        video.setPoster(attrs.getValue("poster"));
        video.setShowControls(LangUtils.Boolean.valueOf(attrs.getValue("showcontrols")));
        video.setShowIcon(LangUtils.Boolean.valueOf(attrs.getValue("showicon")));
        video.setStartFullScreen(LangUtils.Boolean.valueOf(attrs.getValue("startfullscreen")));
        video.setStartafter(LangUtils.Integer.valueOf(attrs.getValue("startafter")));
        video.setIconpos(LangUtils.Integer.valueOf(attrs.getValue("iconpos")));
        
        // Kept after setRegion and setIconpos so it runs once both have been assigned for this
        // element.
        video.centerIconIfRegionSamllerThanMin();
        return video;
    }

}
