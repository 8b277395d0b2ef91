/*
 * Avatar view whose constructors all lead into the three-argument one. That constructor sets the
 * inherited mTransformation to CareDroidPicasso.AvatarCircleTransform, except in the layout
 * editor's edit mode.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evvinex.caredroid.CareDroidPicasso;

public class AvatarCircleView extends AvatarView {

    public AvatarCircleView(Context context) {
        this(context, null);
    }

    public AvatarCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            mTransformation = new CareDroidPicasso.AvatarCircleTransform();
        }
    }
}
