/*
 * Adds to the sliding panel a word-wrapped, scrollable text list, a banner image at the top of the
 * body panel, and an optional pulsing "Gesperrt" label. setText wraps the text into lines by font
 * width and resets scrolling. Once the slide-in is complete, handleKey scrolls on direction bits,
 * sets the panel's arrow flags to show which ways can still scroll, and maps other bits to
 * selected codes. render draws the panel, then the banner and the visible lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextListScreen extends LoadingScreen {
    private String[] lines;
    private int[] lineStyles;
    public Image lockedImage;
    private int listTop;
    private int listLeft;
    private int listWidth;
    private int listHeight;
    private int scrollPos;
    public boolean locked;
    private Font font;

    public TextListScreen(final Image headerImage, final Image footerImage, final Image iconImage, final Image cornerImage, final Image lockedImage, final Font font) {
        super(headerImage, footerImage, iconImage, cornerImage);
        this.setParts(true, true);
        this.lockedImage = lockedImage;
        // The list area is 160 by 103 pixels at (8, 75), which gives 103 / 12 = 8 visible lines of
        // 12 pixels each.
        this.listTop = 75;
        this.listLeft = 8;
        this.listWidth = 160;
        this.listHeight = 103;
        this.font = font;
    }
    
    /**
     * keyCode is read as a set of bits rather than a device key code: 0x4 scrolls up and 0x8
     * scrolls down.
     */
    public void handleKey(final int keyCode) {
        super.handleKey(keyCode);
        // While the panel is still sliding in, a key only clears selected. After that, setText
        // must already have run, because scrolling reads lines.
        if (!this.isComplete()) {
            return;
        }
        if ((keyCode & 0x4) == 0x4) {
            this.scrollTo(this.scrollPos - 1);
        }
        if ((keyCode & 0x8) == 0x8) {
            this.scrollTo(this.scrollPos + 1);
        }
        // Keeps flags bits 4 and 8 in step with the scroll position, so the base class shows the
        // up and down icons only when that move is possible.
        if (this.canScrollUp()) {
            super.flags |= 0x4;
        }
        else {
            super.flags &= ~0x4;
        }
        if (this.canScrollDown()) {
            super.flags |= 0x8;
        }
        else {
            super.flags &= ~0x8;
        }
        // Only the first matching bit, checked in the order 0x10, 0x20, 0x1, 0x2, sets selected,
        // to -2, -3, -4 or -5 respectively.
        if ((keyCode & 0x10) == 0x10) {
            super.selected = -2;
        }
        else if ((keyCode & 0x20) == 0x20) {
            super.selected = -3;
        }
        else if ((keyCode & 0x1) == 0x1) {
            super.selected = -4;
        }
        else if ((keyCode & 0x2) == 0x2) {
            super.selected = -5;
        }
    }
    
    public void render(final Graphics graphics) {
        super.render(graphics);
        if (!this.isComplete()) {
            return;
        }
        // The clip keeps the banner image inside a 157 by 36 area, and the label below is drawn
        // within that area too.
        graphics.setClip(9, 32, 157, 36);
        graphics.drawImage(this.lockedImage, 9, 32, Graphics.LEFT | Graphics.TOP);
        if (this.locked) {
            graphics.setGrayScale(this.waveOffset);
            graphics.drawString("Gesperrt", 88, 37, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.lines != null) {
            this.drawLines(graphics);
        }
    }
    
    public void setText(final String text) {
        // Makes two passes over the same text: the first counts lines to size the arrays, and the
        // second fills them using the same wrapping.
        this.lines = new String[this.layoutText(text, null, null, true)];
        this.lineStyles = new int[this.lines.length];
        this.layoutText(text, this.lines, this.lineStyles, false);
        this.scrollTo(0);
    }
    
    // '&' plus a digit sets the line style, '$' forces a line break
    private int layoutText(final String text, final String[] lines, final int[] lineStyles, final boolean countOnly) {
        int lineStart = 0;
        int lineCount = 0;
        // Greedy word wrap: each outer pass builds one line starting at lineStart; empty text
        // yields zero lines.
        while (lineStart < text.length()) {
            String line = "";
            int style = 0;
            int lineWidth = 0;
            int pos = lineStart;
            int lineBreak = 0;
            // Adds words while the line's width stays below listWidth; a word runs up to and
            // including a space, so the space counts toward the width. With listWidth 160 and word
            // widths 70, 60 and 50, the line takes the first two (130). The third word lifts
            // lineWidth to 180, so it is left for the next line and this loop ends.
            while (lineBreak == 0 && pos < text.length() && lineWidth < this.listWidth) {
                int wordEnd = pos;
                int markerLength = 0;
                for (; wordEnd < text.length(); ++wordEnd) {
                    if (text.charAt(wordEnd) == ' ') {
                        ++wordEnd;
                        break;
                    }
                    // The character after '&' picks style 1 to 3, and markerLength cuts both
                    // marker characters from the word; the last marker scanned on a line sets the
                    // style of the whole line.
                    if (text.charAt(wordEnd) == '&') {
                        ++wordEnd;
                        if (text.charAt(wordEnd) == '1') {
                            style = 1;
                        }
                        else if (text.charAt(wordEnd) == '2') {
                            style = 2;
                        }
                        else if (text.charAt(wordEnd) == '3') {
                            style = 3;
                        }
                        ++wordEnd;
                        markerLength = 2;
                        break;
                    }
                    if (text.charAt(wordEnd) == '$') {
                        markerLength = 1;
                        lineBreak = 1;
                        ++wordEnd;
                        break;
                    }
                }
                final int textEnd = wordEnd - markerLength;
                String word = "";
                if (textEnd > pos) {
                    word = text.substring(pos, textEnd);
                    lineWidth += this.font.stringWidth(word);
                }
                if (lineWidth < this.listWidth) {
                    line = line + word;
                    pos = wordEnd;
                }
                else if (lineStart == pos) {
                    line += word;
                    pos = wordEnd;
                }
            }
            lineStart = pos;
            if (!countOnly) {
                lines[lineCount] = line;
                lineStyles[lineCount++] = style;
            }
            else {
                ++lineCount;
            }
        }
        return lineCount;
    }
    
    public void scrollTo(int position) {
        // Clamps the position to the range 0 to lines minus visible lines, or to 0 when all lines
        // fit; with 20 lines and 8 visible, positions run from 0 to 12.
        int maxPos = this.lines.length - this.visibleLines();
        if (maxPos < 0) {
            maxPos = 0;
        }
        if (position < 0) {
            position = 0;
        }
        if (position > maxPos) {
            position = maxPos;
        }
        this.scrollPos = position;
    }
    
    private boolean canScrollUp() {
        if (this.scrollPos > 0) {
            return true;
        }
        return false;
    }
    
    private boolean canScrollDown() {
        final int maxPos = this.lines.length - this.visibleLines();
        // With fewer lines than fit, maxPos is negative, so this returns false at position 0.
        if (this.scrollPos >= maxPos) {
            return false;
        }
        return true;
    }
    
    private int visibleLines() {
        return this.listHeight / 12;
    }
    
    public void drawLines(final Graphics g) {
        g.setClip(this.listLeft, this.listTop, this.listWidth, this.listHeight);
        int pos = this.scrollPos;
        int lineY = this.listTop;
        final int visible = this.visibleLines();
        // scrollTo keeps scrollPos at most lines - 8 when there are 8 or more lines, so pos never
        // runs past the last line.
        final int stop = (this.lines.length < visible) ? this.lines.length : visible;
        for (int i = 0; i < stop; ++i) {
            // Styles 1 and 2 use fixed colours, style 3 uses the pulsing grey from waveOffset, and
            // any other value draws in black.
            if (lineStyles[pos] == 1) {
                g.setColor(120, 100, 70);
            }
            else if (lineStyles[pos] == 2) {
                g.setColor(70, 100, 120);
            }
            else if (lineStyles[pos] == 3) {
                g.setGrayScale(this.waveOffset);
            }
            else {
                g.setColor(0, 0, 0);
            }
            g.drawString(lines[pos], listLeft, lineY, Graphics.LEFT | Graphics.TOP);
            lineY += 12;
            ++pos;
        }
    }
}
