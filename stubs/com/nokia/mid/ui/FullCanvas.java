/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a Canvas that takes
 * the whole screen. Only what BaseCanvas needs of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
