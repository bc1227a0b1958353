package com.garnozo.berwaledeen.Drawer;

/**
 * One drawer row: its name, its FontAwesome glyph, whether it can be clicked, and the colour
 * resource of its glyph (-1 for the default colour).
 */
public class NavDrawerItem {
    private String name;
    private String icon;
    private boolean enabled;
    private int colorRes;

    public NavDrawerItem(String name, String icon, boolean enabled, int colorRes) {
        this.name = name;
        this.icon = icon;
        this.enabled = enabled;
        this.colorRes = colorRes;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getColorRes() {
        return colorRes;
    }
}
