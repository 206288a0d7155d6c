package com.galdaro.visor.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.wrappers.UIWrapper;

public class AboutFragment extends Fragment {

    private static final String LOG_TAG = "AboutFragment";

    private Toolbar mToolbar;

    /**
     * Counts taps on the version text since the view was last built, so each new view needs
     * twenty-one fresh taps.
     */
    private int konamiCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view;
        view = inflater.inflate(R.layout.fragment_about, container, false);
        konamiCount = 0;
        String bottomLine = AppConfig.getInstance().getColorByLevelWithoutDefault("navigationBarBottomLine", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);

        View lineSeparator = view.findViewById(R.id.line_separator);
        // With no configured colour, the separator is collapsed to zero height instead of being
        // set to GONE, so it takes no space but stays in the layout.
        if (bottomLine != null) {
            lineSeparator.setBackgroundColor(UIUtils.getColorIdentifier(bottomLine));
        } else {
            ViewGroup.LayoutParams lp = lineSeparator.getLayoutParams();
            lp.height = 0;
            lineSeparator.setLayoutParams(lp);
        }
        UIWrapper.setRepeatedBackgroundByLevel(view, "menu_details_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

        final TextView textToken = (TextView) view.findViewById(R.id.fragment_about_text_token);
        textToken.setVisibility(View.GONE);

        TextView textLegal = (TextView) view.findViewById(R.id.fragment_about_protecmedia_text_legal);
        textLegal.setText(ResourceResolver.getTextByLevel("text_about_protecmedia_copyright"));

        final TextView textVersion = (TextView) view.findViewById(R.id.fragment_about_text_version);
        textVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                konamiCount++;
                // Taps one to twenty keep the token view gone, and the twenty-first and every
                // later tap rebuild and show it. Each id is added only when it is non-empty, so
                // with no RSS id the text starts with the newline before the ePaper part, and with
                // neither id the view shows empty text.
                if (konamiCount > 20) {
                    String text = "";
                    if (SharedPreferencesWrapper.getRssMASTokenId() != null && !SharedPreferencesWrapper.getRssMASTokenId().equalsIgnoreCase("")) {
                        text = "RSS: " + SharedPreferencesWrapper.getRssMASTokenId();
                    }
                    if (SharedPreferencesWrapper.getEPaperMASTokenId() != null && !SharedPreferencesWrapper.getEPaperMASTokenId().equalsIgnoreCase("")) {
                        text += "\n ePaper: " + SharedPreferencesWrapper.getEPaperMASTokenId();
                    }
                    textToken.setText(text);
                    textToken.setVisibility(View.VISIBLE);
                } else {
                    textToken.setVisibility(View.GONE);
                }
            }
        });

        Bitmap im = ResourceResolver.getImageByLevel(getActivity(), "menu_about_client_icon.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (im != null) {
            ImageView image = (ImageView) view.findViewById(R.id.fragment_about_icon_client);
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(im);
        }
        String legal = ResourceResolver.getTextByLevel("text_about_client_copyright");

        if (legal.compareTo("literal_derechos_cliente") != 0) {
            textLegal = (TextView) view.findViewById(R.id.fragment_about_client_text_legal);
            textLegal.setVisibility(View.VISIBLE);
            textLegal.setText(legal);
        }

        ResourceResolver.setStyleToTextViewByLevel(textLegal, "aboutCopyRightFont", ResourceResolver.Level.GLOBAL_PAYLOAD);

        String pkgName = VisorApp.getInstance().getPackageName();
        PackageInfo pInfo;
        try {
            pInfo = VisorApp.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
            // The label is the resolved prefix, a space and the package versionName. If the lookup
            // fails, the view keeps its layout text and still counts taps.
            textVersion.setText(ResourceResolver.getTextByLevel("text_about_version") + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ResourceResolver.setStyleToTextViewByLevel(textVersion, "aboutCopyRightFont", ResourceResolver.Level.GLOBAL_PAYLOAD);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
