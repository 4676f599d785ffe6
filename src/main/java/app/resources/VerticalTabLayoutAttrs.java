/*
 * Lists the attribute ids of a vertical tab layout, with each named constant giving its
 * attribute's position in that array; for example, tab_height is 4, the fifth id, and tab_mode is
 * 6, the last.
 */
package app.resources;

/**
 * Attributes id.
 *
 */

public final class VerticalTabLayoutAttrs {
    public static final int[] VerticalTabLayout = {2130968952, 2130968953, 2130968954, 2130968955, 2130969297, 2130969298, 2130969299};
    public static final int VerticalTabLayout_indicator_color = 0;
    public static final int VerticalTabLayout_indicator_corners = 1;
    public static final int VerticalTabLayout_indicator_gravity = 2;
    public static final int VerticalTabLayout_indicator_width = 3;
    public static final int VerticalTabLayout_tab_height = 4;
    public static final int VerticalTabLayout_tab_margin = 5;
    public static final int VerticalTabLayout_tab_mode = 6;
}
