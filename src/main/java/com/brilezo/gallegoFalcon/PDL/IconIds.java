package com.brilezo.gallegoFalcon.PDL;

import com.brilezo.gallegoFalcon.PDLNormalJA.R;

/**
 * Attribute IDs that UI.Switch reads, in fixed order: the square-measure flag, then the images of
 * its two states.
 */
public final class IconIds {
    public static final int[] attributeIds = {R.attr.a_color_size_button_selector, R.attr.photo_button_selector, R.attr.paint_b_button_selector};    
}
