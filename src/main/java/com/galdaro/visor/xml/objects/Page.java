/*
 * Models one page: display settings such as background colour, fit, size and zoom, the articles on
 * it keyed by article id, and the page items placed on it. Each added item goes both into an
 * ordered list and into a PageItemCompacter, which answers the filtered queries for items with a
 * view, without a view, or of a given type. Several setters replace null input with a default, so
 * missing values still read as usable strings or flags. Pages compare and hash by id.
 */
package com.galdaro.visor.xml.objects;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

public class Page {
    
  private String bckcolor;
  /**
   * Keyed by Article.getArtId(); adding a second article with the same id replaces the first.
   */
  private SparseArray<Article> mArticles;
  private String fit;
  private String fsze;
  private Integer width;
  private Integer height;
  private Integer id;
  private String name;
  private String pdf;
  private String thmb;
  private Boolean zoomable;
  private List<PageItem> mPageItems;
  private PageItemCompacter mPageItemCompacter;
  private Integer mItemId;
  /**
   * Filled in by the page container's getPages, as LandscapePage does with its horzPagNum.
   */
  private Integer pagNumPerPage;
  
  public Page() {
    mArticles = new SparseArray<Article>();
    mPageItems = new LinkedList<PageItem>();
    mPageItemCompacter = new PageItemCompacter();
  }

  public Article getArticle(int artId) {
    return mArticles.get(artId);
  }
  
  public void addArticle(final Article arti) {
    mArticles.put(arti.getArtId(), arti);
  }

  public String getBckcolor() {
    String result = bckcolor;
    // Adds the leading # when it is missing: "FF8800" becomes "#FF8800", and the default "000000"
    // from setBckcolor becomes "#000000".
    if (!bckcolor.contains("#"))
      result = "#" + bckcolor;
    return result;
  }

  public void setBckcolor(String bckcolor) {
    // An empty string counts as missing, so both null and "" fall back to "000000", stored without
    // #.
    if (bckcolor == null || bckcolor.length() == 0) {
      this.bckcolor = "000000";
    }
    else {
      this.bckcolor = bckcolor;
    }
  }

  public String getFit() {
    return fit;
  }

  public void setFit(String fit) {
    // Missing input reads as "none".
    if (fit == null) {
      this.fit = "none";
    }
    else {
      this.fit = fit;
    }
  }

  public String getFsze() {
    return fsze;
  }

  public void setFsze(String fsze) {
    this.fsze = fsze;
  }

  public Integer getWidth() {
    return width;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public Integer getHeight() {
    return height;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPdf() {
    return pdf;
  }

  public void setPdf(String pdf) {
    this.pdf = pdf;
  }

  public String getThmb() {
    return thmb;
  }

  public void setThmb(String thmb) {
    // Missing input becomes an empty name rather than null.
    if (thmb == null) {
      this.thmb = "";
    }
    else {
      this.thmb = thmb;
    }
  }

  public Boolean getZoomable() {
    return zoomable;
  }

  public void setZoomable(Boolean zoomable) {
    // Missing input means the page is zoomable.
    if (zoomable == null) { 
      this.zoomable = Boolean.TRUE;
    }
    else {
      this.zoomable = zoomable;
    }
  }
  
  public void addPageItem(final PageItem pageItem) {
    // Both registrations are needed: getPageItems reads the list in insertion order, while the
    // filtered getters read only the compacter.
    mPageItemCompacter.addPageItem(pageItem);
    mPageItems.add(pageItem);
  }
  
  public List<PageItem> getPageItems() {
    return mPageItems;
  }
  
  public List<PageItem> getPageItemsWithView() {
    return mPageItemCompacter.getPageItemsWithView();
  }
  
  public List<PageItem> getPageItemsWithoutView() {
    return mPageItemCompacter.getPageItemsWithoutView();
  }
  
  public List<PageItem> getPageItemForType(final Class<? extends PageItem> clazz) {
    return mPageItemCompacter.getPageItemForType(clazz);
  }

  public void setItemId(Integer itemId) {
    this.mItemId = itemId;
  }

  public Integer getItemId() {
    return mItemId;
  }
  
  @Override
  public boolean equals(Object obj) {
    // Compared by id only, matching hashCode.
    Page item = (Page) obj;
    return getId().equals(item.getId());
  }  
  
  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    for (PageItem pageItem:mPageItems) {
      sb.append(pageItem);
      sb.append(",");
    }
    sb.append("]");
    return "Page [bckcolor=" + bckcolor + ", fit=" + fit + ", fsze=" + fsze + ", width=" + width
        + ", height=" + height + ", id=" + id + ", name=" + name + ", pdf=" + pdf + ", thmb="
        + thmb + ", zoomable=" + zoomable + ", mPageItems=" + sb.toString() 
        + " itemId=" + mItemId + " ]";
  }

  public void setPagNumPerPage(Integer pagNumPerPage) {
    this.pagNumPerPage = pagNumPerPage;
  }
  
  public int getPagNumPerPage() {
    // Returns the value last stamped by a container's getPages, unboxed to int.
    return this.pagNumPerPage;
  }

}
