package com.brilezo.gallegoFalcon.PDL;

import com.brilezo.gallegoFalcon.PDLNormalJA.R;

/**
 * Drawable resource IDs for the button selectors, in fixed order.
 */
public final class IconIds {
    public static final int[] resourceIds = {R.drawable.a_color_size_button_selector, R.drawable.photo_button_selector, R.drawable.paint_b_button_selector};    
}
