/*
 * Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui) that Nokia phones provide:
 * no registry serves that API, so this gives the game a full-screen MIDP 2 Canvas.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
