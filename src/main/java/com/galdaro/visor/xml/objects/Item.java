/*
 * Models an item that owns two page containers, one for portrait and one for landscape, and
 * answers page counts and lookups for whichever applies. Some lookups take the orientation as an
 * argument, while others ask DeviceUtils for the current device orientation, so the two kinds can
 * disagree if the device rotates between calls. The horizontal and vertical page numbers are
 * copied into a container only at the moment it is set, so the page-number setters must run before
 * setLandscape and setPortrait. Items compare and hash by id alone.
 */
package com.galdaro.visor.xml.objects;

import com.galdaro.visor.utils.DeviceUtils;

import java.util.List;

public class Item {
  
  private String check;
  private Integer horzPagNum;
  private Integer id;
  private String name;
  private String sect;
  private String facingSect;
  private Integer size;
  private Integer vertPagNum;
  private PortraitPage portrait;
  private LandscapePage landscape;
  
  /**
   * First-page indices for each orientation, read by getFirstPageIndexOrientation; both stay 0
   * until setHorzIndexPage or setVertIndexPage runs.
   */
  private int mHorzFirstIndexPage;
  private int mVertFirstIndexPage;
  
  public Item() {
    portrait = new PortraitPage();
    landscape = new LandscapePage();
  }
  
  public PortraitPage getPortrait() {
    return portrait;
  }
  
  public void setPortrait(PortraitPage portrait) {
    // The current vertPagNum is copied into the incoming container before it is stored, so
    // setVertPagNum has to be called first; a later setVertPagNum does not reach this container.
    portrait.setVertPagNum(vertPagNum);
    this.portrait = portrait;
  }

  public LandscapePage getLandscape()
  {
    return landscape;
  }

  public void setLandscape(LandscapePage landscape) {
    // Same ordering rule as setPortrait, with horzPagNum.
    landscape.setHorzPagNum(horzPagNum);
    this.landscape = landscape;
  }

  public String getCheck() {
    return check;
  }

  public void setCheck(String check) {
    this.check = check;
  }

  public Integer getHorzPagNum() {
    return horzPagNum;
  }

  public void setHorzPagNum(Integer horzPagNum) {
    this.horzPagNum = horzPagNum;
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

  public void setName(String name)
  {
    this.name = name;
  }

  public String getSect()
  {
    return sect;
  }

  public void setSect(String sect)
  {
    this.sect = sect;
  }
  
  public String getFacingSect()
  {
    return facingSect;
  }
  
  public void setFacingSect(String facingSect)
  {
    this.facingSect = facingSect;
  }
    

  public Integer getSize()
  {
    return size;
  }

  public void setSize(Integer size)
  {
    this.size = size;
  }

  public Integer getVertPagNum()
  {
    return vertPagNum;
  }

  public void setVertPagNum(Integer vertPagNum) {
    this.vertPagNum = vertPagNum;
  }

  public int getNumPageByCurrentOrientation(final DeviceUtils.Orientation orientation) {
    List<Page> result;
    // Any orientation other than LANDSCAPE, including null, counts the portrait pages.
    if (orientation == DeviceUtils.Orientation.LANDSCAPE) {
      result = landscape.getPages();
    }
    else {
      result = portrait.getPages();
    }
    return result.size();
  }

  public List<Page> getPagesForOrientation() {
    List<Page> result = null;
    // Reads the live device orientation instead of taking it as an argument; for a value that is
    // neither LANDSCAPE nor PORTRAIT no case matches and null is returned.
    switch (DeviceUtils.getDeviceOrientation()) {
    case LANDSCAPE:
      result = landscape.getPages();
      break;
    case PORTRAIT:
      result = portrait.getPages();
      break;
    }
    return result;
  }

  /**
   * Return Page that has pageId. If it does not exist page return null.
   * @param pageId
   * @param orientation
   * @return Page
   */
  public Page getPageWithID(final int pageId, final DeviceUtils.Orientation orientation) {
    Page result;
    if (orientation == DeviceUtils.Orientation.LANDSCAPE) {
      result = landscape.getPageWithID(pageId);
    }
    else {
      result = portrait.getPageWithID(pageId);
    }
    return result;
  }

  /*
   * Get index of the page in Portrait or Landscape, -1 if not found
   */
  public int getIndexPageWithId(final int pageId) {
    int indexPage = -1;
    // Searches the pages of the current device orientation, and the result is a position: for
    // pages with ids 7, 9, 12, asking for 9 gives 1 and asking for 5 gives -1.
    final List<Page> pages = getPagesForOrientation();
    for (int i = 0; i < pages.size(); i++) {
      Page page = pages.get(i);
      if (page.getId().intValue() == pageId) {
        return i;
      }
    }
    return indexPage;
  }

  /**
   * Index of the first page of this item for the current device orientation.
   */
  public int getFirstPageIndexOrientation() {
    if (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE) {
      return mHorzFirstIndexPage;
    }
    return mVertFirstIndexPage;
  }

  public void setVertIndexPage(int index) {
    this.mVertFirstIndexPage = index;
  }

  public int getVertIndexPage() {
    return mVertFirstIndexPage;
  }

  public void setHorzIndexPage(int index) {
    this.mHorzFirstIndexPage = index;
  }

  public int getHorzIndexPage() {
    return mHorzFirstIndexPage;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality rests on id alone, matching hashCode, so two items with the same id are equal
    // whatever their pages or names.
    Item item = (Item) obj;
    return getId().intValue() == item.getId().intValue();
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.intValue();
  }

  @Override
  public String toString() {
    return "Item [check=" + check + ", horzPagNum=" + horzPagNum + ", id=" + id + ", name=" + name
        + ", sect=" + sect + ", facingSect=" + facingSect + ", size=" + size + ", vertPagNum="
        + vertPagNum + ", portrait=" + portrait + ", landscape=" + landscape + "]";
  }
  
}
