/*
 * Builds an IssueItems tree from issue XML using the android.sax listener API. parse declares a
 * fixed tree of element paths (issueItems, item, rsrc, metadata, landscape and portrait pages, and
 * the page items under each), attaches start and end listeners to them, and then hands the root to
 * the inherited parse. The listeners talk through current-element fields: a start listener maps
 * the attributes into a new object and stores it, nested listeners attach children to it, and an
 * end or start listener adds it to its parent. Articles are shared by id through one SparseArray.
 * When a page closes, finishPageItemsParser turns off swipe on slideshows covered by immobile
 * overlays that come later in the page item list.
 */
package com.galdaro.visor.xml.parser.issue;

import android.graphics.Rect;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Log;
import android.util.SparseArray;

import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Art;
import com.galdaro.visor.xml.objects.ArtLink;
import com.galdaro.visor.xml.objects.Article;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.objects.Embeded;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.LandscapePage;
import com.galdaro.visor.xml.objects.Layer;
import com.galdaro.visor.xml.objects.ObjectOverlay;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.objects.PortraitPage;
import com.galdaro.visor.xml.objects.Region;
import com.galdaro.visor.xml.objects.RsrcType;
import com.galdaro.visor.xml.objects.Slide;
import com.galdaro.visor.xml.objects.SlideShow;
import com.galdaro.visor.xml.objects.Strip;
import com.galdaro.visor.xml.objects.Video;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.objects.WebLink;
import com.galdaro.visor.xml.parser.IGenericParserSax2;
import com.galdaro.visor.xml.parser.mapper.MapperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Per-parse state lives in instance fields that are shared by all listeners without
 * synchronization, so an instance runs one parse at a time.
 */
public class IssueParserSax2 extends IGenericParserSax2.GenericParserSax2<IssueItems> {

    private static final String LOG_TAG = "PublicacionParserSax2";

    /**
     * Current-element slots. A start listener stores the object it just mapped, and nested or end
     * listeners read it back, so each slot holds only the most recent open element of its kind.
     */
    private Item currentItem;
    private Strip mStrip;
    private Layer mLayer;
    private Slide mSlide;
    private ObjectOverlay mObject;
    private Embeded mEmbeded;
    private Button mButton;
    private ButtonGrp mButtonGrp;
    private Page mPage;
    /**
     * Last region mapped under an art. The addata text listener writes into it.
     */
    private Region region;

    /**
     * Open orientation containers. Each is set at its start and reset to null at its end, and
     * fillPage relies on mLandscape being null outside a landscape element.
     */
    private LandscapePage mLandscape;
    private PortraitPage mPortrait;
    private SlideShow mSlideShow;

    /**
     * Media slots shared by every container path: page, embeded, strip, layer object and button. A
     * later element of the same kind overwrites the slot.
     */
    private PageLink mPageLink;
    private Htmwidget mHtmWidget;
    private WebLink mWebLink;
    private Video mVideo;
    private Audio mAudio;
    private ArtLink mArtLink;
    private Art art;
    private View360 mView360;
    /**
     * Frame being built. It is appended to mView360 at the frame's end.
     */
    private View360.Frame mFrame;

    /**
     * Placeholder until the root start listener replaces it with the object mapped from the root
     * attributes. rsrc, item and fillItem all use that replacement.
     */
    private IssueItems issueItems = new IssueItems();

    /**
     * Article per id for the current parse. Art pages, getArticlesForIds and metadata all look up
     * here, so one id always yields one Article instance during a parse; parse clears the map in
     * its finally block.
     */
    private SparseArray<Article> articles = new SparseArray<Article>();

    /**
     * Running page indices handed to items in document order by fillItem. They start at zero and
     * grow with each item.
     */
    private int mAuxHorzCount;
    private int mAuxVertCount;
    /**
     * Last resource mapped. The rsrc start listener adds it to issueItems at once.
     */
    private RsrcType currentRsrc;

    public IssueParserSax2(String xmlcaracteristicas) {
        super(xmlcaracteristicas);
    }

    public IssueParserSax2(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Every listener is declared before parsing starts, because android.sax dispatches only to
     * elements declared on the root tree and skips all others. The landscape and portrait pages
     * get separate Element paths but identical page item handling through parsePageItemsIntoPage.
     */
    @Override
    public List<IssueItems> parse() throws IOException, SAXException {
        // A fresh RootElement is made on each call, so listeners declared by an earlier call never
        // remain attached.
        RootElement root = new RootElement("issueItems");

        parseIssueItems(root);

        // item is a direct child of issueItems. Its listeners build one Item per element, and
        // fillItem advances the page index counters.
        Element child = root.getChild("item");
        parseItem(child);

        Element rsrc = root.getChild("rsrc");
        parseRsrc(rsrc);

        // Metadata text is attached only to articles already in the map, so metadata for an id not
        // met earlier in the document is dropped.
        Element metadataChild = root.getChild("metadatavalues");
        parseMetadata(metadataChild);

        // android.sax matches full paths rather than tag names anywhere, so landscape, page and
        // pageItems must be declared under this exact item path.
        Element landscape = child.getChild("landscape");
        parseLandscape(landscape);

        // The landscape page path and, below, the portrait page path each get their own page and
        // page item listeners.
        Element landscapePageChild = landscape.getChild("page");
        parsePageIntoLandscape(landscapePageChild);
        parsePageItemsIntoPage(landscapePageChild.getChild("pageItems"));

        Element portrait = child.getChild("portrait");
        parsePortrait(portrait);

        Element portraitPageChild = portrait.getChild("page");
        parsePageIntoPortrait(portraitPageChild);
        parsePageItemsIntoPage(portraitPageChild.getChild("pageItems"));

        // The finally block also runs when parsing throws, so neither the article map nor the
        // mapper state carries over into the next call.
        try {
            return parse(root);
        } finally {
            // Para liberar memoria
            MapperFactory.release();
            // Only the lookup table is cleared. Articles already attached to page items stay
            // referenced there.
            articles.clear();
        }
    }

    /**
     * Reads only the root element's attributes. No child listeners are declared, so android.sax
     * skips every nested element, and the result has no items, resources or pages added by this
     * class.
     */
    public List<IssueItems> parseRoot() throws IOException, SAXException {
        RootElement root = new RootElement("issueItems");

        parseIssueItems(root);

        try {
            return parse(root);
        } finally {
            // Para liberar memoria
            MapperFactory.release();
            articles.clear();
        }
    }

    /**
     * Each rsrc element is mapped and appended at its start. No end listener is declared because
     * no children of rsrc are registered.
     */
    private void parseRsrc(Element rsrcElement) {
        rsrcElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                currentRsrc = MapperFactory.createMapper(RsrcType.class).map(attributes);
                issueItems.addRsrc(currentRsrc);
            }
        });

    }

    private void parseMetadata(Element root) {

        // Each metadata element's text is attached to the Article whose id matches its id
        // attribute.
        Element child = root.getChild("metadata");
        final TextElementListener metaDataListener = new TextElementListener() {

            // artId is kept on the listener instance from the start of a metadata element to its
            // end. The next element's start overwrites it.
            int artId;

            @Override
            public void start(Attributes attributes) {
                // -1 is passed as the default value, so an element without a usable id looks up id
                // -1.
                artId = LangUtils.Integer.valueOfWithDefaultValue(attributes.getValue("id"), -1);
            }

            @Override
            public void end(String body) {
                // SparseArray.get returns null for an absent key, so an unknown id changes
                // nothing.
                Article article = articles.get(artId);
                if (article != null)
                    article.setMetadata(body);
            }
        };
        child.setTextElementListener(metaDataListener);
    }

    private void parseIssueItems(Element root) {
        // fillItem reads getNextpagh and getNextpagv from the object mapped here, so the root
        // start must come before any item, which XML nesting guarantees.
        root.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {

                Log.d(LOG_TAG, "Se inicia el parseo.");
                issueItems = MapperFactory.createMapper(IssueItems.class).map(attributes);
            }

			public void end() {
				// The issue is added at the root end, so listElement receives it only after all
				// nested listeners have filled it.
				listElement.add(issueItems);
			}
		});
    }

    private void parseItem(Element item) {
        item.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                // currentItem must be set before landscape, portrait and page listeners run, since
                // they read its id and name.
                currentItem = fillItem(attributes);
            }

            public void end() {
                issueItems.addItem(currentItem);
            }
        });
    }

    private void parseLandscape(Element landscape) {
        // mLandscape is reset to null at the end, so a later portrait page's fillPage falls back
        // to the portrait thumbnail.
        landscape.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mLandscape = new LandscapePage();
                mLandscape.setThmb(attributes.getValue("thmb"));
            }

            public void end() {
                // The item receives its landscape container only after every page inside it has
                // been added.
                currentItem.setLandscape(mLandscape);
                mLandscape = null;
            }
        });
    }

    private void parsePortrait(Element portrait) {
        // Mirrors parseLandscape for the portrait container, including the reset to null at the
        // end.
        portrait.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mPortrait = new PortraitPage();
                mPortrait.setThmb(attributes.getValue("thmb"));
            }

            public void end() {
                currentItem.setPortrait(mPortrait);
                mPortrait = null;
            }
        });
    }

    private void parsePageIntoLandscape(Element page) {
        page.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                // fillPage needs currentItem and the open orientation container, both set by
                // enclosing start listeners.
                mPage = fillPage(attributes);
                mPage.setItemId(currentItem.getId());
            }

            public void end() {
                // The swipe check runs before the page is added, and after every page item has
                // closed, so it sees the complete item list.
                finishPageItemsParser(mPage);
                mLandscape.addPage(mPage);
            }
        });
    }

    /**
     * Declares the media children of a page level embeded element. Each child is mapped at its
     * start, given its articles, and added to mEmbeded at its end, before the embeded itself
     * closes.
     */
    private void generateSaxElementForEmbededEffect(Element embeded) {
        final Element pageLink = embeded.getChild("pagelink");
        pageLink.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mPageLink = MapperFactory.createMapper(PageLink.class).map(attributes);
                // getArticlesForIds returns null for null ids, so a link without article ids gets
                // null articles.
                mPageLink.setArticles(getArticlesForIds(mPageLink.getArticlesId()));
            }

            @Override
            public void end() {
                mEmbeded.addPageItemChild(mPageLink);
            }
        });

        final Element htmwidget = embeded.getChild("htmwidget");
        htmwidget.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mHtmWidget = MapperFactory.createMapper(Htmwidget.class).map(attributes);
                mHtmWidget.setArticles(getArticlesForIds(mHtmWidget.getArticlesId()));
            }

            @Override
            public void end() {
                mEmbeded.addPageItemChild(mHtmWidget);
            }
        });

        final Element slideshow = embeded.getChild("slideshow");
        slideshow.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                // SlideShow gets no articles on this path or any other. Only its slides do.
                mSlideShow = MapperFactory.createMapper(SlideShow.class).map(attributes);
            }

            @Override
            public void end() {
                mEmbeded.addPageItemChild(mSlideShow);
            }

        });
        // slide is declared under this embeded slideshow path only. Each slide is appended to
        // whichever slideshow last set mSlideShow, which here is the enclosing one.
        final Element slide = slideshow.getChild("slide");
        slide.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mSlide = MapperFactory.createMapper(Slide.class).map(attributes);
                mSlide.setArticles(getArticlesForIds(mSlide.getArticlesId()));
            }

            @Override
            public void end() {
                mSlideShow.addSlide(mSlide);
            }
        });

        final Element embededWeblink = embeded.getChild("weblink");
        embededWeblink.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mWebLink = MapperFactory.createMapper(WebLink.class).map(attributes);
                mWebLink.setArticles(getArticlesForIds(mWebLink.getArticlesId()));
            }

            public void end() {
                mEmbeded.addPageItemChild(mWebLink);
            }
        });

        final Element embededVideo = embeded.getChild("video");
        embededVideo.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mVideo = MapperFactory.createMapper(Video.class).map(attributes);
                mVideo.setArticles(getArticlesForIds(mVideo.getArticlesId()));
            }

            public void end() {
                mEmbeded.addPageItemChild(mVideo);
            }
        });

        final Element embededAudio = embeded.getChild("audio");
        embededAudio.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mAudio = MapperFactory.createMapper(Audio.class).map(attributes);
                mAudio.setArticles(getArticlesForIds(mAudio.getArticlesId()));
            }

            public void end() {
                mEmbeded.addPageItemChild(mAudio);
            }
        });

    }

    /**
     * Overlay objects of a layer are linked twice: into mLayer at their start, and into mPage as
     * separate page items at their end. The page entry is what lets finishPageItemsParser see
     * immobile overlays, and because it happens at object end, each overlay comes before its layer
     * in the page list.
     */
    private void generateSaxElementForLayerEffect(Element layerChild) {

        final Element layerObject = layerChild.getChild("object");
        layerObject.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mObject = MapperFactory.createMapper(ObjectOverlay.class).map(attributes);
                mObject.setArticles(getArticlesForIds(mObject.getArticlesId()));
                mLayer.addObjectOverlay(mObject);
            }

            public void end() {
                // Children of the object were already attached by their own end listeners, since
                // they close before the object does.
                mPage.addPageItem(mObject);
            }
        });

        final Element objectPageLink = layerObject.getChild("pagelink");
        objectPageLink.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mPageLink = MapperFactory.createMapper(PageLink.class).map(attributes);
                mPageLink.setArticles(getArticlesForIds(mPageLink.getArticlesId()));
            }

            @Override
            public void end() {
                // Uses the same mPageLink slot as the page, embeded and strip paths. It is safe
                // only because a pagelink here closes before another starts.
                mObject.addPageItemChild(mPageLink);
            }
        });

        final Element objectWebLink = layerObject.getChild("weblink");
        objectWebLink.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mWebLink = MapperFactory.createMapper(WebLink.class).map(attributes);
                mWebLink.setArticles(getArticlesForIds(mWebLink.getArticlesId()));
            }

            public void end() {
                mObject.addPageItemChild(mWebLink);
            }
        });

        final Element objectVideo = layerObject.getChild("video");
        objectVideo.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mVideo = MapperFactory.createMapper(Video.class).map(attributes);
                mVideo.setArticles(getArticlesForIds(mVideo.getArticlesId()));
            }

            public void end() {
                mObject.addPageItemChild(mVideo);
            }
        });

        final Element objectAudio = layerObject.getChild("audio");
        objectAudio.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mAudio = MapperFactory.createMapper(Audio.class).map(attributes);
                mAudio.setArticles(getArticlesForIds(mAudio.getArticlesId()));
            }

            public void end() {
                mObject.addPageItemChild(mAudio);
            }
        });
    }

    /**
     * Same set of media children as the embeded path, attached to mStrip at each child's end. The
     * strip itself is added to the page in parsePageItemsIntoPage.
     */
    private void generateSaxElementForStripEffect(Element pageChild) {
        final Element pageLink = pageChild.getChild("pagelink");
        pageLink.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mPageLink = MapperFactory.createMapper(PageLink.class).map(attributes);
                mPageLink.setArticles(getArticlesForIds(mPageLink.getArticlesId()));
            }

            @Override
            public void end() {
                mStrip.addPageItemChild(mPageLink);
            }
        });

        final Element htmwidget = pageChild.getChild("htmwidget");
        htmwidget.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mHtmWidget = MapperFactory.createMapper(Htmwidget.class).map(attributes);
                mHtmWidget.setArticles(getArticlesForIds(mHtmWidget.getArticlesId()));
            }

            @Override
            public void end() {
                mStrip.addPageItemChild(mHtmWidget);
            }
        });

        final Element slideshow = pageChild.getChild("slideshow");
        slideshow.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mSlideShow = MapperFactory.createMapper(SlideShow.class).map(attributes);
            }

            @Override
            public void end() {
                mStrip.addPageItemChild(mSlideShow);
            }

        });
        final Element slide = slideshow.getChild("slide");
        slide.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mSlide = MapperFactory.createMapper(Slide.class).map(attributes);
                mSlide.setArticles(getArticlesForIds(mSlide.getArticlesId()));
            }

            @Override
            public void end() {
                // Slides in a strip slideshow join mSlideShow at slide end, after their own
                // attributes and articles are set.
                mSlideShow.addSlide(mSlide);
            }
        });

        final Element embededWeblink = pageChild.getChild("weblink");
        embededWeblink.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mWebLink = MapperFactory.createMapper(WebLink.class).map(attributes);
                mWebLink.setArticles(getArticlesForIds(mWebLink.getArticlesId()));
            }

            public void end() {
                mStrip.addPageItemChild(mWebLink);
            }
        });

        final Element embededVideo = pageChild.getChild("video");
        embededVideo.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mVideo = MapperFactory.createMapper(Video.class).map(attributes);
                mVideo.setArticles(getArticlesForIds(mVideo.getArticlesId()));
            }

            public void end() {
                mStrip.addPageItemChild(mVideo);
            }
        });

        final Element embededAudio = pageChild.getChild("audio");
        embededAudio.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mAudio = MapperFactory.createMapper(Audio.class).map(attributes);
                mAudio.setArticles(getArticlesForIds(mAudio.getArticlesId()));
            }

            public void end() {
                mStrip.addPageItemChild(mAudio);
            }
        });
    }

    /**
     * Declares children for a button path. It is used for both page level buttons and buttons
     * inside a buttongrp, and every child is attached to mButton, which must be the button
     * currently open.
     */
    private void generateSaxElementForButtonSax(Element buttonChild) {
        final Element pageLink = buttonChild.getChild("pagelink");
        pageLink.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mPageLink = MapperFactory.createMapper(PageLink.class).map(attributes);
                mPageLink.setArticles(getArticlesForIds(mPageLink.getArticlesId()));

            }

            @Override
            public void end() {
                mButton.addPageItemChild(mPageLink);
            }
        });

        final Element embeded = buttonChild.getChild("embeded");
        embeded.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mEmbeded = MapperFactory.createMapper(Embeded.class).map(attributes);
                mEmbeded.setArticles(getArticlesForIds(mEmbeded.getArticlesId()));
            }

            @Override
            public void end() {
                // The embeded under a button is attached with only its own attributes and articles
                // mapped on this path.
                mButton.addPageItemChild(mEmbeded);
            }
        });

        final Element htmwidget = buttonChild.getChild("htmwidget");
        htmwidget.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mHtmWidget = MapperFactory.createMapper(Htmwidget.class).map(attributes);
                mHtmWidget.setArticles(getArticlesForIds(mHtmWidget.getArticlesId()));
            }

            @Override
            public void end() {
                mButton.addPageItemChild(mHtmWidget);
            }
        });

        final Element slideshow = buttonChild.getChild("slideshow");
        slideshow.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mSlideShow = MapperFactory.createMapper(SlideShow.class).map(attributes);
            }

            @Override
            public void end() {
                mButton.addPageItemChild(mSlideShow);
            }

        });
        final Element slide = slideshow.getChild("slide");
        slide.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                mSlide = MapperFactory.createMapper(Slide.class).map(attributes);
                mSlide.setArticles(getArticlesForIds(mSlide.getArticlesId()));
            }

            @Override
            public void end() {
                mSlideShow.addSlide(mSlide);
            }
        });

        final Element embededWeblink = buttonChild.getChild("weblink");
        embededWeblink.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mWebLink = MapperFactory.createMapper(WebLink.class).map(attributes);
                mWebLink.setArticles(getArticlesForIds(mWebLink.getArticlesId()));
            }

            public void end() {
                mButton.addPageItemChild(mWebLink);
            }
        });

        final Element embededVideo = buttonChild.getChild("video");
        embededVideo.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mVideo = MapperFactory.createMapper(Video.class).map(attributes);
                mVideo.setArticles(getArticlesForIds(mVideo.getArticlesId()));
            }

            public void end() {
                mButton.addPageItemChild(mVideo);
            }
        });

        final Element embededAudio = buttonChild.getChild("audio");
        embededAudio.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mAudio = MapperFactory.createMapper(Audio.class).map(attributes);
                mAudio.setArticles(getArticlesForIds(mAudio.getArticlesId()));
            }

            public void end() {
                mButton.addPageItemChild(mAudio);
            }
        });
    }

    /**
     * At each button's end, the button records its group and is added to the group twice, as a
     * child item and as a button, and also to the page. The group object is not added to mPage by
     * this class; it is reached through its buttons.
     */
    private void generateSaxElementForButtonGrpSax(Element buttonGrpChild) {

        final Element button = buttonGrpChild.getChild("button");
        button.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mButton = MapperFactory.createMapper(Button.class).map(attributes);
                // Buttons in a group share the mButton slot with page level buttons, so their
                // children attach through the same generateSaxElementForButtonSax listeners.
                mButton.setArticles(getArticlesForIds(mButton.getArticlesId()));
            }

            @Override
            public void end() {
                mButton.setButtonGrp(mButtonGrp);
                mButtonGrp.addPageItemChild(mButton);
                mButtonGrp.addButton(mButton);
                mPage.addPageItem(mButton);
            }
        });
        generateSaxElementForButtonSax(button);
    }

    /**
     * ArtLink regions are passed on as the raw x, y, w and h attribute strings, and the link is
     * added to the page at its end, after all its regions.
     */
    private void parseArtLink(Element link) {
        link.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mArtLink = MapperFactory.createMapper(ArtLink.class).map(attributes);
                mArtLink.setArticles(getArticlesForIds(mArtLink.getArticlesId()));
            }

            @Override
            public void end() {
                mPage.addPageItem(mArtLink);

            }
        });

        Element articleLinkRegion = link.getChild("region");
        // Start-only, because no text or children of region are read here. It needs mArtLink to
        // have been set by the enclosing artlink start.
        articleLinkRegion.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mArtLink.addRegion(
                        attributes.getValue("x"),
                        attributes.getValue("y"),
                        attributes.getValue("w"),
                        attributes.getValue("h")
                );
            }
        });
    }

    private void parsePageIntoPortrait(Element page) {
        // Portrait twin of parsePageIntoLandscape. The same mPage slot is reused, because pages
        // under landscape and portrait are siblings and are never open at the same time.
        page.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mPage = fillPage(attributes);
                mPage.setItemId(currentItem.getId());
            }

            public void end() {
                finishPageItemsParser(mPage);
                mPortrait.addPage(mPage);
            }
        });
    }

    /**
     * Art elements are start-only. The Art is added to the page, and its Article (created on first
     * sight) is added to the page's articles, so the same id met later reuses one Article.
     */
    private void parseArtIntoPage(Element parent) {
        Element artChild = parent.getChild("art");
        artChild.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                art = MapperFactory.createMapper(Art.class).map(attributes);
                // A null mapping skips the page entry and stores null in art. This makes the
                // region listener drop regions of that art rather than attach them to an earlier
                // one.
                if (art != null) {
                    mPage.addPageItem(art);
                    Article article = articles.get(art.getId());
                    if (article == null) {
                        article = new Article(art.getId());
                        articles.put(art.getId(), article);
                    }
                    mPage.addArticle(article);
                }
            }


        });

        Element regionChild = artChild.getChild("region");
        regionChild.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                region = MapperFactory.createMapper(Region.class).map(attributes);
                // Each region records its art's id and joins that art's region list, but only when
                // both mappings succeeded.
                if (region != null && art != null) {
                    region.setArtId(art.getId());
                    art.addRegion(region);
                }
            }

        });

        Element adDataChild = regionChild.getChild("addata");
        // The text of addata inside a region becomes that region's ad data. It goes to the last
        // region mapped.
        adDataChild.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {

                region.setAdData(body);
            }
        });
    }

    /**
     * Declares every page item kind under a pageItems path. embeded, video, slideshow, strip,
     * layer, button, artlink and view360 are added to mPage at their end; art, pagelink, weblink,
     * audio and htmwidget are added at their start. finishPageItemsParser depends on the resulting
     * list order.
     */
    private void parsePageItemsIntoPage(Element parent) {
        parseArtIntoPage(parent);

        Element embeded = parent.getChild("embeded");
        embeded.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mEmbeded = MapperFactory.createMapper(Embeded.class).map(attributes);
                mEmbeded.setArticles(getArticlesForIds(mEmbeded.getArticlesId()));
            }

            public void end() {
                mPage.addPageItem(mEmbeded);
            }
        });
        // Children of the page level embeded are declared on the same Element, so they attach to
        // mEmbeded before its end listener adds it to the page.
        generateSaxElementForEmbededEffect(embeded);

        Element embededVideo = parent.getChild("video");
        embededVideo.setElementListener(new ElementListener() {

            public void start(Attributes attributes) {
                mVideo = MapperFactory.createMapper(Video.class).map(attributes);
                mVideo.setArticles(getArticlesForIds(mVideo.getArticlesId()));
            }

            public void end() {
                mPage.addPageItem(mVideo);
            }
        });

        Element slideshow = parent.getChild("slideshow");
        slideshow.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mSlideShow = MapperFactory.createMapper(SlideShow.class).map(attributes);
            }

            @Override
            public void end() {
                mPage.addPageItem(mSlideShow);
            }

        });

        Element slide = slideshow.getChild("slide");
        // Page level slides are appended at their start, so the caption listener below writes into
        // a slide that is already in the slideshow.
        slide.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mSlide = MapperFactory.createMapper(Slide.class).map(attributes);
                mSlide.setArticles(getArticlesForIds(mSlide.getArticlesId()));
                mSlideShow.addSlide(mSlide);
            }
        });

        Element pageLink = parent.getChild("pagelink");
        pageLink.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mPageLink = MapperFactory.createMapper(PageLink.class).map(attributes);
                mPageLink.setArticles(getArticlesForIds(mPageLink.getArticlesId()));
                mPage.addPageItem(mPageLink);
            }
        });

        Element embededWeblink = parent.getChild("weblink");
        embededWeblink.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                mWebLink = MapperFactory.createMapper(WebLink.class).map(attributes);
                mWebLink.setArticles(getArticlesForIds(mWebLink.getArticlesId()));
                mPage.addPageItem(mWebLink);
            }
        });

        // caption is declared only under this page level slide path, so slides under embeded,
        // strip or button paths get no caption from this class.
        slide.getChild("caption").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mSlide.setCaption(body);
			}
		});
        
        Element embededAudio = parent.getChild("audio");
        embededAudio.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                mAudio = MapperFactory.createMapper(Audio.class).map(attributes);
                mAudio.setArticles(getArticlesForIds(mAudio.getArticlesId()));
                mPage.addPageItem(mAudio);
            }
        });

        Element htmwidget = parent.getChild("htmwidget");
        htmwidget.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mHtmWidget = MapperFactory.createMapper(Htmwidget.class).map(attributes);
                mHtmWidget.setArticles(getArticlesForIds(mHtmWidget.getArticlesId()));
                mPage.addPageItem(mHtmWidget);
            }
        });

        Element strip = parent.getChild("strip");
        // The container size is copied from the open page at strip end, after all of the strip's
        // children have been attached.
        strip.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mStrip = MapperFactory.createMapper(Strip.class).map(attributes);
                mStrip.setArticles(getArticlesForIds(mStrip.getArticlesId()));
            }

            @Override
            public void end() {
                mStrip.setContainerWidth(mPage.getWidth());
                mStrip.setContainerHeight(mPage.getHeight());
                mPage.addPageItem(mStrip);
            }

        });
        generateSaxElementForStripEffect(strip);

        Element layer = parent.getChild("layer");
        layer.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                // Layer gets no articles here. Its overlays are filled in by
                // generateSaxElementForLayerEffect.
                mLayer = MapperFactory.createMapper(Layer.class).map(attributes);
            }

            @Override
            public void end() {
                mPage.addPageItem(mLayer);
            }

        });
        generateSaxElementForLayerEffect(layer);

        Element button = parent.getChild("button");
        button.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mButton = MapperFactory.createMapper(Button.class).map(attributes);
                mButton.setArticles(getArticlesForIds(mButton.getArticlesId()));
            }

            @Override
            public void end() {
                // Children declared by generateSaxElementForButtonSax close before this end, so
                // the button is complete when it reaches the page.
                mPage.addPageItem(mButton);
            }
        });
        generateSaxElementForButtonSax(button);

        Element buttonGrp = parent.getChild("buttongrp");
        // buttongrp has only a start listener. It just sets mButtonGrp for the buttons nested in
        // it.
        buttonGrp.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mButtonGrp = MapperFactory.createMapper(ButtonGrp.class).map(attributes);
            }
        });
        // Button children declared by this call belong to the buttongrp path, separate from the
        // page level button path above.
        generateSaxElementForButtonGrpSax(buttonGrp);

        Element link = parent.getChild("artlink");
        parseArtLink(link);

        Element view360 = parent.getChild("view360");
        parseView360(view360);

    }

    private void parseView360(Element view360) {
        // Frames are appended at their end, and the view is added to the page at its own end, so
        // it holds every frame by then.
        view360.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mView360 = MapperFactory.createMapper(View360.class).map(attributes);
            }

            @Override
            public void end() {
                mPage.addPageItem(mView360);
            }

        });

        Element frame = view360.getChild("frame");
        frame.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                mFrame = MapperFactory.createMapper(View360.Frame.class).map(attributes);
            }

            @Override
            public void end() {
                mView360.addFrame(mFrame);
            }

        });

    }

    /**
     * Assigns the item its starting horizontal and vertical page index, then advances the
     * counters. Example: counters at 4, nextpagh 1, a landscape count of 0 and horzPagNum 3 give
     * the item horizontal index 4 and move the counter to 7; with nextpagh 0 the counter moves to
     * 5.
     */
    private Item fillItem(Attributes atts) {
        Item lObject = MapperFactory.createMapper(Item.class).map(atts);
        
        lObject.setHorzIndexPage(mAuxHorzCount);
        lObject.setVertIndexPage(mAuxVertCount);
        
        int tmpNumLandPages = lObject.getNumPageByCurrentOrientation(DeviceUtils.Orientation.LANDSCAPE);
        int tmpLandHorzIndex = lObject.getHorzPagNum();
        
        int tmpNumPortPages = lObject.getNumPageByCurrentOrientation(DeviceUtils.Orientation.PORTRAIT);
        int tmpPortVertIndex = lObject.getVertPagNum();
        
        // The two rules differ: landscape uses the page count and falls back to getHorzPagNum when
        // the count is zero or negative, while portrait uses getVertPagNum when it is positive and
        // otherwise the portrait page count.
        tmpNumLandPages = (tmpNumLandPages <= 0) ? tmpLandHorzIndex : tmpNumLandPages;
        tmpPortVertIndex = ( tmpPortVertIndex > 0) ? tmpPortVertIndex : tmpNumPortPages;

        // A nextpagh or nextpagv of 0 on the issue makes every item advance by exactly one.
        mAuxHorzCount += (issueItems.getNextpagh() == 0) ? 1 : tmpNumLandPages;
        mAuxVertCount += (issueItems.getNextpagv() == 0) ? 1 : tmpPortVertIndex;

        return lObject;
    }

    /**
     * Fills a blank or whitespace-only page name from the open item, and a blank thumbnail from
     * the open orientation container.
     */
    private Page fillPage(Attributes atts) {
        Page tmpPage = MapperFactory.createMapper(Page.class).map(atts);

        String tmpPageName = tmpPage.getName();
        if(tmpPageName == null || tmpPageName.trim().length() == 0){
            tmpPage.setName(currentItem.getName());
        }
        String tmpThmb = tmpPage.getThmb();
        if(tmpThmb == null || tmpThmb.trim().length() == 0){
            // Inside a portrait element mLandscape is null, because its end listener cleared it,
            // so this reads the portrait thumbnail.
            tmpPage.setThmb(mLandscape != null? mLandscape.getThmb() : mPortrait.getThmb());
        }
        return tmpPage;
    }

    /**
     * Returns null for null ids; otherwise it returns one Article per id in the same order,
     * creating and registering any missing ones. Example: ids {7, 7} with an empty map create
     * Article(7) once and return it in both slots. An empty id array gives an empty array.
     */
    private Article[] getArticlesForIds(int[] articlesId) {
        Article[] articles = null;
        if (articlesId != null) {
            articles = new Article[articlesId.length];
            for (int i = 0; i < articles.length; i++) {
                articles[i] = this.articles.get(articlesId[i]);
                if (articles[i] == null) {
                    articles[i] = new Article(articlesId[i]);
                    this.articles.put(articlesId[i], articles[i]);
                }
            }
        }
        return articles;
    }

    /**
     * Works on whichever page is passed in, not on the field mPage.
     */
    public void finishPageItemsParser(Page page) {
        /**
         * Al finalizar el parseo de los pageitems
         * recorremos la lista de pageitems desde el final al principio viendo si algún SlideShow
         * tiene una region que intersecte con la de un ObjectOverlay inmóvil situado por encima,
         * que tendría prioridad. Si eso ocurre, se indica en el SlideShow el setAllowSwipe = false.
         */
        final List<PageItem> pageItems = page.getPageItems();
        // Regions of the immobile overlays already visited by the backward walk, which are the
        // ones later in the list than the current item. Overlays reach the list at their object's
        // end, before their layer.
        final List<Rect> hotZones = new ArrayList<Rect>();

        for (int i = pageItems.size() - 1; i >= 0; i--) {
            PageItem pagItem = pageItems.get(i);
            if (pagItem instanceof SlideShow) {
                final SlideShow auxPagItem = (SlideShow) pagItem;
                // Only the first region of a slideshow is tested. Reading it requires the
                // slideshow to have at least one region.
                final Rect mainRegion = auxPagItem.getRegionList().get(0);

                for (Rect hotZone : hotZones) {
                    // Rect.intersects uses strict comparisons, so regions that only share an edge
                    // do not block swipe. Example: a slideshow at (0,0,100,100) followed by an
                    // immobile overlay at (50,50,150,150): the overlay's zone is collected first,
                    // the slideshow then intersects it, and swipe is turned off. With the order
                    // reversed, swipe stays as it was.
                    if (Rect.intersects(hotZone, mainRegion)) {
                        auxPagItem.setAllowSwipe(false);
                        // One hit is enough. This method only ever sets the flag to false.
                        break;
                    }
                }
            } else if (pagItem instanceof ObjectOverlay) {
                final ObjectOverlay auxPagItem = (ObjectOverlay) pagItem;
                // Overlays that are not immobile add no zone.
                if (auxPagItem.isImmobile()) {
                    hotZones.addAll(auxPagItem.getRegionList());
                }
            }
        }

    }
}
