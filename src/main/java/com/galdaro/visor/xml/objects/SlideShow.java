package com.galdaro.visor.xml.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.IPVSlideShowFullScreen;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.slideshow.IPVSlideShowView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A page item holding an ordered list of slides, shown embedded in the page, fullscreen, or both.
 * It is Parcelable so onSingleTap can hand the whole object to the fullscreen activity.
 */
public class SlideShow extends PageItem implements Parcelable {
	private static final long serialVersionUID = 1866930514759517792L;
	
	public static final Parcelable.Creator<SlideShow> CREATOR = new Parcelable.Creator<SlideShow>() {
        public SlideShow createFromParcel(Parcel pc) {
            return new SlideShow(pc);
        }
        public SlideShow[] newArray(int size) {
            return new SlideShow[size];
        }
    };
	
	/**
	 * Several fields start with defaults that the null-ignoring setters below leave in place when
	 * the parsed value is missing.
	 */
	private boolean allowSwipe = true;
	private Integer id;
	private Integer autoplay = 0;
	private Character swipe = 'l';
	private Integer delayms;
	private Integer delay;
	private Boolean loop = false;
	private Integer fullscreen;
	private String fullscreenfx = "";
	private Boolean showicon;
	private Boolean fszext = false;
	private String autoplayfx = "swipe";
	private List<Slide> slides;
	
	/**
	 * Type of fullscreen transition
	 * @enum
	 */
	public enum FULLSCREEN_SHOW_ANIMATIONS {
		FLIP,
		DISSOLVE,
		SWIPEU
	}
	
	/**
	 * Where the slide show is displayed (embedded, fullscreen or both)
	 * @enum
	 */
	public enum SHOW_MODE {
		ONLY_EMBEDDED,
		ONLY_FULLSCREEN,
		FULLSCREEN_AND_EMBEDDED
	}
	
	/**
	 * Type of auto play transition
	 * @enum
	 */
	public enum TRANSITION_TYPE {
		FLIP,
		DISSOLVE,
		FADE,
		KENBURNS,
		SWIPE_LEFT,
		SWIPE_RIGHT,
		SWIPE_DOWN,
		SWIPE_UP
	}

	public SlideShow() {
		super();
		iconpos = 0;
		slides = new LinkedList<Slide>();
	}
	
	/**
	 * Field initializers run first, but readFromParcel then overwrites every parceled field.
	 * allowSwipe and the region are not carried and keep their initial values.
	 */
	public SlideShow(Parcel pc) {
		super();
        readFromParcel(pc);
    }
	
	public void setAllowSwipe(boolean allow) {
		allowSwipe = allow;
	}

	/**
	 * Returns the allow swipe.
	 * @return Current allowSwipe
	 */
	public boolean shouldAllowSwipe() {
		return allowSwipe;
	}
	
	/**
	 * Returns the slide show slides.
	 * @return Slides list
	 */
	public List<Slide> getSlides() {
		return slides;
	}
	
	/**
	 * Appends a specified element to the end of this list. 
	 * @param slide Slide item
	 */
	public void addSlide(Slide slide) {
		this.slides.add(slide);
	}
	
	/**
	 * Returns the auto play value (slide begins run when showed).
	 * @return autoplay value
	 */
	@Override
	public Integer getAutoplay() {
		return autoplay;
	}
	
	/**
	 * Returns the auto play effect type.
	 * @return autoplayfx value
	 * @see TRANSITION_TYPE
	 */
	public String getAutoplayfx() {
		return autoplayfx;
	}
	
	/**
	 * Returns the auto play effect type.
	 * @return autoplayfx type
	 */
	public TRANSITION_TYPE getAutoplayfxType() {
		// The effect name is matched ignoring case, but the swipe letter is compared exactly. For
		// example, "Swipe" with 'u' gives SWIPE_UP. An unknown effect, or "swipe" with a letter
		// other than l, r, u or d, falls back to SWIPE_LEFT.
		if (autoplayfx.equalsIgnoreCase("flip")) {
			return TRANSITION_TYPE.FLIP;
		} else if (autoplayfx.equalsIgnoreCase("dissolve")) {
			return TRANSITION_TYPE.DISSOLVE;
		} else if (autoplayfx.equalsIgnoreCase("fade")) {
			return TRANSITION_TYPE.FADE;
		} else if (autoplayfx.equalsIgnoreCase("kenburns")) {
			return TRANSITION_TYPE.KENBURNS;
		} else if (autoplayfx.equalsIgnoreCase("swipe")) {
			if (swipe == 'l') {
				return TRANSITION_TYPE.SWIPE_LEFT;
			} else if (swipe == 'r') {
				return TRANSITION_TYPE.SWIPE_RIGHT;
			} else if (swipe == 'u') {
				return TRANSITION_TYPE.SWIPE_UP;
			} else if (swipe == 'd') {
				return TRANSITION_TYPE.SWIPE_DOWN;
			}
			
		}
		
		// default
		return TRANSITION_TYPE.SWIPE_LEFT;
	}

	/**
	 * Returns the delay time for auto transition.
	 * @return delay value
	 */
	public Integer getDelay() {
		return delay;
	}

	/**
	 * Returns the delay time in MS for auto transition.
	 * @return delayms value
	 */
	public Integer getDelayms() {
		return delayms;
	}

	/**
	 * Returns the fszext option.
	 * @return fszext value
	 */
	public Boolean getFszext() {
		return fszext;
	}

	/**
	 * Returns the show mode derived from the fullscreen option.
	 * @return show mode
	 * @see SHOW_MODE
	 */
	public SHOW_MODE getShowMode() {
		// fullscreen is unboxed here, so it must be set first. 0 means embedded only and 2 means
		// fullscreen only; any other value, such as 1 or 3, shows both.
		switch (getFullscreen()) {
			case 0: return SHOW_MODE.ONLY_EMBEDDED;
			case 2: return SHOW_MODE.ONLY_FULLSCREEN;
		}
		return SHOW_MODE.FULLSCREEN_AND_EMBEDDED;
	}
	
	/**
	 * Returns the fullscreen option.
	 * @return fullscreen value
	 */
	public Integer getFullscreen() {
		return fullscreen;
	}

	/**
	 * Returns the fullscreen transition type.
	 * @return fullscreen type
	 * @see FULLSCREEN_SHOW_ANIMATIONS
	 */
	public String getFullscreenfx() {
		return fullscreenfx;
	}
	
	/**
	 * Returns the fullscreen transition type.
	 * @return fullscreen type
	 */
	public FULLSCREEN_SHOW_ANIMATIONS getFullscreenfxType() {
		// Anything other than flip or dissolve, including the empty default, gives SWIPEU.
		if (fullscreenfx.equalsIgnoreCase("flip")) {
			return FULLSCREEN_SHOW_ANIMATIONS.FLIP;
		} else if (fullscreenfx.equalsIgnoreCase("dissolve")) {
			return FULLSCREEN_SHOW_ANIMATIONS.DISSOLVE;
		} else {
			return FULLSCREEN_SHOW_ANIMATIONS.SWIPEU;
		}
	}

	@Override
	public void setRegion(Integer x, Integer y, Integer w, Integer h) {
		// enforce a minimum size of 48
		if (w < MIN_WIDTH) {
			w = MIN_WIDTH;
		}
		if (h < MIN_HEIGHT) {
			h = MIN_HEIGHT;
		}

		super.setRegion(x, y, w, h);
	}

	@Override
	public Integer getIconpos() {
		return iconpos;
	}

	@Override
	public Integer getId() {
		return id;
	}

	/**
	 * Returns the loop option.
	 * @return loop value
	 */
	public Boolean getLoop() {
		return loop;
	}

	/**
	 * Returns the show icon option.
	 * @return showicon value
	 */
	@Override
	public Boolean getShowIcon() {
		return showicon;
	}
	
	/**
	 * Returns the swipe option.
	 * @return swipe value
	 */
	public Character getSwipe() {
		return swipe;
	}

	@Override
	public void setAutoplay(Integer autoplay) {
		if (autoplay != null) { // otherwise keep the default
			this.autoplay = autoplay;
		}
	}

	public void setAutoplayfx(String autoplayfx) {
		if (autoplayfx != null) { // otherwise keep the default
			this.autoplayfx = autoplayfx;
		}
	}

	public void setDelay(Integer delay) {
		this.delay = delay;
	}

	public void setDelayms(Integer delayms) {
		this.delayms = delayms;
	}

	public void setFszext(Boolean fszext) {
		if (fszext != null) { // otherwise keep the default
			this.fszext = fszext;
		}
	}

	public void setFullscreen(Integer fullscreen) {
		this.fullscreen = fullscreen;
	}

	public void setFullscreenfx(String fullscreenfx) {
		if (fullscreenfx != null) { // otherwise keep the default
			this.fullscreenfx = fullscreenfx;
		}
	}
	
	@Override
	public void setIconpos(Integer iconpos) {
		if (iconpos != null) { // otherwise keep the default
			this.iconpos = iconpos;
		}
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public void setLoop(Boolean loop) {
		if (loop != null) { // otherwise keep the default
			this.loop = loop;
		}
	}

	public void setShowicon(Boolean showicon) {
		this.showicon = showicon;
	}

	public void setSwipe(Character swipe) {
		if (swipe != null) { // otherwise keep the default
			this.swipe = swipe;
		}
	}
	
	/**
	 * Computed once from getArticles and cached in articlesId. With no slides, whatever articlesId
	 * already holds is returned, possibly null.
	 */
	@Override
	public synchronized int[] getArticlesId() {
		if (slides.size() > 0 && articlesId == null) {
    		Article[] articles = getArticles();
    		articlesId = new int[articles.length];
    		for (int i=0; i<articles.length; i++) {
    			articlesId[i] = articles[i].getArtId();
    		}
    	}
    	return articlesId;
	}
	
	@Override
	public Article[] getArticles(){
		if (articles == null) {
			if (slides.size() == 0) {
				articles = emptyArticles;
			} else {
				HashSet<Article> sgArticles = new HashSet<Article>();
				for (Slide slide : this.slides) {
					Article[] arrayOfArticles = slide.getArticles();
					if (arrayOfArticles != null) {
						for (Article article : arrayOfArticles) {
							sgArticles.add(article);
						}
					}
				}
				articles = new Article[sgArticles.size()];
				sgArticles.toArray(articles);
			}
		}
		return articles;
	}
	
	/**
	 * Two slide shows are equal when their ids match; two null ids also count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		SlideShow slideshow = (SlideShow)o;
		return id == null ? slideshow.id == null : id.equals(slideshow.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	
	@Override
	public String toString() {
		return "SlideShow [x=" + region.left + ", y=" + region.top + ", w=" + (region.right - region.left)
				+ ", h=" + (region.bottom - region.top) + ", id=" + id + ", autoplay=" + autoplay
				+ ", swipe=" + swipe + ", startafter=" + startafter + ", delayms="
				+ delayms + ", delay=" + delay + ", loop=" + loop
				+ ", fullscreen=" + fullscreen + ", fullscreenfx="
				+ fullscreenfx + ", showicon=" + showicon
				+ ", iconpos=" + iconpos + ", fszext=" + fszext
				+ ", autoplayfx=" + autoplayfx + ", slides=" + slides
				+ "]";
	}

	@Override
	public void onSingleTap(ViewPagerPage pageViewItem) {
		Activity activity = IPVDualPagerActivity.getInstance();
		Intent intent = new Intent(activity, IPVSlideShowFullScreen.class);
		intent.putExtra("START_PHOTO_INDEX", 0);
		intent.putExtra("SLIDE_SHOW", (Parcelable) this);
		intent.putExtra("PUB_CTX", VisorApp.getContext().getPubCtx());
		intent.putExtra("ISSUE_CTX", VisorApp.getContext().getIssueCtx());
		activity.startActivity(intent);
	}

	@Override
	public boolean hasView() {
		// Must stay consistent with getItemView, which returns null exactly when this returns
		// false.
		if (getShowMode() != SHOW_MODE.ONLY_FULLSCREEN) {
			return true;
		}
		return false;
	}

	@Override
	public PageItemView<?> getItemView(Context context,
			ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
		if (getShowMode() == SHOW_MODE.ONLY_FULLSCREEN) {
			return null;
		} else {
			return new IPVSlideShowView(context, this, parentInfo , true, indexPath);
		}
	}
	
	/**
	 * The read order must match writeToParcel field for field. Booleans travel as their toString
	 * text, and swipe as a one-character string whose first character is read back.
	 */
	private void readFromParcel(Parcel pc) {
		id = pc.readInt();
		autoplay = pc.readInt();
		swipe = pc.readString().charAt(0);
		startafter = pc.readInt();
		delayms = pc.readInt();
		delay = pc.readInt();
		loop = LangUtils.Boolean.valueOf(pc.readString());
		fullscreen = pc.readInt();
		fullscreenfx = pc.readString();
		showicon = LangUtils.Boolean.valueOf(pc.readString());
		iconpos = pc.readInt();
		fszext = LangUtils.Boolean.valueOf(pc.readString());
        autoplayfx = pc.readString();
        // If the parcel holds no array, slides is never assigned here. Otherwise the slides become
        // an ArrayList.
        Object[] tmpGallery = pc.readArray(Slide.class.getClassLoader());
        if (tmpGallery != null) {
	        
	        slides = new ArrayList<Slide>();
	        for (Object g : tmpGallery) {
	        	slides.add((Slide)g);
	        }
        }
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Every boxed field written here must be non-null, because writeInt unboxes and toString is
	 * called. id, delayms, delay, fullscreen and showicon have no default.
	 */
	@Override
	public void writeToParcel(Parcel pc, int flags) {
		pc.writeInt(id);
		pc.writeInt(autoplay);
		pc.writeString(swipe.toString());
		pc.writeInt(startafter);
		pc.writeInt(delayms);
		pc.writeInt(delay);
		pc.writeString(loop.toString());
		pc.writeInt(fullscreen);
		pc.writeString(fullscreenfx);
		pc.writeString(showicon.toString());
		pc.writeInt(iconpos);
		pc.writeString(fszext.toString());
        pc.writeString(autoplayfx);
        pc.writeList(slides);
	}

	@Override
	public String getIconName() {
		return "slideshow_icon.png";
	}
	
}
