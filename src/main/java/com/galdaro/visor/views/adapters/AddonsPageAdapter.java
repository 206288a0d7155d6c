/*
 * Supplies a ListView with one AddonsRowView per DummyType in the given list. Each row carries an
 * internal id built from the current flow context plus the item's own id, and gets the
 * ProgressiveDownload state stored under that id. getView builds a new row on every call and does
 * not reuse the recycled view.
 */
package com.galdaro.visor.views.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.views.AddonsRowView;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.List;

/**
 * The type Addons page adapter
 */
public class AddonsPageAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes made to it outside are seen by getCount and
     * getView.
     */
    private List<DummyType> mSources;
    private Activity mParentActivity;

    public AddonsPageAdapter(List<DummyType> sources, Activity parentActivity) {

        this.mSources = sources;
        this.mParentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        return mSources.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The flow context is read again on each bind, so a row reflects whatever context is
        // current at that moment.
        FlowContext context = VisorApp.getInstance().manager.getCurrentContext();
        // The id combines the context's system id, type id and current publication id with this
        // item's id, so the same item under another publication gets a different download-state
        // key.
        String internalId = IDUtils.generatedInternalId(context.getIdSys(), context.getIdTpu(), context.getCurrentPublication().getId(), mSources.get(position).getId());

        ProgressiveDownload.DownloadStates state = ProgressiveDownload.getInstance().getStateForId(internalId);
        return new AddonsRowView(parent.getContext(), internalId, mParentActivity,
                this.mSources.get(position), state);

    }
}
