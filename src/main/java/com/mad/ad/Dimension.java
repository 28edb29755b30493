/*
 * Mutable width and height pair. The constructor takes width first though the fields are declared
 * height first, and BaseRequest sends the values as h and w.
 */
package com.mad.ad;

import java.io.Serializable;

public class Dimension implements Serializable {
    private int height;
    private int width;

    public Dimension(int width, int height) {
        this.height = height;
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    @SuppressWarnings("unused")
    private String tag;
}
