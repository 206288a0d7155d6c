/*
 * Holds one item's landscape pages in insertion order, a thumbnail name, and a page count
 * horzPagNum that defaults to 1 and is passed on to every page.
 */
package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.List;

public class LandscapePage {
  private String thmb;
  private Integer horzPagNum;
  private List<Page> pages;

  public LandscapePage() {
    horzPagNum = 1;
    pages = new ArrayList<Page>();
  }

  public String getThmb() {
    return thmb;
  }

  public void setThmb(String thmb) {
    this.thmb = thmb;
  }

  public List<Page> getPages() {
    // Stamps horzPagNum onto every page on each call, so Page.getPagNumPerPage reflects the latest
    // value only after this runs; the live list is returned.
    for (Page page:pages) {
      page.setPagNumPerPage(this.horzPagNum);
    }
    return pages;
  }

  public void addPage(Page page) {
    pages.add(page);
  }

  public Page getPageWithID(int pageId) {
    // Linear search that returns the first page with a matching id, or null.
    for (Page page:pages) {
      if (page.getId().intValue() == pageId) {
        return page;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return "LandscapePage [thmb=" + thmb + ", page=" + pages + "]";
  }

  public void setHorzPagNum(Integer horzPagNum) {
    this.horzPagNum = horzPagNum;
  }

}
