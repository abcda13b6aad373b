package com.King.packs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose top edge never fades, so only the bottom edge can show a fade.
 */
public class BottomFadingRecyclerView extends RecyclerView {
    /**
     * Constructor for creating the Recycle view with context, attributes and style
     * used for inflating the custom view from the xml layout
     * @param context
     * @param attrs
     * @param defStyle
     */
    public BottomFadingRecyclerView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs,defStyle);
    }

    /**
     * Constructor for creating the Recycle view with context and attributes
     * used for inflating the custom view from the xml layout
     * @param context
     * @param attrs
     */
    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {

        super(context,attrs);
    }

    /**
     * Constructor for creating the Recycle view with context
     * used for creating the custom view from code where the attributes are not set
     * @param context
     */
    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    /**
     * Set the fading edges strength of top edge to zero.
     * @return
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        // Zero strength means no fade is ever drawn at the top; the bottom edge keeps the default
        // strength.
        return 0.0f;
    }
}
