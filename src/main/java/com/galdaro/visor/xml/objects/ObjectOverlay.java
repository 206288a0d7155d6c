/*
 * Describes an overlay object on a layer with its show and hide animation settings: effect type,
 * duration and delay. The constructor sets defaults and every setter ignores null, so attributes
 * that are missing from the input keep those defaults. The String setters translate short effect
 * codes into the enums. hasView and getItemView make the item render through ObjectView11.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.layer.ObjectView11;

public class ObjectOverlay extends PageItem {

  public enum ShowFxType {
    DISSOLVE,
    FROM_LEFT,
    FROM_RIGHT,
    FROM_TOP,
    FROM_BOTTOM,
    NONE
  }

  public enum HideFxType {
    DISSOLVE,
    TO_LEFT,
    TO_RIGHT,
    TO_TOP,
    TO_BOTTOM,
    NONE
  }

  private static final long serialVersionUID = 2061651956791851345L;
  private Integer id;

  /**
   * Zero means the object cannot be moved; see isImmobile.
   */
  private Integer movable;

  private ShowFxType showfx;
  private Integer showfxtime;
  private Integer showdelay;

  /**
   * Nonzero turns on the hide animation; see hasHideAnimation.
   */
  private Integer hide;
  private Integer hidedelay;
  private HideFxType hidefx;
  private Integer hidefxtime;

  /**
   * Set by Layer.addObjectOverlay; getId relies on it when no id of its own was given.
   */
  private Layer layerParent;

  public Layer getParentLayer() {
    return layerParent;
  }

  public void setParentLayer(Layer layer) {
    this.layerParent = layer;
  }

  public ObjectOverlay() {
    // Defaults: not movable, show effect NONE with time 500 and no delay, no hide, hide time 500,
    // hide delay 500, hide effect NONE.
    setMovable(0);
    setShowfx(ShowFxType.NONE);
    setShowfxtime(500);
    setShowdelay(0);

    setHide(0);
    setHidefxtime(500);
    setHidedelay(500);
    setHidefx(HideFxType.NONE);
  }

  public Integer getMovable() {
    return movable;
  }

  public void setMovable(Integer movable) {
    if (movable != null)
      this.movable = movable;
  }

  public Integer getShowfxtime() {
    return showfxtime;
  }

  public void setShowfxtime(Integer showfxtime) {
    if (showfxtime != null)
      this.showfxtime = showfxtime;
  }

  /*
   * If no id, then get the id from the parent layer.
   */
  @Override
  public Integer getId() {
    if (id == null) {
      // Falls back to the parent layer's id, which Layer reports as 0 when it has none.
      return getParentLayer().getId();
    }
    return id;
  }

  @Override
  public void setId(Integer id) {
    this.id = id;
  }

  public ShowFxType getShowfx() {
    return showfx;
  }

  public void setShowfx(String showfx) {
    if (showfx == null)
      return;

    // compareTo(...) == 0 is an exact, case-sensitive match: "fromt" gives FROM_TOP, while "FromT"
    // or any unknown code changes nothing and keeps the current effect, NONE by default.
    if (showfx.compareTo("dissolve") == 0) {
      setShowfx(ShowFxType.DISSOLVE);
    } else if (showfx.compareTo("fromt") == 0) {
      setShowfx(ShowFxType.FROM_TOP);
    } else if (showfx.compareTo("fromb") == 0) {
      setShowfx(ShowFxType.FROM_BOTTOM);
    } else if (showfx.compareTo("fromr") == 0) {
      setShowfx(ShowFxType.FROM_RIGHT);
    } else if (showfx.compareTo("froml") == 0) {
      setShowfx(ShowFxType.FROM_LEFT);
    }
  }

  public void setShowfx(ShowFxType showfx) {
    if (showfx != null)
      this.showfx = showfx;
  }

  public Integer getShowdelay() {
    return showdelay;
  }

  public void setShowdelay(Integer showdelay) {
    if (showdelay != null)
      this.showdelay = showdelay;
  }

  public Integer getHide() {
    return hide;
  }

  public void setHide(Integer hide) {
    if (hide != null)
      this.hide = hide;
  }

  public Integer getHidedelay() {
    return hidedelay;
  }

  public void setHidedelay(Integer hidedelay) {
    if (hidedelay != null)
      this.hidedelay = hidedelay;
  }

  public HideFxType getHidefx() {
    return hidefx;
  }

  public void setHidefx(String hidefx) {
    if (hidefx == null)
      return;

    // Same matching as setShowfx(String) with the "to" codes: "tol" gives TO_LEFT, and an
    // unmatched code leaves hidefx unchanged.
    if (hidefx.compareTo("dissolve") == 0) {
      setHidefx(HideFxType.DISSOLVE);
    } else if (hidefx.compareTo("tot") == 0) {
      setHidefx(HideFxType.TO_TOP);
    } else if (hidefx.compareTo("tob") == 0) {
      setHidefx(HideFxType.TO_BOTTOM);
    } else if (hidefx.compareTo("tor") == 0) {
      setHidefx(HideFxType.TO_RIGHT);
    } else if (hidefx.compareTo("tol") == 0) {
      setHidefx(HideFxType.TO_LEFT);
    }
  }

  public void setHidefx(HideFxType hidefx) {
    if (hidefx != null)
      this.hidefx = hidefx;
  }

  public Integer getHidefxtime() {
    return hidefxtime;
  }

  public void setHidefxtime(Integer hidefxtime) {
    if (hidefxtime != null)
      this.hidefxtime = hidefxtime;
  }

  /* Return true if object is not movable */
  public boolean isImmobile() {
    // The constructor sets movable to 0 and setMovable skips null, so movable always holds a value
    // to unbox here.
    return getMovable().intValue() == 0;
  }

  public boolean hasHideAnimation() {
    // As with movable, hide always holds a value, so any nonzero number counts as having a hide
    // animation.
    return getHide().intValue() != 0;
  }

  @Override
  public String toString() {
    return "ObjectOverlay [id=" + id + ", src=" + src + ", movable=" + movable + ", showfx=" + showfx
        + ", showfxtime=" + showfxtime + ", showdelay=" + showdelay + ", hide=" + hide
        + ", hidedelay=" + hidedelay + ", hidefx=" + hidefx + ", hidefxtime=" + hidefxtime
        + ", region=" + region + "]";
  }

  @Override
  public String getIconName() {
    return null;
  }

  @Override
  public boolean hasView() {
      return true;
  }

  @Override
  public PageItemView<?> getItemView(final Context context, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
      // The context argument is not used; the view is built on the activity returned by
      // IPVDualPagerActivity.getInstance().
      return new ObjectView11(IPVDualPagerActivity.getInstance(), this, parentInfo, indexPath);
  }

}
