/*
 * Screen type with setters for rider, backdrops, mode, level and goals, and getters for score,
 * tricks, combos, balloon counts and mode. Here the setters do nothing and the getters return zero
 * or zero-filled arrays. The lifecycle overrides only call BaseCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas {
    
    public void setRider(final Image riders, final int[] stats, final int riderIndex) {
    }
    
    public void setBackdrops(final Image[] images) {
    }
    
    public void setModeAndLevel(final int gameMode, final int levelIndex) {
    }
    
    public void setGoals(final int[] ids, final LevelProgress progress) {
    }
    
    /**
     * Returns a one-element array holding 0; getBalloonCounts likewise returns three zeros.
     */
    public int[] collectMetGoals() {
        return new int[1];
    }
    
    public int getTotalScore() {
        return 0;
    }
    
    public int getTrickCount() {
        return 0;
    }
    
    public int getBestCombo() {
        return 0;
    }
    
    public int getBestComboScore() {
        return 0;
    }
    
    public int[] getBalloonCounts() {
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
