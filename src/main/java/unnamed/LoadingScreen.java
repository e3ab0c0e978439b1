/*
 * Draws a fixed 176 by 208 panel screen. As progress climbs from 0 to 100, its header slides down
 * from above and its body panel slides up from below. Each tick adds 10 to progress, so the slide
 * takes ten ticks, and also steps waveOffset through an eight-value grey ramp used for pulsing
 * text. Once progress reaches 100, it can blink direction icons chosen by the flags bits and draw
 * corner icons at the bottom. Subclasses override handleKey and render, and read selected, flags
 * and waveOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen {
    
    public final int width  = 176;
    public final int height = 208;
    public Image headerImage;
    public Image footerImage;
    public Image iconImage;
    public Image cornerImage;
    /**
     * Runs from 0 to 100 in steps of 10; isComplete needs exactly 100, which those steps land on.
     */
    public int progress;
    private String title;
    public int flags;
    private boolean showHeader;
    private boolean showFooter;
    private boolean cornerLeft;
    private boolean cornerRight;
    /**
     * -1 means no choice; handleKey resets it here before subclasses set their own codes.
     */
    public int selected;
    private int[] waveTable; 
    private int frame;
    public int waveOffset;

    public LoadingScreen(final Image headerImage, final Image footerImage, final Image iconImage, final Image cornerImage) {
        this.title = "Titel";
        // Rises to 255 and falls back over eight frames; tick indexes it with frame & 7.
        this.waveTable = new int[]{ 0, 64, 128, 192, 255, 192, 128, 64 };
        this.headerImage = headerImage;
        this.footerImage = footerImage;
        this.iconImage = iconImage;
        this.cornerImage = cornerImage;
        this.selected = -1;
    }
    
    public void setParts(final boolean showHeader, final boolean showFooter) {
        this.showHeader = showHeader;
        this.showFooter = showFooter;
    }
    
    public void render(final Graphics graphics) {
        this.drawScreen(graphics);
    }
    
    public void handleKey(final int keyCode) {
    	this.selected = -1;
    }
    
    public void setTitle(final String title) {
        // A new title restarts the slide-in from progress 0.
        this.title = title;
        this.resetProgress();
    }
    
    public void resetProgress() {
        this.progress = 0;
    }
    
    public boolean isComplete() {
        return this.progress == 100;
    }
    
    public void setCorners(final boolean cornerLeft, final boolean cornerRight) {
        this.cornerLeft = cornerLeft;
        this.cornerRight = cornerRight;
    }
    
    public void tick() {
        if (this.progress < 100) {
            this.progress += 10;
        }
        this.waveOffset = this.waveTable[this.frame & 0x7];
        ++this.frame;
    }
    
    private void drawScreen(final Graphics g) {
        // Resets the clip to the whole screen first, because earlier draws here and in subclasses
        // leave narrower clips.
        g.setClip(0, 0, 176, 208);
        g.setColor(0, 80, 120);
        g.fillRect(0, 0, 176, 208);
        // slide is how far, in percent, the header and panel still are from their resting places.
        final int slide = 100 - this.progress;
        if (this.showHeader) {
            // At progress 0 the header sits one full height above the top, at 50 half of it shows,
            // and at 100 it rests at y 0.
            final int yOffSet = this.headerImage.getHeight() * -1 * slide / 100;
            g.drawImage(this.headerImage, 0, yOffSet, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.drawString(title, 88, yOffSet + 6, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.showFooter) {
            final int innerX = 4;
            // At progress 0 the panel starts at 208 + 26 = 234, below the screen; at progress 100
            // it rests at y 26.
            final int innerY = this.height * slide / 100 + 26;
            g.setColor(215, 215, 215);
            g.fillRect(innerX, innerY, this.width - 8, this.height - 40);
            g.setColor(0, 0, 0);
            g.drawRect(innerX, innerY, this.width - 9, this.height - 41);
            g.setColor(251, 94, 33);
            g.fillRect(innerX + 4, innerY + 5, 159, 38);
            g.setColor(139, 139, 139);
            g.drawLine(innerX + this.width - 8 - 2, innerY + 2, innerX + this.width - 8 - 2, innerY + this.height - 40 - 2 - 3);
            g.drawImage(this.footerImage, innerX, innerY + this.height - 40, Graphics.LEFT | Graphics.BOTTOM);
            // Blinks, because frame & 3 is 2 or 3 on two ticks out of every four.
            if (this.isComplete() && (this.frame & 0x3) > 1 && this.iconImage != null) {
                g.setColor(255, 255, 255);
                // each set flag bit reveals its own 6x6 part of the icon image
                int arrowX = 139;
                final int arrowY = 186;
                int clipX = arrowX;
                // The image and clip offsets below make bit 4 show icon columns 0 to 5 at x 139,
                // bit 8 columns 6 to 11 at x 145, bit 1 columns 12 to 17 at x 154, and bit 2
                // columns 18 to 23 at x 161.
                if ((this.flags & 0x4) == 0x4) {
                    g.setClip(clipX, arrowY, 6, 6);
                    g.drawImage(this.iconImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                }
                clipX += 6;
                if ((this.flags & 0x8) == 0x8) {
                    g.setClip(clipX, arrowY, 6, 6);
                    g.drawImage(this.iconImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                }
                arrowX += 3;
                clipX += 9;
                if ((this.flags & 0x1) == 0x1) {
                    g.setClip(clipX, arrowY, 6, 6);
                    g.drawImage(this.iconImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                }
                ++arrowX;
                clipX += 7;
                if ((this.flags & 0x2) == 0x2) {
                    g.setClip(clipX, arrowY, 6, 6);
                    g.drawImage(this.iconImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (this.isComplete() && this.cornerImage != null) {
            final int width = this.cornerImage.getWidth();
            // Each corner shows half of the image's width. On the left the image is shifted left
            // by half, so its right half shows from x 1; on the right its left half sits against
            // the screen edge. For an image 20 pixels wide, the left corner shows columns 10 to 19
            // at x 1 to 10, and the right corner shows columns 0 to 9 at x 166 to 175.
            final int cornerOffset = width / 2;
            final int cornerHeight = this.cornerImage.getHeight() + 1;
            final int iconY = 208 - cornerHeight;
            if (this.cornerLeft) {
                final int iconX = 1;
                g.setClip(iconX, iconY, cornerOffset, cornerHeight);
                g.drawImage(this.cornerImage, iconX - cornerOffset, iconY, Graphics.TOP | Graphics.LEFT);
            }
            if (this.cornerRight) {
                final int iconX = 176 - width / 2;
                g.setClip(iconX, iconY, cornerOffset, cornerHeight);
                g.drawImage(this.cornerImage, iconX, iconY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
