// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): the document view is a
// FrameLayout that holds the document and shows it as a blank white page.
package com.pdftron.pdf;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pdftron.common.PDFNetException;

public class PDFViewCtrl extends FrameLayout {

    private PDFDoc mDoc;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoc(PDFDoc doc) throws PDFNetException {
        mDoc = doc;
        if (doc != null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDoc = null;
    }

    public void purgeMemory() {
    }
}
