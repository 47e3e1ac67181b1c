/*
 * Shows an image clipped to a rounded rectangle covering the whole view. The corner radius comes
 * from the corner_radius attribute, or from a dimension resource when that attribute is 0 or
 * unset.
 */
package com.samsung.android.sps.client.ui.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.samsung.android.sps.R;

public class RoundCornerImageView extends ImageView {
    private Context mContext;
    private float mRadius;

    public RoundCornerImageView(Context context, AttributeSet set) {
        super(context, set);
        this.mContext = context;
        TypedArray a = this.mContext.obtainStyledAttributes(set, R.styleable.RoundCornerImageView);
        // An explicit radius of 0 cannot be kept, because 0 also triggers the fallback.
        this.mRadius = (float) a.getDimensionPixelSize(R.styleable.RoundCornerImageView_corner_radius, 0);
        if (this.mRadius == 0.0f) {
            this.mRadius = this.mContext.getResources().getDimension(R.dimen.common_card_list_item_radius);
        }
        a.recycle();
    }

    public RoundCornerImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.mContext = context;
        TypedArray a = this.mContext.obtainStyledAttributes(set, R.styleable.RoundCornerImageView, defStyle, 0);
        this.mRadius = (float) a.getDimensionPixelSize(R.styleable.RoundCornerImageView_corner_radius, 0);
        if (this.mRadius == 0.0f) {
            this.mRadius = this.mContext.getResources().getDimension(R.dimen.common_card_list_item_radius);
        }
        a.recycle();
    }

    protected void onDraw(Canvas canvas) {
        // With no drawable or a zero-sized view, nothing at all is drawn, not even the superclass
        // drawing.
        if (getDrawable() != null && getWidth() != 0 && getHeight() != 0) {
            Path clippingPath = new Path();
            Rect frame = new Rect(0, 0, getWidth(), getHeight());
            // The same radius is used on both axes, so every corner is circular.
            clippingPath.addRoundRect(new RectF(frame), this.mRadius, this.mRadius, Path.Direction.CW);
            canvas.clipPath(clippingPath);
            super.onDraw(canvas);
        }
    }
}
