/*
 * Page item for a tappable button that reveals a target: an image, a high-resolution PDF or child
 * page items held by a TargetButton. Target geometry, effects and timings are stored as raw
 * strings and parsed on each read. The target image's pixel size is the fallback for width and
 * height. getItemView measures that image and builds the ButtonView that later hide and
 * bring-to-front calls use. Buttons in a ButtonGrp route visibility and ordering events through
 * the group, which also names its default button by id. The target PDF is opened and unlocked
 * lazily.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;
import com.galdaro.visor.views.pageitems.hotspot.ButtonView;

import java.io.IOException;
import java.util.Random;

public class Button extends PageItem {

	private static final long serialVersionUID = 9072285897198153944L;

	/**Display the target always on top when 'alwaysontop=1'. */
	private String mAlwaysontop;

	/**Defines a special button. */
	private ButtonGrp mButtonGrp;

	/**Display a particular image file at the object's region when 'src' is set. */
	private String mButtonsrc;

	/** Image sizes **/
	private int mImageSrcWidth;
	private int mImageSrcHeight;

	/** Path of the highlighted image. **/
	private String mHighlightedsrc;

	/**
	 * Hide effect code, mapped through HideFxType.StringToType on read.
	 */
	private String mHidefx;

	private String mHidefxtime;

	/**Animation effect used when showing the target. Options are:
	 * DISSOLVE: Dissolve effect
	 * FROMB: From bottom
	 * FROMT: From top
	 * FROMR: From right
	 * FROML: From left
	 * Anything else: None (default)
	 */
	private String mShowfx;

	private String mShowfxtime;

	/**Button that brings up a TargetFile. */
	private String mTargetsrc;

	/** Button that brings up a PDF document in Hi Resolution. */
	private String mTargetsrcHr;

	/**
	 * Target position and size strings, parsed on read; a width or height that is unset or 0 falls
	 * back to the measured image size.
	 */
	private String mTargetx;

	private String mTargety;

	private String mTargetw;

	private String mTargeth;

	/**
	 * Created once in the constructor; it receives every child page item added to this button.
	 */
	private TargetButton mTargetButton;

	/** target PDF document **/
	private PDFDoc targetPdfDoc = null;


        /**
         * A stored id of 1 is replaced by a random non-negative value and saved, so later calls,
         * including group default matching, see the same number; a draw of 1 would be replaced
         * again on the next call. The id is compared as an int, so it must be non-null.
         */
        @Override
        public Integer getId() {
                if (super.getId()==1) {
                        super.setId(new Random().nextInt(Integer.MAX_VALUE));
                }

                return super.getId();
        }

	public Button() {
		super();

		// Timings are kept as strings like the parsed attributes, so getShowfxtime and
		// getHidefxtime yield 500 unless overwritten.
		mShowfxtime = "500";
		mHidefxtime = "500";
		mTargetButton = new TargetButton(this);
	}

	public String getTargetsrc() {
		return mTargetsrc;
	}
	public void setTargetsrc(String mTargetsrc) {
		this.mTargetsrc = mTargetsrc;
	}
	public String getTargetsrcHr() {
		return mTargetsrcHr;
	}
	public void setTargetsrcHr(String mTargetsrcHr) {
		this.mTargetsrcHr = mTargetsrcHr;
	}
	@Override
	protected void getPdf(String pdfPath){

		// The security helper is created once per button from the activity's current security
		// type, so an IPVDualPagerActivity instance must exist here.
		if(pdfSecurity == null){
			pdfSecurity = PDFSecurityFactory.createInstance(IPVDualPagerActivity.getInstance().getPDSecurityType());
		}
		// Unlock failures are swallowed and targetPdfDoc keeps its previous value; while it stays
		// null, getTargetPdf retries on each call.
		try {
			targetPdfDoc = pdfSecurity.unlock(pdfPath);
		} catch (PDFNetException e) {
			// Error desencriptando
		}catch (IOException e) {
			// Error desencriptando
		}
	}
	/**
	 * With targetsrcHr set, the file is opened and unlocked while nothing is loaded yet; later
	 * calls return that document. With it unset, whatever was loaded before, or null, is returned.
	 */
	public PDFDoc getTargetPdf() {
		if(targetPdfDoc == null && !(getTargetsrcHr()==null || getTargetsrcHr().isEmpty())){
			getPdf(VisorApp.getContext().getFullPathOutputFolder()
					+ getTargetsrcHr());
		}
		return targetPdfDoc;
	}
	/**
	 * Loads on demand, so this call may open and unlock the file.
	 */
	public boolean hasTargetPdf(){
		getTargetPdf();
		return targetPdfDoc!=null;
	}
	public Integer getTargetx() {

		// Uses null as the fallback value for LangUtils.
		return LangUtils.Integer.valueOfWithDefaultValue(mTargetx, null);
	}
	public void setTargetx(String mTargetx) {
		this.mTargetx = mTargetx;
	}
	public Integer getTargety() {

		return LangUtils.Integer.valueOfWithDefaultValue(mTargety, null);
	}
	public void setTargety(String mTargety) {
		this.mTargety = mTargety;
	}
	public Integer getTargetw() {

		// A parsed 0, or the fallback 0, yields the image width measured by loadImage; with no
		// targetw and a 320 px wide image the result is 320. Until getItemView runs loadImage,
		// that fallback is 0.
		Integer res = LangUtils.Integer.valueOfWithDefaultValue(mTargetw, 0);
		return res==0?mImageSrcWidth:res;
	}
	public void setTargetw(String mTargetw) {
		this.mTargetw = mTargetw;
	}
	public Integer getTargeth() {

		// Same rule as getTargetw, using the measured image height.
		Integer res = LangUtils.Integer.valueOfWithDefaultValue(mTargeth, 0);
		return res==0?mImageSrcHeight:res;
	}
	public void setTargeth(String mTargeth) {
		this.mTargeth = mTargeth;
	}
	/**
	 * Children go to the TargetButton, not to this item.
	 */
	@Override
	public void addPageItemChild(PageItem pageItem) {
		mTargetButton.addPageItemChild(pageItem);
	}
	public String getButtonsrc() {
		return mButtonsrc;
	}
	public void setButtonsrc(String mButtonsrc) {
		this.mButtonsrc = mButtonsrc;
	}
	public String getHighlightedsrc() {
		return mHighlightedsrc;
	}
	public void setHighlightedsrc(String mHighlightedsrc) {
		this.mHighlightedsrc = mHighlightedsrc;
	}
	public boolean getAlwaysontop() {

		// Only a value that parses to 1 gives true; "0", "2" and the fallback 0 all give false.
		Integer res = LangUtils.Integer.valueOfWithDefaultValue(mAlwaysontop, 0);
		return res==1?true:false;
	}
	public void setAlwaysontop(String mAlwaysontop) {
		this.mAlwaysontop = mAlwaysontop;
	}
	public ShowFxType getShowfx() {

		return ShowFxType.StringToType(mShowfx);
	}
	public void setShowfx(String mShowfx) {
		this.mShowfx = mShowfx;
	}
	public Integer getShowfxtime() {

		return LangUtils.Integer.valueOfWithDefaultValue(mShowfxtime, null);
	}
	public void setShowfxtime(String mShowfxtime) {
		this.mShowfxtime = mShowfxtime;
	}

    public enum  HideFxType{
	    DISSOLVE, TO_LEFT, TO_RIGHT, TO_TOP, TO_BOTTOM, NONE;

	    /**
	     * Matches DISSOLVE, TOL, TOR, TOT or TOB ignoring case; null or any other string yields
	     * NONE, so the result is never null.
	     */
	    public static HideFxType StringToType (String s) {
		    if (s == null)
			    return HideFxType.NONE;

		    if (s.equalsIgnoreCase("DISSOLVE")) {
			    return HideFxType.DISSOLVE;
		    } else if (s.equalsIgnoreCase("TOL")) {
			    return HideFxType.TO_LEFT;
		    } else if (s.equalsIgnoreCase("TOR")) {
			    return HideFxType.TO_RIGHT;
		    } else if (s.equalsIgnoreCase("TOT")) {
			    return HideFxType.TO_TOP;
		    } else if (s.equalsIgnoreCase("TOB")) {
				return HideFxType.TO_BOTTOM;
		    } else {
			    return HideFxType.NONE;
		    }
	    }
    }

	public HideFxType getHidefx() {

		return HideFxType.StringToType(mHidefx);
	}
	public void setHidefx(String mHidefx) {
		this.mHidefx = mHidefx;
	}
	public Integer getHidefxtime() {

		return LangUtils.Integer.valueOfWithDefaultValue(mHidefxtime, null);
	}
	public void setHidefxtime(String mHidefxtime) {
		this.mHidefxtime = mHidefxtime;
	}

    public enum ShowFxType {
	    DISSOLVE, FROM_LEFT, FROM_RIGHT, FROM_TOP, FROM_BOTTOM, NONE;

	    /**
	     * Same scheme with DISSOLVE, FROML, FROMR, FROMT and FROMB; null and unknown codes give
	     * NONE.
	     */
	    public static ShowFxType StringToType (String s) {
		    ShowFxType res = null;
		    if (s == null)
			    return ShowFxType.NONE;

		    if (s.equalsIgnoreCase("DISSOLVE")) {
			    res = ShowFxType.DISSOLVE;
		    } else if (s.equalsIgnoreCase("FROML")) {
			    res = ShowFxType.FROM_LEFT;
		    } else if (s.equalsIgnoreCase("FROMR")) {
			    res = ShowFxType.FROM_RIGHT;
		    } else if (s.equalsIgnoreCase("FROMT")) {
			    res = ShowFxType.FROM_TOP;
		    } else if (s.equalsIgnoreCase("FROMB")) {
			    res = ShowFxType.FROM_BOTTOM;
		    } else {
			    res = ShowFxType.NONE;
		    }

		    return res;
	    }
    }


    public void setButtonGrp(ButtonGrp mButtonGrp) {
		this.mButtonGrp = mButtonGrp;
	}
	public ButtonGrp getButtonGrp() {
		return mButtonGrp;
	}

	@Override
	public String getIconName() {
		return null;
	}

	/**
	 * Decodes only the header of the targetsrc image, allocating no pixels, to learn its size.
	 * When BitmapFactory cannot decode the file it reports -1 for both sides, and that value then
	 * becomes the target size fallback.
	 */
	private void loadImage() {
		String imagePath = VisorApp.getContext().getFullPathOutputFolder()
				+ getTargetsrc();

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, bounds);
		mImageSrcWidth = bounds.outWidth;
		mImageSrcHeight = bounds.outHeight;
	}

	public TargetButton getTargetButton() {
		return mTargetButton;
	}

	@Override
	public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
		// Measures the target image first, so getTargetw and getTargeth have the image size to
		// fall back on.
		loadImage();
		boolean isDefault = false;
		// The button is the group's default when the group's default string equals this id in
		// decimal; getId may assign the random id at this point.
		if (mButtonGrp!=null && !TextUtils.isEmpty(mButtonGrp.getDefault())
				&& mButtonGrp.getDefault().equals(String.valueOf(getId())))
			isDefault = true;

		// Kept so invisibleView and bringViewToFront can reach the view; both do nothing until
		// this line runs.
		mButtonView = new ButtonView(context, this, parentInfo, isDefault, indexPath);
		return mButtonView;
	}

	/**
	 * Will show the button target view.
	 */
	public void onWillTargetVisible() {
		// Forwards this button to its group; without a group the call does nothing.
		if (mButtonGrp!=null) {
			mButtonGrp.onWillTargetVisible(this);
		}
	}

	/**
	 * Will bring to front the button target view.
	 */
	public void onBringTarget() {
		if (mButtonGrp!=null) {
			mButtonGrp.onBringTargetToFront(this);
		}
	}

	public void invisibleView() {
		if (mButtonView != null)
			mButtonView.visibleTarget(false);
	}

	public void bringViewToFront() {
		if (mButtonView != null)
			mButtonView.bringToFront();
	}

	// << View
	private ButtonView mButtonView;
	// >> View
}
