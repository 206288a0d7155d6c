/*
 * Shows a PDF fetched from a URL passed in the fragment arguments. onCreate initializes the PDFNet
 * library and reads the URL, then onCreateView inflates the layout and starts a background task.
 * That task downloads the file into app storage and opens it as a PDFDoc, and onPostExecute hands
 * the document to the viewer control and hides the progress bar. The control's pause, resume,
 * destroy and memory purge follow the fragment lifecycle, and onDestroy closes the opened
 * document.
 */
package com.galdaro.visor.views.pdfview;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.PDFViewCtrl;
import com.galdaro.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class ExternalPDFFragment extends Fragment {

    public static String TAG = ExternalPDFFragment.class.getSimpleName();
    public static String URI_TAG = "mUri";
    private PDFViewCtrl mPDFViewCtrl;
    private PDFDoc mPDFDoc;
    private ProgressBar progressBar;
    private String mUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PDFNet.initialize(getContext(), R.raw.pdfnet, "YOUR_PDFNET_LICENSE_KEY");
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        // Without arguments or without the key, mUri stays null and onCreateView starts no
        // download.
        if (getArguments() != null) {
            mUri = getArguments().getString(ExternalPDFFragment.URI_TAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_external_pdf_viewer, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pdfViewProgressBar);
        mPDFViewCtrl = (PDFViewCtrl) view.findViewById(R.id.pdfViewCtrl);

        if (mUri != null && !mUri.isEmpty()) {
            new RetrievePDFDoc().execute(mUri);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPDFViewCtrl != null) {
            mPDFViewCtrl.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPDFViewCtrl != null) {
            mPDFViewCtrl.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPDFViewCtrl != null) {
            mPDFViewCtrl.destroy();
        }
        // mPDFDoc is only assigned by the background task, so it is null here if no document was
        // opened.
        if (mPDFDoc != null) {
            try {
                mPDFDoc.close();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mPDFViewCtrl != null) {
            mPDFViewCtrl.purgeMemory();
        }
    }

    // TASK FOR GET THE PDF FILE FROM SERVER AND SHOW IT TO THE UI

    private class RetrievePDFDoc extends AsyncTask<String, Void, PDFDoc> {

        @Override
        protected PDFDoc doInBackground(String... strings) {
            try {
                String uri = strings[0];
                URL pdfUrl = new URL(uri);

                // The local file is named after the URL's last path segment, so two URLs ending in
                // the same name share one file and the later download overwrites it.
                String path = Uri.parse(pdfUrl.toString()).getLastPathSegment();
                if (path == null) {
                    throw new IOException("Invalid file name: " + uri);
                }
                // getContext returns null once the fragment is detached; the task then stops
                // without downloading.
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                File filesDir = context.getFilesDir();
                File file = new File(filesDir, path);
                // Rejects names that resolve outside the files directory, such as a decoded
                // segment like ../x. The appended separator also stops a sibling folder whose name
                // merely starts with the directory's name.
                if (!file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + path);
                }

                FileUtils.copyURLToFile(pdfUrl, file);
                mPDFDoc = new PDFDoc(file.getAbsolutePath());

            } catch (IOException | PDFNetException e) {
                e.printStackTrace();
            }
            // On an IO or PDFNet error the field keeps its earlier value, which is null unless a
            // document was already opened.
            return mPDFDoc;
        }

        @Override
        protected void onPostExecute(PDFDoc pdfDoc) {
            // A null view means the fragment's view was torn down during the download, so the
            // controls must not be touched.
            if (getView() == null) {
                return;
            }
            try {
                mPDFViewCtrl.setDoc(pdfDoc);
                mPDFViewCtrl.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }
}
