package com.galdaro.visor.utils;

import android.content.Context;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFNet;
import com.galdaro.R;

public class PDFNetHelper {

	private final static String LOG_TAG = "PDFNetHelper";

	public final static String PDFNET_KEY = "YOUR_PDFNET_LICENSE_KEY";

	/**
	 * Inicializa PDFNet con la licencia y el recurso raw de la aplicacion.
	 * @param context
	 */
	public static void initialize(final Context context) {
		// A license or resource failure is only printed. The method still returns normally.
		try {
			PDFNet.initialize(context, R.raw.pdfnet, PDFNET_KEY);
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
	}
}
