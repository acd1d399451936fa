// Stand-in for TouchImageView (com.ortiz.touchview): the library cannot be had here; a plain
// ImageView, since the app calls only ImageView's own members.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
