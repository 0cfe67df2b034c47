/* Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. The game only holds
 * it as a type; here it wraps the Graphics it was made for. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * No drawing methods, unlike Nokia's interface.
 */
public class DirectGraphics {

  public final Graphics graphics;

  DirectGraphics(Graphics graphics) {
    this.graphics = graphics;
  }
}
