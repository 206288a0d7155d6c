/*
 * Base renderer keeping the row's data and the layout resource it inflates.
 */
package com.galdaro.visor.views.adapters;

public abstract class SimpleRenderer<T> implements Renderer<T> {

    protected int mLayoutId;
    protected T mData;

    public SimpleRenderer(T data, int layout) {
        mData = data;
        mLayoutId = layout;
    }
}
