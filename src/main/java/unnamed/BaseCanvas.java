/*
 * Full-screen Nokia canvas that the game screens build on. It keeps the started and paused
 * lifecycle, times frames, and routes paint and key events to hooks that subclasses override:
 * load, render, onKeyDown, onKeyUp, onKeyRepeat, update and release. A driver calls start and then
 * calls tick again and again. Each unpaused tick measures the time elapsed, averages it over five
 * frames, passes the average and the running total to update, and repaints when this canvas is on
 * screen. It also builds goal labels from Texts and three six-entry score-goal tables.
 */
package unnamed;

import com.lanredex.wakeboarding.GameMIDlet;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseCanvas extends FullCanvas implements CommandListener {
    public boolean active;
    public final int slotZero = 0,
	slotOne = 1,
	slotTwo = 2,
	slotThree = 3,
	slotFour = 4,
	slotFive = 5,
	slotSix = 6,
	kindZero = 0,
	kindOne = 1,
	kindTwo = 2,
	kindThree = 3,
	kindFour = 4,
	kindFive = 5,
	state0 = 0,
	state1 = 1,
	state2 = 2,
	state3 = 3,
	state4 = 4,
	state5 = 5,
	state6 = 6,
	state7 = 7,
	state8 = 8,
	state9 = 9,
	state10 = 10,
	state11 = 11,
	state12 = 12,
	state13 = 13,
	state14 = 14,
	state15 = 15,
	state16 = 16,
	state17 = 17,
	state18 = 18,
	state19 = 19,
	state20 = 20,
	state21 = 21;
	public static int tierOneScore = 4000;
	public static int tierTwoScore = 7000;
	public static int tierThreeScore = 10000;

    /**
     * Six entries each, indexed by slotId 0 to 5; kind 5 reads proScoreGoals, kind 6
     * highScoreGoals and kind 7 sickScoreGoals.
     */
    public int[] highScoreGoals;
    public int[] proScoreGoals;
    public int[] sickScoreGoals;

    
    /**
     * kind is 1-based into Texts.goalTexts; kinds 5, 6 and 7 append a score goal picked by slotId,
     * which must be 0 to 5 for the six-entry goal arrays. Any kind outside the table gives
     * "unknown".
     */
    public String getItemLabel(int kind, int slotId) {
		if (kind > 0 && kind <= Texts.goalTexts.length) {
			if (kind == 0x5) {
				return Texts.goalTexts[kind - 1] + " " + proScoreGoals[slotId];
			} else if (kind == 0x6) {
				return Texts.goalTexts[kind - 1] + " " + highScoreGoals[slotId];
			} else if (kind == 0x7) {
				return Texts.goalTexts[kind - 1] + " " + sickScoreGoals[slotId];
			} else {
				return Texts.goalTexts[kind - 1];
			}
		} else {
			return "unknown";
		}
	}
	
    /**
     * Works like getItemLabel but uses the texts in Texts.goalDetails and checks bounds against
     * that array; kind 6 with slot 2 gives goalDetails[5] followed by " 11000".
     */
    public String getItemAltLabel(int kind, int slotId) {
		if (kind > 0 && kind <= Texts.goalDetails.length) {
			if (kind == 0x5) {
				return Texts.goalDetails[kind - 1] + " " + proScoreGoals[slotId];
			} else if (kind == 0x6) {
				return Texts.goalDetails[kind - 1] + " " + highScoreGoals[slotId];
			} else if (kind == 0x7) {
				return Texts.goalDetails[kind - 1] + " " + sickScoreGoals[slotId];
			} else {
				return Texts.goalDetails[kind - 1];
			}
		} else {
			return "unknown";
		}
	}
    
    public GameMIDlet midlet;
    
    /**
     * Starts true and turns false only in start or resume, so tick does no timing or update work
     * before start.
     */
    public boolean paused;
    /**
     * Non-null only when the platform does not double-buffer; paint then renders into this image
     * and copies it to the screen in a single draw.
     */
    private Image backBuffer;
    
    public boolean started;
    
    /**
     * A ring of running sums that gives a moving average over its five slots; maxStep caps one
     * frame's delta at 500 ms, and frameBase (20 ms) seeds the ring and averageFrame on start.
     */
    private int[] frameTimes;
    private int averageFrame;
    private int frameIndex;
    private int frameBase;
    private int maxStep;
    private int totalTime;
    private long lastTickTime;
    
    public void load(final Object o) throws Exception {
    }
    
    public void render(final Graphics g) {
    }
    
    public void onKeyDown(final int keyCode, final int gameAction) {
    }
    
    public void onKeyUp(final int keyCode, final int gameAction) {
    }
    
    public void onKeyRepeat(final int keyCode, final int gameAction) {
    }
    
    /**
     * Slot j gets frameBase added once for each i >= j, so with 5 slots and frameBase 20 the slots
     * become 100, 80, 60, 40, 20. The slots are cleared first, so sums left by an earlier start
     * do not carry over.
     */
    private void resetTiming() {
    	this.totalTime = 0;
    	this.frameIndex = 0;
    	this.frameTimes = new int[this.frameTimes.length];
        for (int i = this.frameTimes.length - 1; i >= 0; --i) {
            for (int j = i; j >= 0; --j) {
                this.frameTimes[j] += this.frameBase;
            }
        }
        this.averageFrame = this.frameBase;
    }
    
    /**
     * Adds the clamped delta to every slot. The slot at frameIndex was zeroed five calls ago, so
     * it now holds exactly the last five deltas; dividing by 5 gives the average, and the slot is
     * then zeroed for reuse. After a reset (100, 80, 60, 40, 20), a 30 ms frame makes slot 0 130,
     * for an average of 26. A second 30 ms frame makes slot 1 140, for an average of 28.
     */
    private void recordFrameTime(int delta) {
        // lastTickTime does not advance while paused, so the first delta after resume spans the
        // whole pause and is cut to 500 here.
        if (delta > this.maxStep) {
            delta = this.maxStep;
        }
        // totalTime is the sum of the clamped deltas since start and goes to update as its second
        // argument.
        this.totalTime += delta;
        for (int i = 0; i < this.frameTimes.length; ++i) {
            this.frameTimes[i] += delta;
        }
        final int average = this.frameTimes[this.frameIndex] / this.frameTimes.length;
        this.frameTimes[this.frameIndex] = 0;
        this.frameIndex = (this.frameIndex + 1) % this.frameTimes.length;
        this.averageFrame = average;
    }
    
    public BaseCanvas() {
    	this.active = true;
    	this.highScoreGoals = new int[] { 5000, 7500, 11000, 15500, 21000, 25000 };
    	this.proScoreGoals = new int[] { 7500, 10000, 13500, 18000, 23500, 27000 };
        this.sickScoreGoals = new int[] { 10000, 12500, 16000, 20500, 26000, 30500 };
    	this.paused = true;
    	this.started = false;
        this.frameTimes = new int[5];
        this.averageFrame = 20;
        this.maxStep = 500;
        this.frameBase = 20;
        // The back buffer is sized to the canvas as it is when constructed.
        if (!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        }
    }
    
    public void commandAction(final Command command, final Displayable displayable) {
    }
    
    public void showNotify() {
        // Acts only after start; showing the canvas again resumes it and hiding it pauses it,
        // through the overridable resume and pause.
        if (started && paused) {
            resume();
        }
    }
    
    public void hideNotify() {
        if (started && !paused) {
            pause();
        }
    }
    
    public synchronized void start() {
    	this.started = true;
    	this.paused = false;
    	// Resetting lastTickTime here stops the first delta from covering the time since
    	// construction or since the last stop.
    	this.resetTiming();
    	this.lastTickTime = System.currentTimeMillis();
    }
    
    public void pause() {
    	this.paused = true;
    }

    public void resume() {
    	this.paused = false;
    }

    public void stop() {
    	this.started = false;
    	this.paused = true;
    }

    public void release() {

    }
    
    public void update(final int deltaA, final int deltaB) {
    }
    
    /**
     * Before start nothing is rendered, and the screen is cleared to black on colour displays and
     * to white otherwise. midlet must be set before paint or tick runs, because both look up the
     * Display through it.
     */
    public void paint(final Graphics graphics) {
        if (started) {
            if (backBuffer != null) {
                render(backBuffer.getGraphics());
                graphics.drawImage(backBuffer, 0 ,0, Graphics.TOP | Graphics.LEFT);
            }
            else {
                render(graphics);
            }
        }
        else if (Display.getDisplay(midlet).isColor()) {
            graphics.setColor(0x00, 0x00, 0x00);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        else {
            graphics.setColor(0xFF, 0xFF, 0xFF);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
    }
    
    /**
     * Each key event is passed on together with its game action from getGameAction.
     */
    public void keyPressed(final int keyCode) {
        this.onKeyDown(keyCode, this.getGameAction(keyCode));
    }
    
    public void keyReleased(final int keyCode) {
        this.onKeyUp(keyCode, this.getGameAction(keyCode));
    }
    
    public void keyRepeated(final int keyCode) {
        this.onKeyRepeat(keyCode, this.getGameAction(keyCode));
    }

    public void tick() {
        try {
            if (!paused) {
                final long currentTime = System.currentTimeMillis();
                final int frameTime = (int) (currentTime - this.lastTickTime);
                this.recordFrameTime(frameTime);
                this.lastTickTime = currentTime;
                this.update(this.averageFrame, totalTime);
                // Repaints only while this canvas is the current Displayable; serviceRepaints
                // blocks until paint has run, so each tick draws the state that update just
                // produced.
                if (Display.getDisplay(midlet).getCurrent() == this) {
                    this.repaint();
                    this.serviceRepaints();
                }
                // Both branches sleep 10 ms and then yield, so the loop does not spin while paused
                // and the event thread gets time to run.
                Thread.sleep(10L);
            }
            else {
                Thread.sleep(10L);
            }
            Thread.yield();
        }
        catch (Exception ex) {
            // Exceptions are printed and dropped, so one failed frame does not end the caller's
            // loop.
            ex.printStackTrace();
        }
    }
}
