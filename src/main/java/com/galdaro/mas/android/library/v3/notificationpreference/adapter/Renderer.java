package com.galdaro.mas.android.library.v3.notificationpreference.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Clase base para representar los objetos de configuración
 *
 * @param <T> Tipo de dato que requiere internamente el objecto
 */
public interface Renderer<T> {
    public View render(LayoutInflater inflater, View convertView, ViewGroup parent);

    public void onClick(View view);

    /**
     * The adapter passes this value straight through, so it must lie between 0 and
     * getViewTypeCount() - 1.
     */
    public int getItemViewType();

    public boolean isEnabled();

    /**
     * Option rows return their option id, while headers return null.
     */
    public String getValue();


}
