/*
 * Describes a video placed on a page: its poster, its URL and its playback flags. The constructor
 * sets defaults through setters, and the null-guarded setters keep those defaults when given null.
 * Parceling carries only the id and the article data. An instance rebuilt by CREATOR therefore has
 * the constructor defaults for every other field, including a null url.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.video.VideoView14;

import java.util.Arrays;

public class Video extends PageItem implements Parcelable {

	private static final long serialVersionUID = 6715902620859495134L;
	
	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        public Video createFromParcel(Parcel pc) {
            // Goes through the no-argument constructor so that the playback defaults are set
            // before the parcel fields are read.
            Video video = new Video();
            video.readFromParcel(pc);
            return video;
        }
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
    
	private String poster;
	private Uri url;
	private Boolean showControls;
	private Boolean startFullScreen;
	private Boolean loop;
	private Boolean local;
	private Integer id;
	
	public Video() {
		super();
		setLocal(false);
		setAutoplay(0);
		setShowControls(true);
		setStartFullScreen(false);
		setLoop(false);
		setShowIcon(true);
		setStartafter(0);
	}
	
	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		if (poster != null){
			this.poster = poster;
		}
	}
	
	public Uri getUrl() {
		return url;
	}
	
	public Uri getUrlMP4() {
		// Replaces every ".flv" in the URL with ".mp4", e.g. "clip.flv" becomes "clip.mp4". A url
		// must have been set first.
		return Uri.parse(getUrl().toString().replace(".flv", ".mp4"));
	}

	public void setUrl(Uri url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = Uri.parse(url);
	}

	public Boolean getShowControls() {
		return showControls;
	}

	public void setShowControls(Boolean showControls) {
		if (showControls != null){
			this.showControls = showControls;
		}
	}

	public Boolean getStartFullScreen() {
		return startFullScreen;
	}

	public void setStartFullScreen(Boolean startFullScreen) {
		if (startFullScreen != null){
			this.startFullScreen = startFullScreen;
		}
	}

	public Boolean getLoop() {
		return loop;
	}

	public void setLoop(Boolean loop) {
		if (loop != null){
			this.loop = loop;
		}
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Boolean getLocal() {
		return local;
	}
	
	@Override
	public void setRegion(Integer x, Integer y, Integer w, Integer h) {
		// Raises undersized widths and heights to MIN_WIDTH and MIN_HEIGHT before storing the
		// region.
		if (w < MIN_WIDTH) {
			w = MIN_WIDTH;
		}
		if (h < MIN_HEIGHT) {
			h = MIN_HEIGHT;
		}

		super.setRegion(x, y, w, h);
	}

	public void setLocal(Boolean local) {
		if (local != null){
			this.local = local;
		}
	}
	
	@Override
	public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
		return new VideoView14(context, this, parentInfo);
	}
	
	@Override
	public String toString() {
		return "Video [poster=" + poster + ", url=" + url + ", autoplay="
				+ autoplay + ", showControls=" + showControls
				+ ", startFullScreen=" + startFullScreen + ", loop=" + loop
				+ ", showIcon=" + showIcon + ", iconpos=" + iconpos + ", id="
				+ id + ", startafter=" + startafter 
				+ ", local=" + local  + ", region=" + region + "]";
	}
	
	private void readFromParcel(Parcel pc) {
		// Reads back in the same order writeToParcel writes: id, article ids, then articles.
		id = pc.readInt();
    	articlesId = pc.createIntArray();
        Object[] tmpArticles = pc.readArray(Article.class.getClassLoader());
        if (tmpArticles != null) {
        	// Arrays.copyOf turns the untyped array from readArray into an Article[].
        	articles = Arrays.copyOf(tmpArticles, tmpArticles.length, Article[].class);
        }
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		pc.writeInt(id);
    	pc.writeIntArray(articlesId);
        pc.writeArray(articles);
	}

	@Override
	public String getIconName() {
		return "video_icon.png";
	}

	@Override
	public boolean hasView() {
		return true;
	}

}
