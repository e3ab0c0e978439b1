package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Every query here returns a fixed placeholder: zero, or a zero-filled array of length 1 or 3.
 */
public class GameScreen extends BaseCanvas {
    
    public void drawTiles(final Image img, final int[] someInts, final int someInt) {
    }
    
    public void setImages(final Image[] images) {
    }
    
    public void setViewport(final int someInt, final int someInt2) {
    }
    
    public void setData(final int[] someInts, final LevelProgress iFace) {
    }
    
    /**
     * Always a new one-element array; callers get no shared buffer.
     */
    public int[] createBuffer() {
        return new int[1];
    }
    
    public int resetTiming() {
        return 0;
    }
    
    public int getScore() {
        return 0;
    }
    
    public int getLives() {
        return 0;
    }
    
    public int getLevel() {
        return 0;
    }
    
    /**
     * Three zeroed slots, a fresh array on each call.
     */
    public int[] getTimers() {
    	return new int[3];
    }
    
    public int getMode() {
    	return 0;
    }
    
    public void start() {
        super.start();
    }
    
    public void pause() {
        super.pause();
    }
    
    public void resume() {
        super.resume();
    }

    public void hideNotify() {
        super.hideNotify();
    }

    public void showNotify() {
        super.showNotify();
    }
}
