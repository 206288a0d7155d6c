// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): the stand-in needs no
// engine start, so initialize checks neither the key nor the resource.
package com.pdftron.pdf;

import android.content.Context;

import com.pdftron.common.PDFNetException;

public class PDFNet {

    public static void initialize(Context context, int resourceId, String key) throws PDFNetException {
    }
}
