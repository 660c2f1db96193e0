package com.teldalio.pulse.model;

import com.google.gson.annotations.SerializedName;
import com.teldalio.pulse.ypylibs.model.AbstractModel;

/**
 * A background theme: an image (img), else a gradient from start to end colour ("#RRGGBB")
 * at an angle in degrees (0 = left to right, 90 = bottom to top, multiples of 45).
 */
public class ThemeModel extends AbstractModel {

    /**
     * The gradient is used only when the theme has no img.
     */
    @SerializedName("grad_start_color")
    private String gradStartColor;
    @SerializedName("grad_end_color")
    private String gradEndColor;
    /**
     * If absent this stays 0, a left-to-right gradient.
     */
    @SerializedName("grad_orientation")
    private int gradOrientation;

    public String getGradStartColor() {
        return gradStartColor;
    }

    public String getGradEndColor() {
        return gradEndColor;
    }

    public int getGradOrientation() {
        return gradOrientation;
    }
}
