/*
 * Builds the settings screen from an XML base and then adds or removes categories by app
 * configuration: kiosk storage and default kiosk or edition choices, RSS sync, storage and text
 * size, and rating and about entries. After building, it applies XML defaults and fills in every
 * summary. While resumed it listens for preference changes and refreshes the matching summary. A
 * new default kiosk reloads publications for that TPU, and a changed RSS sync setting recreates
 * the news update job.
 */
package com.galdaro.visor.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdaro.R;
import com.galdaro.visor.activities.AboutActivity;
import com.galdaro.visor.activities.TextSizeActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.UpdateNewsService;
import com.galdaro.visor.settings.AutoDeletePreference;
import com.galdaro.visor.settings.DefaultEditionPreference;
import com.galdaro.visor.settings.DefaultKioskPreference;
import com.galdaro.visor.settings.DeleteDateTypePreference;
import com.galdaro.visor.settings.DeleteTimeLapsePreference;
import com.galdaro.visor.settings.RssStoragePreference;
import com.galdaro.visor.settings.RssSyncPreference;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LOG_TAG = SettingsFragment.class.getSimpleName();

    /**
     * Returns the framework Fragment type, which is what SettingsEmptyFragment hands to the
     * framework fragment manager.
     */
    public static Fragment newInstance() {
        return new SettingsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView logoImageView = (ImageView) toolbar.findViewById(R.id.toolbar_logo_imageView);

        // The XML must load first, because every later step finds its categories by key; removals
        // come after the additions so that removed categories take their added children with them.
        addPreferencesFromResource(R.xml.app_settings);
        addStoragePreferences();
        if (AppConfig.getInstance().hasSectionsAndChannels()) {
            addRssPreferences();
        } else {
            deleteRssPreference();
        }
        addMiscPreferences();
        //Con el tipo de app 2 se elimina la categoria del quiosco
        int appType = Integer.valueOf(VisorApp.getInstance().config.getOptionValueInteger("appType", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD));
        if (appType == 2) {
            deletePDFPreference();
        }
        // With readAgain false, defaults from the XML are written only if they were never applied
        // before, and only for preferences declared in that resource.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.app_settings, false);

        // Runs after the removals; updateSummaries null-checks the kiosk category and repeats the
        // RSS config check, because either may be gone.
        updateSummaries();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Removes the list's own dividers; visual separation comes from the divider rows added by
        // createDividerPreference.
        listView.setDividerHeight(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so changes are only handled while the screen
        // is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The first two branches match on the key, the rest on the preference type; a key with no
        // preference on screen gives null, which fails every instanceof check.
        Preference pref = findPreference(key);
        if (key.equals("pref_key_auto_delete_time_lapse")) {
            DeleteTimeLapsePreference.updateSummary((ListPreference) pref);
        } else if (key.equals("key_pref_auto_delete_date_type")) {
            DeleteDateTypePreference.updateSummary((ListPreference) pref);
        } else if (pref instanceof DefaultEditionPreference) {
            DefaultEditionPreference.updateSummary((DefaultEditionPreference) pref);
        } else if (pref instanceof DefaultKioskPreference) {
            DefaultKioskPreference.updateSummary((DefaultKioskPreference) pref);
            // Once the summary shows the new kiosk, publications are loaded for it unless it is
            // already the current one.
            parsePublications();
        } else if (pref instanceof RssSyncPreference) {
            RssSyncPreference.updateSummary((RssSyncPreference) pref);
            // A changed sync setting recreates the background news update job.
            UpdateNewsService.createJobService(getActivity(), true);
        } else if (pref instanceof RssStoragePreference) {
            RssStoragePreference.updateSummary((RssStoragePreference) pref);
        }
    }

    private void updateSummaries() {
        PreferenceCategory kioskCategory = (PreferenceCategory) findPreference("key_pref_kiosk");
        if (kioskCategory != null) {
            ListPreference deleteDatePref = (ListPreference) kioskCategory.findPreference("key_pref_auto_delete_date_type");
            DeleteDateTypePreference.updateSummary(deleteDatePref);

            ListPreference timeLapsePref = (ListPreference) kioskCategory.findPreference("pref_key_auto_delete_time_lapse");
            DeleteTimeLapsePreference.updateSummary(timeLapsePref);
        }

        // The edition preferences are in the kiosk category, among its other preferences.
        if (kioskCategory != null) {
            // Checks every child, because each publication type with editions adds its own
            // DefaultEditionPreference to this category.
            for (int i = 0; i < kioskCategory.getPreferenceCount(); i++) {
                if (kioskCategory.getPreference(i) instanceof DefaultEditionPreference) {
                    DefaultEditionPreference.updateSummary((DefaultEditionPreference) kioskCategory.getPreference(i));
                }
            }
        }

        DefaultKioskPreference kioskPreference = (DefaultKioskPreference) findPreference("key_pref_default_kiosk");
        if (kioskPreference != null) {
            DefaultKioskPreference.updateSummary(kioskPreference);
        }

        // The RSS preferences exist only when onCreate kept the RSS category, so the same config
        // check guards them here.
        if (AppConfig.getInstance().hasSectionsAndChannels()) {
            RssSyncPreference rssSyncPreference = (RssSyncPreference) findPreference("pref_rss_synchronization_key");
            RssSyncPreference.updateSummary(rssSyncPreference);

            RssStoragePreference rssStoragePreference = (RssStoragePreference) findPreference("pref_rss_storage_settings_key");
            RssStoragePreference.updateSummary(rssStoragePreference);
        }
    }

    /**
     * Fills the kiosk category in this order: auto-delete settings, then kiosk and edition
     * choices, then a closing divider.
     */
    private void addStoragePreferences() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("key_pref_kiosk");
        preferenceCategory.setTitle(ResourceResolver.getTextByLevel("text_pref_category_kiosk"));


        AutoDeletePreference autoDeletePreference = new AutoDeletePreference(getActivity());
        autoDeletePreference.addToCategory(preferenceCategory);

        addKioskPreferences(preferenceCategory);

        preferenceCategory.addPreference(createDividerPreference());

    }

    private void addKioskPreferences(PreferenceCategory preferenceCategory) {
        FlowManager manager = VisorApp.getManager();

        // The default kiosk choice only makes sense when there is more than one kiosk.
        if(manager.isMultiKiosk()) {
            addDefaultKioskPreference(preferenceCategory, manager.getPublicationTypes());
        }

        addDefaultEditionsPreference(preferenceCategory, manager.getPublicationTypes());

    }

    private void addDefaultKioskPreference(PreferenceCategory preferenceCategory, List<PublicationType> publicationTypes) {
        // Names and ids are filled at matching indexes; for example, types A with id 3 and B with
        // id 7 give names [A, B] and ids ["3", "7"].
        String[] publicationNames = new String[publicationTypes.size()];
        String[] publicationIds = new String[publicationTypes.size()];

        for(int i = 0; i < publicationTypes.size(); i++){
            publicationNames[i] = publicationTypes.get(i).getName();
            publicationIds[i] = String.valueOf(publicationTypes.get(i).getId());
        }

        DefaultKioskPreference preference = new DefaultKioskPreference(getActivity(), publicationNames, publicationIds);
        preferenceCategory.addPreference(preference);
    }

    private void addDefaultEditionsPreference(PreferenceCategory preferenceCategory, List<PublicationType> publicationTypes) {
        DefaultEditionPreference lastEditionPreference = null;
        int editionPreferenceCount = 0;
        for(PublicationType pt : publicationTypes){
            String[] publicationTitles = new String[pt.getEditions().size()];
            // Publication types with no editions add no preference and are not counted.
            if(publicationTitles.length > 0) {
                pt.getEditions().toArray(publicationTitles);
                DefaultEditionPreference preference = new DefaultEditionPreference(getActivity(), pt.getIdsys(), pt.getId(), pt.getName(), publicationTitles);
                preferenceCategory.addPreference(preference);
                lastEditionPreference = preference;
                editionPreferenceCount++;
            }
        }

        // When exactly one edition preference was added, lastEditionPreference is that one and is
        // told not to show the TPU; with none added and an empty category, the category is
        // dropped.
        if(editionPreferenceCount == 1) {
            lastEditionPreference.setShowTpu(false);
        }else if(preferenceCategory.getPreferenceCount() == 0){
            getPreferenceScreen().removePreference(preferenceCategory);
        }

    }

    private void addRssPreferences() {
        PreferenceCategory rssPreferenceCategory = (PreferenceCategory) findPreference("key_pref_rss");
        rssPreferenceCategory.setTitle(ResourceResolver.getTextByLevel("text_pref_category_rss"));

        RssSyncPreference rssSyncPreference = new RssSyncPreference(getActivity());
        RssStoragePreference rssStoragePreference = new RssStoragePreference(getActivity());

        // A plain preference whose only job is to open TextSizeActivity when tapped.
        Preference rssTextSizePreference = new Preference(getActivity());
        rssTextSizePreference.setKey("key_pref_rss_text_size");
        rssTextSizePreference.setTitle(ResourceResolver.getTextByLevel("text_pref_text_size_title"));
        rssTextSizePreference.setIntent(new Intent(getActivity(), TextSizeActivity.class));

        rssPreferenceCategory.addPreference(rssSyncPreference);
        rssPreferenceCategory.addPreference(rssStoragePreference);
        rssPreferenceCategory.addPreference(rssTextSizePreference);
        rssPreferenceCategory.addPreference(createDividerPreference());
    }

    /**
     * A preference with no key that only shows the divider layout, used to separate categories.
     */
    private Preference createDividerPreference() {
        Preference dividerPreference = new Preference(getActivity());
        dividerPreference.setLayoutResource(R.layout.preference_divider);
        return dividerPreference;
    }

    private void deleteRssPreference() {
        PreferenceCategory rssPreferenceCategory = (PreferenceCategory) findPreference("key_pref_rss");
        // Drops the whole RSS category when the app has no sections and channels.
        getPreferenceScreen().removePreference(rssPreferenceCategory);
    }
    private void deletePDFPreference(){
        PreferenceCategory kioskCategory = (PreferenceCategory) findPreference("key_pref_kiosk");
        // Drops the whole kiosk category, including every preference added to it.
        getPreferenceScreen().removePreference(kioskCategory);
    }

    private void addMiscPreferences() {
        PreferenceCategory rateUsCategory = (PreferenceCategory) findPreference("key_pref_category_rate_us");
        rateUsCategory.setTitle(ResourceResolver.getTextByLevel("pref_rateus_category_title"));

        Preference rateUsPreference = findPreference("key_pref_rate_us");
        rateUsPreference.setTitle(ResourceResolver.getTextByLevel("pref_rateus_title_pref_title"));
        // The rate entry opens this app's store page through a view intent.
        String link = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        rateUsPreference.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("key_pref_category_about");
        aboutCategory.setTitle(ResourceResolver.getTextByLevel("pref_about_title"));

        Preference aboutPreference = findPreference("key_pref_about");
        aboutPreference.setTitle(ResourceResolver.getTextByLevel("pref_about_title_pref_title"));
        aboutPreference.setIntent(new Intent(getActivity(), AboutActivity.class));
    }

    private void parsePublications() {

        // Compares the persisted kiosk with the current TPU and returns early when they match; an
        // empty or null persisted value also skips the request.
        String persistedTpu = DefaultKioskPreference.getPersistedPreference(getActivity());
        if(VisorApp.getContext().getIdTpu().equals(persistedTpu)){
            // El quiosco que se ha seleccionado es igual al actual
            return;
        }

        if(!TextUtils.isEmpty(persistedTpu)){
            // Loads the new TPU's publications asynchronously; a success is only logged and an
            // error is only printed.
            VisorApp.getManager().getPublicationsForTPU(persistedTpu, new IFlowManager.AdapterFlowManagerCallback(){

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.d(LOG_TAG, "Se han establecido las publicaciones para el nuevo TPU");
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }

    }
}
