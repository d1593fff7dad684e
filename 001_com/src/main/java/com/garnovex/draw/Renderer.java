/*
 * Base for objects that paint themselves onto an Android Canvas through draw.
 */
package com.garnovex.draw;

import android.graphics.Canvas;

public   abstract  class Renderer {

	abstract public  void  draw(Canvas  canvas);

}
