/* Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that covers
 * the whole screen. Only what the game calls. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

  /**
   * Nokia's FullCanvas rejects addCommand; this stub doesn't.
   */
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
