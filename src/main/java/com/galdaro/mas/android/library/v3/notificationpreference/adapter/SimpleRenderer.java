package com.galdaro.mas.android.library.v3.notificationpreference.adapter;

/**
 * * Clase de un paso más avanzada para implementar internamente no con la fusion de objetos
 *
 * @param <T> Tipo de dato a agregar internamente
 */
public abstract class SimpleRenderer<T> implements Renderer<T> {

    protected T mData;
    protected int mLayoutId;

    /**
     * mLayoutId is inflated by render only when there is no recycled view to reuse.
     */
    public SimpleRenderer(T data, int layoutId) {
        mData = data;
        mLayoutId = layoutId;
    }
}
