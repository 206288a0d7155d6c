/*
 * Contract for one list row: builds or reuses its view, handles its click, and reports its enabled
 * state, value and view type.
 */
package com.galdaro.visor.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Renderer<T> {

    View render(LayoutInflater layoutInflater, View convertView, ViewGroup parent);

    void onClick(View view);

    boolean isEnabled();

    String getValue();

    int getItemViewType();

}
