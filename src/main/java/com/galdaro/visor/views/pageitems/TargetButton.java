/*
 * Wraps a parsed Button as a PageItem, delegating its id and its show and hide effect settings to
 * that Button. It reports no icon name and holds one optional listener for confirmed taps.
 */
package com.galdaro.visor.views.pageitems;

import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.PageItem;

public class TargetButton extends PageItem {

    private static final long serialVersionUID = 2646765943420760773L;

    /**
     * Callback for a confirmed tap on this button. Only one listener is held, so setting another
     * replaces the first.
     */
    public interface TargetButtonListener {
        void onTapConfirmed();
    }

    private TargetButtonListener mListener;
    private Button mButton;

    public TargetButton(Button button) {
        mButton = button;
    }

    @Override
    public Integer getId() {
        // The id comes from the wrapped Button, so a null Button given to the constructor makes
        // this throw NullPointerException.
        return getButton().getId();
    }

    @Override
    public String getIconName() {
        return null;
    }

    public Button.ShowFxType getShowfx() {
        return mButton.getShowfx();
    }

    public Integer getShowfxtime() {
        return mButton.getShowfxtime();
    }

    public Button.HideFxType getHidefx() {
        return mButton.getHidefx();
    }

    public Integer getHidefxtime() {
        return mButton.getHidefxtime();
    }

    public Button getButton() {
        return mButton;
    }

    public void setTargetButtonListener(TargetButtonListener listener) {
        mListener = listener;
    }

    public TargetButtonListener getTargetButtonListener() {
        return mListener;
    }
}
