/*
 * Callback receiving a MyScrollView with its new and previous scroll offsets.
 */
package com.brimemex.dc.dialog;

import com.brimemex.dc.widget.MyScrollView;

public interface ScrollListener {
	
	void onScrollChanged(MyScrollView scrollView, 
			int x, int y, int oldx, int oldy);

}
