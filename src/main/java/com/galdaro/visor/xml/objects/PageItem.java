/*
 * Base type for the objects placed on a page: it holds a rectangular region, icon and playback
 * settings, source file names, attached articles and child items, and can open a linked PDF.
 * Children are registered both in a list and in a PageItemCompacter, which answers the with-view,
 * without-view and by-type queries. Subclasses choose rendering through hasView and getItemView
 * and may replace the article logic, as Layer does. Linked PDFs are opened lazily from the app's
 * output folder through a PDFSecurity instance created on first use.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.graphics.Rect;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.security.PDFSecurity;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class PageItem implements Serializable {
  
  private static final long serialVersionUID = 114264812200925217L;
  /**
   * Smallest region size on each side; centerIconIfRegionSamllerThanMin compares against these
   * exactly.
   */
  public static final int MIN_WIDTH = 48;
  public static final int MIN_HEIGHT = 48;

  /**
   * Created on the first getPdf(String) call from the activity's security type and reused after
   * that.
   */
  protected PDFSecurity pdfSecurity = null;
  /**
   * Last document opened by getPdf(String); stays null until an unlock succeeds.
   */
  private PDFDoc pdfDoc = null;

  protected Article[] articles;
  protected int[] articlesId;
  protected Integer id;
  protected Rect region;
  protected Boolean showIcon; // if the object display its icon or not
  protected Integer autoplay;
  protected Integer startafter;
  protected Integer iconpos; // the place where the icon is, 4 means center
  protected String src;
  protected String srchr;
  private List<PageItem> mPageItemChilds;
  private PageItemCompacter mPageItemCompacter;
  
  /**
   * Shared zero-length result, so the base getArticles returns an empty array instead of null.
   */
  protected static final Article[] emptyArticles = new Article[0];
  
  public PageItem() {
    // Defaults: empty region, autoplay 0, icon hidden, icon position 0, start after 0; the setters
    // below ignore null, so these survive missing input.
    region = new Rect();
    setAutoplay(0);
    setShowIcon(false);
    setIconpos(0);
    setStartafter(0);
    
    mPageItemChilds = new ArrayList<PageItem>();
    mPageItemCompacter = new PageItemCompacter();
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public int[] getArticlesId() {
    return articlesId;
  }
  
  public void setArticlesId(int[] lista) {
    this.articlesId = lista;
  }

  /*
   * Builds the region rectangle from its origin and size
   */
  public void setRegion(Integer left, Integer top, Integer width, Integer height) {
    // Converts origin and size into Rect edges: left 10, top 20, width 100, height 50 give right
    // 110 and bottom 70, and getWidth gives back 110 - 10 = 100.
    this.region = new Rect(left, top, left + width, top + height);
  }

  public Integer getCoordinateX() {
    return region.left;
  }
    
  public Integer getCoordinateY() {
    return region.top;
  }
  
  public Integer getWidth() {
    return region.right - region.left;
  }  

  public Integer getHeight() {
    return region.bottom - region.top;
  }

  public Boolean getShowIcon() {
    return showIcon;
  }

  public List<PageItem> getPageItemChild() {
    return mPageItemChilds;
  }
  
  public void addPageItemChild(final PageItem pageItemChild) {
    // Adds to both the compacter and the list; the filtered getters below read only the compacter,
    // and getPageItemChild reads only the list.
    mPageItemCompacter.addPageItem(pageItemChild);
    mPageItemChilds.add(pageItemChild);
  }
  
  public List<PageItem> getPageItemsWithView() {
    return mPageItemCompacter.getPageItemsWithView();
  }
  
  public List<PageItem> getPageItemsWithoutView() {
    return mPageItemCompacter.getPageItemsWithoutView();
  }
  
  public boolean hasPageItemWithoutView() {
    return !getPageItemsWithoutView().isEmpty();
  }
  
  public boolean hasPageItemWithView() {
    return !getPageItemsWithView().isEmpty();
  }
  
  public List<PageItem> getPageItemForType(final Class<? extends PageItem> clazz) {
    return mPageItemCompacter.getPageItemForType(clazz);
  }
  
  public void setShowIcon(Boolean showIcon) {
    if (showIcon != null) {
        this.showIcon = showIcon;
    }
  }

  public Integer getAutoplay() {
    return autoplay;
  }

  public void setAutoplay(Integer autoplay) {
    if (autoplay != null) {
        this.autoplay = autoplay;
    }
  }

  public String getSrc() {
    return src;
  }

  public void setSrc(String src) {
    this.src = src;
  }

  public String getSrchr() {
    return srchr;
  }

  public void setSrchr(String srchr) {
    this.srchr = srchr;
  }

  public Integer getStartafter() {
    return startafter;
  }

  public void setStartafter(Integer startafter) {
    if (startafter != null)
      this.startafter = startafter;
  }

  public Integer getIconpos() {
    return iconpos;
  }

  public void setIconpos(Integer iconpos) {
    if (iconpos != null)
      this.iconpos = iconpos;
  }

  public Article[] getArticles() {
    return (articles != null) ? articles : emptyArticles;
  }

  public void setArticles(Article[] arts) {
    articles = arts;
  }

  public abstract String getIconName();

  /**
   * Base items have no view: getItemView returns null and hasView is false; ObjectOverlay
   * overrides both.
   */
  public PageItemView<?> getItemView(final Context context, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
      return null;
  }

  public boolean hasView() {
      return false;
  }
  
  public void onSingleTap(ViewPagerPage viewPagerPage) {
  }

  /**
   * Centers the icon when the region has exactly the minimum size (MIN_WIDTH x MIN_HEIGHT).
   */
  public void centerIconIfRegionSamllerThanMin() {
    if (this.region.width() == MIN_WIDTH && this.region.height() == MIN_HEIGHT) {
      // Centra el icono.
      setIconpos(4);
    }
  }

  public Rect intoRegion(int x, int y) {
    // Rect.contains counts the left and top edges but not the right and bottom ones, so for region
    // (10,20)-(110,70) the point (10,20) hits and (110,70) returns null.
    if (region != null && region.contains(x, y)) {
      return region;
    }
    return null;
  }

  public List<Rect> getRegionList() {
    // A new single-element list holding the one region on each call.
    List<Rect> result = new ArrayList<Rect>();
    result.add(region);
    return result;
  }

  @Override
  public String toString() {
    return "PageItem [region=" + region + ", showIcon=" + showIcon + ", autoplay=" + autoplay
        + ", startafter=" + startafter + ", iconpos=" + iconpos + "]";
  }
  
  public PDFDoc getPdf() {
    // A TargetButton links its PDF through its button's targetsrcHr, and other items use srchr.
    // Either name is appended to the output folder path; a null or empty name opens nothing, and
    // whatever pdfDoc already holds is returned.
    if (this instanceof TargetButton) {
      String targetsrc = ((TargetButton) this).getButton().getTargetsrcHr();
      if (targetsrc != null && targetsrc.isEmpty() == false) {
        getPdf(VisorApp.getContext().getFullPathOutputFolder() + targetsrc);
      }
    }
    else if (getSrchr() != null && getSrchr().isEmpty() == false) {
      getPdf(VisorApp.getContext().getFullPathOutputFolder() + getSrchr());
    }
    return pdfDoc;
  }

  public boolean hasPdf() {
    // Calls getPdf every time, so each check opens the file again instead of reusing an earlier
    // result.
    getPdf();
    return (pdfDoc != null);
  }

  protected void getPdf(final String pdfPath) {
    // Open the linked pdf file.
    if (pdfSecurity == null) {
      pdfSecurity = PDFSecurityFactory.createInstance(IPVDualPagerActivity.getInstance()
          .getPDSecurityType());
    }
    // Both exceptions are swallowed, so a failed unlock leaves pdfDoc as it was and callers see
    // only null or the earlier document.
    try {
      pdfDoc = pdfSecurity.unlock(pdfPath);
    }
    catch (final PDFNetException e) {
    }
    catch (IOException e) {
    }
  }

  /*
   * Return if file that have the item is png(transparent)
   */
  public boolean isTransparent() {
    // Checks the text after the last dot, case-sensitively: "map.v2.png" splits into map, v2 and
    // png and is transparent, "photo.PNG" is not, and a name with no dot counts only if it is
    // exactly "png".
    if (this instanceof TargetButton) {
      TargetButton button = (TargetButton) this;
      final String[] strings = button.getButton().getTargetsrc().split("\\.");
      return strings[strings.length - 1].equals("png");
    }
    final String[] strings = getSrc().split("\\.");
    return strings[strings.length - 1].equals("png");
  }
  
  public Rect getRegion() {
      return region;
  }
  
}
