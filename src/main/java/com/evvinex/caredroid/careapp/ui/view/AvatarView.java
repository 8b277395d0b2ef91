package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.evvinex.caredroid.CareDroidPicasso;
import com.squareup.picasso.RequestCreator;

/**
 * ImageView showing a person's avatar: the photo at its url, or, without one, the avatar drawn
 * from the person's initial and colour. Subclasses set the transformation that shapes it.
 */
public class AvatarView extends AppCompatImageView {

    /**
     * The shape applied to the avatar, none when null.
     */
    protected com.squareup.picasso.Transformation mTransformation;

    public AvatarView(final Context context) {
        this(context, null);
    }

    public AvatarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Fills the view's bounds and crops photos that are not square.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Loads the avatar of a person.
     *
     * @param url the url of the person's photo, null for the drawn avatar.
     * @param personLocalId the person's local id, that the drawn avatar is made for.
     */
    public void load(final String url, final long personLocalId) {
        load(url, personLocalId, false);
    }

    /**
     * Loads the avatar of a person.
     *
     * @param url the url of the person's photo, null for the drawn avatar.
     * @param personLocalId the person's local id, that the drawn avatar is made for.
     * @param clearBg true to draw the avatar over a translucent white background instead of the
     *                person's colour (for an avatar shown over a coloured banner).
     */
    public void load(final String url, final long personLocalId, final boolean clearBg) {
        if (isInEditMode()) {
            // Nothing is loaded in the layout editor preview.
            return;
        }
        final RequestCreator request;
        // With a shape, loadAvatar takes both a url and a null url; of the branches without a
        // shape, only the drawn avatar uses clearBg.
        if (mTransformation != null) {
            request = CareDroidPicasso.loadAvatar(url, personLocalId, mTransformation, clearBg);
        } else if (url != null) {
            request = CareDroidPicasso.load(url);
        } else {
            // No url and no shape: the drawn avatar is requested by a uri built from the local id
            // and clearBg.
            request = CareDroidPicasso.getPicasso(getContext())
                    .load(CareDroidPicasso.AvatarRequest.buildUri(personLocalId, clearBg));
        }
        // A later load() into the same view replaces this request.
        request.into(this);
    }
}
