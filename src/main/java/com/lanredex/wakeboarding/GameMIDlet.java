/*
 * Runs one worker thread that ticks whichever of two screens is current and switches between them:
 * screen 0 is the GameCanvas and screen 1 the GameHost. The constructor builds and loads both
 * screens, loads the music and gives the GameHost to the GameCanvas as its ride session. On its
 * first call, startApp shows screen 0 and starts the thread. The loop moves to screen 1 when
 * gameplay.rideStarted is set, and back to screen 0 when the host reports it is finished. A stop
 * request, from destroyApp or requestStop, is handled inside the loop, which stops the current
 * screen, releases both screens and ends the MIDlet.
 */
package com.lanredex.wakeboarding;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameHost;
import unnamed.MusicPlayer;
import unnamed.ScreenMetrics;

public class GameMIDlet extends MIDlet implements Runnable {
    private Display display;
    private GameHost mainMenu;
    private GameCanvas gameplay;

    private Thread thread;

    private boolean firstStart = true;
    /**
     * -1 means no screen has been shown yet, so the first showGame has no menu to stop.
     */
    private int currentScreen = -1;
    /**
     * Both flags are volatile because the lifecycle thread writes stopRequested while the worker
     * loop reads it.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean finished = false;

    public GameMIDlet() {
        try {
            display = Display.getDisplay(this);
            gameplay = new GameCanvas();
            gameplay.midlet = this;
            gameplay.load(null);
            final ScreenMetrics metrics = new ScreenMetrics();
            mainMenu = new GameHost();
            mainMenu.midlet = this;
            mainMenu.load(metrics);
            MusicPlayer.loadTrack(this);
            gameplay.rideSession = mainMenu;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Construction failed part way, so the MIDlet ends rather than run with half-built
            // screens.
            notifyDestroyed();
        }
    }

    public void startApp() {
        try {
            if (firstStart) {
                firstStart = false;
                switchScreen(0);
            }
            else if (currentScreen == 0) {
                // Later calls follow pauseApp, so the screen that was current is resumed rather
                // than started again.
                gameplay.resume();
            }
            else {
                mainMenu.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyDestroyed();
            return;
        }
        // The loop thread is made only once; a resume after a pause reuses it.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void pauseApp() {
        if (currentScreen == 0) {
            gameplay.pause();
        }
        else {
            mainMenu.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        stopRequested = true;
        try {
            if (thread != null) {
                // Waits until the loop has seen stopRequested, stopped the current screen and
                // released both screens.
                thread.join();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Ids other than 0 and 1 are ignored.
     */
    private synchronized void switchScreen(int id)    {
        if (id == 0) {
            showGame();
        }
        if (id == 1) {
            showMenu();
        }
    }

    private synchronized void showGame()  {
        if (currentScreen == 1) {
            mainMenu.stop();
        }
        currentScreen = 0;
        gameplay.start();
        display.setCurrent(gameplay);
    }

    private synchronized void showMenu() {
        if (currentScreen == 0) {
            gameplay.stop();
        }
        currentScreen = 1;
        mainMenu.start();
        display.setCurrent(mainMenu);
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void run() {
        while (!finished) {
            if (currentScreen == 0) {
                gameplay.tick();
                if (gameplay.rideStarted) {
                    switchScreen(1);
                }
            }
            else if (currentScreen == 1) {
                mainMenu.tick();
                if (mainMenu.isFinished()) {
                    switchScreen(0);
                }
            }
            // The stop is checked after the tick, so the current frame completes before its screen
            // is stopped.
            if (stopRequested) {
                if (currentScreen == 0) {
                    gameplay.stop();
                }
                else {
                    mainMenu.stop();
                }
                finished = true;
            }
        }
        mainMenu.release();
        gameplay.release();
        notifyDestroyed();
    }
}
