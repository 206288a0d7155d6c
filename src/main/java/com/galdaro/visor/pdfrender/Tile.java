package com.galdaro.visor.pdfrender;

import android.graphics.Rect;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Page;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.Slide;

/**
 * Unless built with a Page, getPage handles only a Slide or a PageItem as T.
 */
public class Tile<T> {

    public double mPageHeight;
    public double mPageWidth;

    public Page mPage;

    private boolean isPage = false;
    private PDFDoc pdf;

    /**
     * El Rect contiene los vértices del tile, para el nivel de zoom
     * correspondiente
     */
    public Rect mRect;
    /**
     * Fracción de resolución
     */
    public float mScale;
    /**
     * Número de la página a la que pertenece la tesela en el documento pdf
     */
    public int mPageId;
    /**
     * Tamaño horizónal de la tesela
     */
    public int TILE_WIDTH;

    private boolean mPrior;

    /**
     * Tamaño vertical de la tesela
     */
    public int TILE_HEIGHT;
    /**
     * Ubicación horizontal de la tesela dentro de la página
     */
    private int mPositionX;
    /**
     * Ubicación vertical de la tesela dentro de la página
     */
    private int mPositionY;
    /**
     * Alias / Id de la tesela de la página mPage
     */
    private String mCacheId;

    private final T mPageItem;

    public Tile(T pageItem, Rect rect, float zoom, int pageId, int tileW, int tileH, boolean prior) {
        // inicialización de atributos
        this.mRect = rect;
        this.mScale = zoom;
        this.mPageId = pageId;
        this.mPageItem = pageItem;
        this.mPrior = prior;

        TILE_WIDTH = tileW;
        TILE_HEIGHT = tileH;

        // Grid cell of the rect's top-left corner. For example, left 600 with tile width 256 gives
        // column 2.
        this.mPositionX = (int) Math.floor(this.mRect.left / TILE_WIDTH);
        this.mPositionY = (int) Math.floor(this.mRect.top / TILE_HEIGHT);

        // obtiene el identificador de la tesela
        this.mCacheId = RenderCache.createID(String.valueOf(getPageId()), getZoom(), getPositionX(), getPositionY());
    }

    public Tile(Page pageItem, Rect rect, float zoom, int pageId, int tileW, int tileH, boolean prior, boolean isPage) {
        // The item is null here, so getPage depends on isPage being true to avoid using mPageItem.
        this(null, rect, zoom, pageId, tileW, tileH, prior);
        this.mPage = pageItem;
        this.isPage = isPage;
    }

    /**
     * @return la página a la que pertence la tesela
     */
    public Page getPage() {
        // Also refreshes mPageHeight and mPageWidth, which getRectTRON reads, so this must run
        // first. Direct pages keep unscaled sizes; item pages use page 1 of their PDF, scaled by
        // zoom. On a PDFNetException the page may come back null.
        if (isPage) {
            try {
                mPageHeight = mPage.getPageHeight();
                mPageWidth = mPage.getPageWidth();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
            return mPage;
        } else {
            Page page = null;
            if (mPageItem instanceof Slide) {
                pdf = ((Slide) mPageItem).getPdf();
            } else {
                pdf = ((PageItem) mPageItem).getPdf();
            }

            try {

                page = pdf.getPage(1);
                mPageHeight = page.getPageHeight() * getZoom();
                mPageWidth = page.getPageWidth() * getZoom();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
            return page;
        }
    }

    /**
     * @return número de página a la que pertence la tesela.
     */
    public int getPageId() {
        return mPageId;
    }

    /**
     * @return fraccion de resolucion
     */
    public float getZoom() {
        return mScale;
    }

    /**
     * Obtiene la posicion horizontal de la tesela en la página.
     *
     * @return X position rect
     */
    public int getTileX() {
        return this.mRect.left;
    }

    /**
     * Obtiene la posicion vertical de la tesela en la página.
     *
     * @return Y position rect
     */
    public int getTileY() {
        return this.mRect.top;
    }

    /**
     * Obtiene la posición horizontal de la tesela, calculado a partir del
     * tamaño de la página
     *
     * @return X position
     */
    public int getPositionX() {
        return this.mPositionX;
    }

    /**
     * Obtiene la posición vertical de la tesela, calculado a partir del tamaño
     * de la página
     *
     * @return Y position
     */
    public int getPositionY() {
        return this.mPositionY;
    }

    /**
     * @return Id del tile
     */
    public String getId() {
        return this.mCacheId;
    }

    public boolean isPrior() {
        return mPrior;
    }

    /**
     * @return El rectangulo a pintar de CADAtesela en la página
     */
    public Rect getRect() {
        return this.mRect;
    }

    /**
     * Devuelve un string con la posición de la tesela
     *
     * @return String
     */
    public String getPositionStr() {
        // Prints Y before X, as (row, column).
        return "( " + this.mPositionY + ", " + this.mPositionX + " )";

    }

    @Override
    public String toString() {
        return "Tile [" + getPositionStr() + ", mScale=" + String.format("%.3f", this.mScale) + ", mPage=" + this.mPageId
                + "]";
    }

    @Override
    public boolean equals(Object o) {
        // Compares zoom, page and grid cell only; the rect and the item are not compared.
        if (o instanceof Tile) {
            Tile d = (Tile) o;
            return this.mScale == d.mScale && this.mPageId == d.mPageId && this.mPositionX == d.mPositionX
                    && this.mPositionY == d.mPositionY;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; 0.0f and -0.0f compare equal there, so both hash alike.
        int result = this.mScale == 0f ? 0 : Float.floatToIntBits(this.mScale);
        result = 31 * result + this.mPageId;
        result = 31 * result + this.mPositionX;
        result = 31 * result + this.mPositionY;
        return result;
    }

    /**
     * For item tiles, pdf is set only in getPage, so getPage must have run before this.
     */
    public void clean() {
        if (!isPage) {
            try {
                pdf.close();
                pdf = null;
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }

    public com.pdftron.pdf.Rect getRectTRONNew(Page page) {
        try {
            // Flips the y axis between a top-left and a bottom-left origin. For a page height of
            // 800 with top 0 and bottom 256, y runs from 544 to 800.
            return new com.pdftron.pdf.Rect(getRect().left, page.getPageHeight() - getRect().bottom, getRect().right, page.getPageHeight() - getRect().top);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public com.pdftron.pdf.Rect getRectTRON() {
        com.pdftron.pdf.Rect rect = null;
        try {
            // Built from the grid cell and mPageHeight. For a height of 1000, tile height 256 and
            // row 1, y runs from 488 to 744.
            rect = new com.pdftron.pdf.Rect(mPositionX * TILE_WIDTH, Math.floor(mPageHeight - (mPositionY + 1) * TILE_HEIGHT), (mPositionX + 1) * TILE_WIDTH,
                    Math.floor(mPageHeight - mPositionY * TILE_HEIGHT));
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
        return rect;
    }
}
