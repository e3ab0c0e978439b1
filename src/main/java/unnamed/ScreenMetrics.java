/*
 * Returns fixed layout dimensions from parameterless getters. Nothing is computed or stored, so
 * each metric always yields the same number, such as 176 for the screen width and 208 for its
 * height.
 */
package unnamed;

public class ScreenMetrics {
    public int getScreenWidth() {return 176;}
    public int getScreenHeight() {return 208;}
    public int getPanelWidth() {return 88;}
    public int getIconSize() {return 15;}
    public int getBoardWidth() {return 120;}
    public int getBoardHeight() {return 58;}
    public int getCardHeight() {return 80;}
    public int getRowHeight() {return 60;}
    public int getStepSize() {return 9;}
    public int getLabelWidth() {return 160;}
    public int getPanelHeight() {return 80;}
    public int getFooterY() {return 87;}
    public int getOriginX() {return 0;}
    public int getPadding() {return 16;}
    public int getBorder() {return 7;}
    public int getButtonY() {return 48;}
    public int getOffsetY() {return 50;}
}
