/*
 * Runs the game's front end on a menu canvas: a staged startup, then a menu state machine that
 * leads into rides and shows their results. Each accepted frame, render() either performs one
 * startup step or passes the packed key state to the active menu object, draws it, clears the keys
 * and calls dispatchState(). dispatchState() reads the menu's selected code for the current
 * activeMenu state and moves between screens through switchState(). Progress, unlocks and high
 * scores live in the shared LevelProgress table, which is read, updated and saved for the chosen
 * rider and level. A ride is handed to rideSession, and start() shows its results when the canvas
 * resumes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends BaseCanvas {
    private final int stateMainMenu = 0;
    private final int stateRiderSelect = 1;
    private final int stateLevelSelect = 2;
    private final int stateRide = 3;
    private final int stateRideIntro = 4;
    private final int stateResults = 5;
    private final int stateOptions = 6;
    private final int stateCredits = 7;
    private final int stateQuitConfirm = 9;
    private final int stateHelp = 10;
    private final int stateHelpInfo = 11;
    private final int stateResetPrompt = 12;
    private final int stateResetConfirm = 13;
    private final int stateHighScores = 14;
    private final int stateLevelUnlock = 16;
    private final int stateBonusSelect = 17;
    private final int stateFinalCongrats = 18;
    private final int initialMenuIndex = 0;
    private final int stateSplash = 1;
    private final int stateRiderMenu = 2;
    private final int stateScoreMenu = 3;
    private final int scoreThreshold = 100;

    /**
     * Number of playable levels; sizes levelImages and bounds the level and high score cursors,
     * which wrap between 0 and levelCount-1.
     */
    public static int levelCount = 5;

    /**
     * elapsedTime sums every frameTime and drives the 3000-unit splash waits; lastFrameTime is the
     * totalTime of the last accepted frame.
     */
    private int elapsedTime, lastFrameTime;
    /**
     * Startup progress for render(): 0 to 6 are loading steps, and 7 or more means the menus are
     * running.
     */
    private int loadStep;
    private boolean frameDue;
    public GameScreen rideSession;
    private boolean titleDrawn;
    private boolean goLeft, goRight, goUp, goDown, fireDown, menuDown;
    /**
     * gameMode is the main menu index 0, 1 or 2; activeMenu holds the state number that
     * dispatchState switches on; levelCursor and riderCursor index the chosen level and rider.
     */
    private int gameMode, activeMenu, levelCursor, riderCursor;
    /**
     * Goal ids per level row, indexed by levelCursor; ride results and progress flags line up with
     * these rows by position.
     */
    private int[][] goalIds = {{8, 10, 1, 6, 5, 7}, {20, 2, 11, 1, 6, 5, 7}, {14, 13, 3, 1, 6, 5, 7}, {12, 21, 4, 1, 6, 5, 7}, {9, 18, 17, 1, 6, 5, 7}, {1}};
    private Image[] levelImages = new Image[levelCount];
    private Image backgroundImage, playersImage, splashImage, menuArrowsImage, mainMenuBoardsImage, titleImage, menuHeaderImage, menuFooterImage, mainMenuSelectionImage, titleBannerImage;
    public boolean rideStarted, cheatEnabled;
    private LoadingScreen currentMenu;
    private SpotPicker riderMenu;
    private ScrollWheel mainMenu;
    private ListMenu confirmMenu;
    private TextListScreen textPanel;
    private LevelProgress scoreTable;
    private int screenWidth, screenHeight;
    private Font menuFont;
    /**
     * highScoreCursor is the level shown on the high score screen; resultsTimer counts result
     * frames down; resetCareerIndex is the reset menu choice; unlockResult is 0 for no unlock, 1
     * for the next level and 2 for all levels.
     */
    private int highScoreCursor, resultScore, resultsTimer, resetCareerIndex, unlockResult;

    /**
     * Commands are ignored; all input arrives through onKeyDown.
     */
    public synchronized void commandAction(Command cmd, Displayable s) {
    }

    /**
     * Prepares state before the first frame: it reads the cheat flag, fixes the screen size,
     * builds the progress table and loads only the title image, leaving the rest to render's
     * startup steps.
     */
    public void load(Object data) throws Exception {
        super.load(data);
        try {
            // A missing property makes s null, so equals throws and the catch leaves cheatEnabled
            // false; only the exact strings "true" and "TRUE" turn it on.
            String s = super.midlet.getAppProperty("SUMEA-Cheat");
            if (s.equals("true") || s.equals("TRUE")) {
                cheatEnabled = true;
            }
        } catch (Exception e) {
            cheatEnabled = false;
        }
        screenWidth = 176;
        screenHeight = 208;
        titleDrawn = false;
        loadStep = 0;
        // The table is built with levelCount levels and seven per-rider entries; each entry is
        // reset without saving, which gives defaults until loadLevel reads the stored data during
        // startup.
        scoreTable = new LevelProgress(levelCount, 7, this);
        for (int i = 0; i < 7; ++i)
            scoreTable.resetLevel(i, false);
        try {
            loadImages(0);
        } catch (Exception e) {
            e.printStackTrace();
            titleImage = null;
        }
        menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * When activeMenu is 4, a ride was started from the level goals screen, so resuming the canvas
     * builds the results text and opens state 5 on the text panel.
     */
    public void start() {
        super.start();
        lastFrameTime = 0;
        rideStarted = false;
        if (activeMenu == 4) {
            showResults();
            switchState(5, 3, true);
        }
    }

    /**
     * Time gate: frameDue is set only when totalTime has advanced at least 100 past the last
     * accepted value, so render draws at most once per 100 units, e.g. accepted at 1000, the next
     * frame is allowed at 1100 or later. frameTime keeps accumulating on every call regardless.
     */
    public synchronized void update(int frameTime, int totalTime) {
        elapsedTime += frameTime;
        frameDue = false;
        if (totalTime - lastFrameTime < 100)
            return;
        lastFrameTime = totalTime;
        frameDue = true;
    }

    /**
     * Each accepted frame advances at most one startup step, so loading is spread across frames.
     * Steps 0, 2 and 4 draw something, while steps 1, 3, 5 and 6 only load or build.
     */
    public synchronized void render(Graphics g) {
        if (!frameDue)
            return;
        g.setFont(menuFont);
        // Step 0 paints the title centred on black once, so it stays visible while the next steps
        // load.
        if (loadStep == 0) {
            if (!titleDrawn) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (titleImage != null)
                    g.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                titleDrawn = true;
                loadStep++;
            }
            return;
        }
        if (loadStep == 1) {
            // Clearing elapsedTime here starts the 3000-unit title wait that step 2 checks.
            elapsedTime = 0;
            loadImages(1);
            loadStep++;
            return;
        }
        if (loadStep == 2) {
            if (elapsedTime > 3000) {
                // The title reference is dropped before the splash is drawn, so its memory can be
                // reclaimed before more images are loaded.
                titleImage = null;
                System.gc();
                titleImage = null;
                System.gc();
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                loadStep++;
                elapsedTime = 0;
            }
            return;
        }
        if (loadStep == 3) {
            // Only the first three rider entries are read here, and the rest wait until step 5, so
            // the load is split across frames.
            for (int i = 0; i < 3; ++i)
                scoreTable.loadLevel(i);
            loadStep++;
            return;
        }
        if (loadStep == 4) {
            // elapsedTime was reset when the splash was drawn, so this waits another 3000 units
            // with the splash still on screen.
            if (elapsedTime > 3000) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.drawString("Laden...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                loadStep++;
                splashImage = null;
                System.gc();
                splashImage = null;
                System.gc();
            }
        } else {
            if (loadStep == 5) {
                // The level, player and menu images must exist before step 6, because the menu
                // constructors take them as arguments.
                loadImages(2);
                loadImages(3);
                scoreTable.loadHighScores();
                for (int i = 3; i < 7; ++i)
                    scoreTable.loadLevel(i);
                loadStep++;
                return;
            }
            if (loadStep == 6) {
                // Every menu object shares the same header, footer, arrow and background images,
                // so those must not be released while the menus are in use.
                mainMenu = new ScrollWheel(titleBannerImage, mainMenuBoardsImage, mainMenuSelectionImage, backgroundImage);
                mainMenu.setTitle("");
                confirmMenu = new ListMenu(menuHeaderImage, menuFooterImage, menuArrowsImage, backgroundImage, levelImages[0]);
                riderMenu = new SpotPicker(menuHeaderImage, menuFooterImage, menuArrowsImage, backgroundImage, playersImage, Texts.riderNames, scoreTable);
                textPanel = new TextListScreen(menuHeaderImage, menuFooterImage, menuArrowsImage, backgroundImage, levelImages[0], menuFont);
                showMainMenu();
                loadStep++;
                return;
            }
            // Pack the pressed keys into the bit mask the menus expect
            int flags = 0;
            if (goLeft)
                flags |= 1;
            if (goRight)
                flags |= 2;
            if (goUp)
                flags |= 4;
            if (goDown)
                flags |= 8;
            if (fireDown)
                flags |= 32;
            if (menuDown)
                flags |= 16;
            // The active menu first takes the keys and updates its selected code; dispatchState
            // then reads that code in the same frame.
            currentMenu.handleKey(flags);
            currentMenu.tick();
            currentMenu.render(g);
            // Keys are cleared after each menu frame, so a single press acts only once even if the
            // key flags were set several times between frames.
            clearKeys();
            dispatchState();
        }
    }

    /**
     * menuType picks the menu object: 0 is the main wheel, 1 the rider picker, 2 the list menu and
     * 3 the text panel. Any other value keeps the current menu. With reset, the chosen menu's
     * progress is reset, which clears a selection left over from the last visit.
     */
    public void switchState(int target, int menuType, boolean reset) {
        activeMenu = target;
        if (menuType == 0)
            currentMenu = mainMenu;
        else if (menuType == 2)
            currentMenu = confirmMenu;
        else if (menuType == 1)
            currentMenu = riderMenu;
        else if (menuType == 3)
            currentMenu = textPanel;
        if (reset)
            currentMenu.resetProgress();
    }

    /**
     * Maps activeMenu to its handler. State 4 is the running ride and gets no handler, so the
     * canvas waits until start() sees it. Numbers with no case, such as 8 or 15, also do nothing.
     */
    private void dispatchState() {
        switch (activeMenu) {
            case 0:
                handleMainMenu();
                break;
            case 1:
                handleRiderSelect();
                break;
            case 2:
                handleLevelSelect();
                break;
            case 3:
                handleRideStart();
                break;
            case 4:
            default:
                break;
            case 5:
                updateResultsTimer();
                break;
            case 6:
                handleOptions();
                break;
            case 7:
                handleCredits();
                break;
            case 9:
                handleQuitConfirm();
                break;
            case 10:
                handleHowTo();
                break;
            case 11:
                handleHelpInfo();
                break;
            case 12:
                handleResetCareer();
                break;
            case 13:
                handleResetConfirm();
                break;
            case 14:
                handleHighScores();
                break;
            case 16:
                handleLevelUnlock();
                break;
            case 17:
                handleBonusSelect();
                break;
            case 18:
                handleFinalCongrats();
        }
    }

    private void showMainMenu() {
        mainMenu.setCorners(false, true);
        switchState(0, 0, true);
    }

    private void handleMainMenu() {
        // In every handler, -2 is a confirm and -3 is back, while -4 and -5 step a cursor down and
        // up.
        int cmd = currentMenu.selected;
        if (cmd == -2) {
            int sel = mainMenu.currentIndex();
            // Indices 0 to 2 start rider selection with that index as gameMode: 0 is career, 1 is
            // the timed combo run and 2 is balloons. Index 3 opens help, 4 high scores, 5 options
            // and 6 quit.
            if (sel == 1)
                showRiderSelect(1);
            else if (sel == 2)
                showRiderSelect(2);
            else if (sel == 0)
                showRiderSelect(0);
            else if (sel == 5)
                showOptions();
            else if (sel == 4) {
                highScoreCursor = 0;
                // highScoreCursor is reset first, so the high score screen always opens on level
                // 0.
                showHighScores(0, true);
            } else if (sel == 3)
                showHowTo();
            else if (sel == 6)
                showQuitConfirm();
        }
    }

    private void showHowTo() {
        // Help lists its titles in the list menu, and confirming one opens the matching entry of
        // helpTexts at the same index.
        confirmMenu.setTitle("SO GEHT’S");
        confirmMenu.setItems(Texts.helpTitles);
        confirmMenu.flags = 0;
        confirmMenu.setCorners(true, true);
        confirmMenu.bannerImage = levelImages[0];
        textPanel.lockedImage = levelImages[0];
        switchState(10, 2, true);
    }

    private void handleHowTo() {
        int cmd = currentMenu.selected;
        if (cmd == -2) {
            int idx = confirmMenu.selectedIndex;
            showInfoDialog(Texts.helpTitles[idx], Texts.helpTexts[idx]);
        } else if (cmd == -3)
            showMainMenu();
    }

    private void showInfoDialog(String title, String text) {
        textPanel.setTitle(title);
        textPanel.setText(text);
        textPanel.flags = 0;
        textPanel.setCorners(true, true);
        switchState(11, 3, true);
    }

    private void handleHelpInfo() {
        int cmd = currentMenu.selected;
        // Both confirm and back return to the help list rather than to the main menu.
        if (cmd == -2 || cmd == -3)
            showHowTo();
    }

    /**
     * With fresh, the panel's title, flags and state 14 are set once, without a progress reset.
     * Browsing calls this again with fresh false and only replaces the text and image. The body
     * lists three categories for the level: 0 is best score, 1 is best combo and 2 is balloon
     * score. getFirst gives each value and getSecond gives the rider index, which is looked up in
     * riderNames.
     */
    private void showHighScores(int level, boolean fresh) {
        if (fresh) {
            textPanel.flags = 3;
            textPanel.setTitle("High Scores");
            switchState(14, 3, false);
        }
        int bestScore = scoreTable.getFirst(level, 0);
        int bestCombo = scoreTable.getFirst(level, 1);
        int mostFlags = scoreTable.getFirst(level, 2);
        String rider0 = Texts.riderNames[scoreTable.getSecond(level, 0)];
        String rider1 = Texts.riderNames[scoreTable.getSecond(level, 1)];
        String rider2 = Texts.riderNames[scoreTable.getSecond(level, 2)];
        // The strings use the text panel's inline tokens ($, &2, &3) in the same way as the other
        // screens.
        String body = new StringBuffer().append("&3").append(Texts.levelNames[level]).append("$ $").toString();
        body = new StringBuffer().append(body).append("High score:$&2").toString();
        body = new StringBuffer().append(body).append(bestScore).append("$(").append(rider0).append(")$ $").toString();
        body = new StringBuffer().append(body).append("Beste Combo:$&2").toString();
        body = new StringBuffer().append(body).append(bestCombo).append("$(").append(rider1).append(")$ $").toString();
        body = new StringBuffer().append(body).append("Ballon platzen:$&2").toString();
        body = new StringBuffer().append(body).append(mostFlags).append("$(").append(rider2).append(")").toString();
        textPanel.setCorners(true, true);
        textPanel.setText(body);
        // The panel image follows the browsed level, so each level's backdrop is shown with its
        // scores.
        textPanel.lockedImage = levelImages[level];
        textPanel.locked = false;
    }

    private void handleHighScores() {
        int cmd = currentMenu.selected;
        if (cmd == -2 || cmd == -3)
            showMainMenu();
        // The cursor wraps at both ends: from level 4, -5 goes to 0, and from 0, -4 goes to
        // levelCount-1, which is 4.
        if (cmd == -5) {
            highScoreCursor++;
            if (highScoreCursor >= levelCount)
                highScoreCursor = 0;
            showHighScores(highScoreCursor, false);
        }
        if (cmd == -4) {
            --highScoreCursor;
            if (highScoreCursor < 0)
                highScoreCursor = levelCount - 1;
            showHighScores(highScoreCursor, false);
        }
    }

    private void showQuitConfirm() {
        confirmMenu.setTitle("Wirklich beenden?");
        confirmMenu.setItems(Texts.confirmOptions);
        confirmMenu.setCorners(true, true);
        confirmMenu.bannerImage = levelImages[0];
        switchState(9, 2, true);
    }

    private void handleQuitConfirm() {
        int cmd = currentMenu.selected;
        if (cmd == -2) {
            // Only list index 1 stops the application; any other confirmed entry returns to the
            // main menu.
            if (confirmMenu.selectedIndex == 1)
                super.midlet.requestStop();
            else
                showMainMenu();
        } else if (cmd == -3)
            showMainMenu();
    }

    private void showOptions() {
        confirmMenu.setTitle("Optionen");
        confirmMenu.setItems(Texts.resetMenuLabels);
        confirmMenu.flags = 0;
        confirmMenu.setCorners(true, true);
        confirmMenu.bannerImage = levelImages[0];
        textPanel.flags = 0;
        textPanel.lockedImage = levelImages[0];
        textPanel.locked = false;
        switchState(6, 2, true);
    }

    private void handleOptions() {
        int cmd = currentMenu.selected;
        if (cmd == -2) {
            int idx = confirmMenu.selectedIndex;
            // Index 0 opens the reset flow. Index 1 shows an info text built around the
            // MIDlet-Version property, and other indices do nothing.
            if (idx == 0)
                showResetCareer();
            else if (idx == 1) {
                String appVersion = super.midlet.getAppProperty("MIDlet-Version");
                showMessageDialog("INFO", new StringBuffer().append("Wakeboarding Unleashed$mit$Shaun Murray$ $Version ").append(appVersion).append("$ $Kundendienst:$E-Mail-Adresse: support@publisher.example Mitherausgeber: Acme Games Ltd. u. Blue Harbor Ltd. Entwickelt von: Pine Studio (c) 2003 Acme Games Ltd. u. verbundenen Unternehmen. Alle Rechte vorbehalten. Acme Games ist eine eingetragene Marke u. Wakeboarding Unleashed ist eine Marke von Acme Games Ltd., u. verbundenen Unternehmen. Shaun Murray ist eine Marke von Shaun Murray. Alle anderen Marken u. Handelsnamen sind Eigentum der entsprechenden Besitzer.").toString());
            }
        } else if (cmd == -3)
            showMainMenu();
    }

    /**
     * Info texts use state 7, whose handler goes back to the options menu rather than to the main
     * menu.
     */
    private void showMessageDialog(String title, String text) {
        textPanel.setTitle(title);
        textPanel.setText(text);
        textPanel.setCorners(true, true);
        textPanel.lockedImage = levelImages[0];
        textPanel.locked = false;
        switchState(7, 3, true);
    }

    private void handleCredits() {
        int cmd = currentMenu.selected;
        if (cmd == -2 || cmd == -3)
            showOptions();
    }

    /**
     * The mode is remembered here, so backing out of level select returns to this screen with the
     * same mode.
     */
    private void showRiderSelect(int mode) {
        riderMenu.flags = 0;
        riderMenu.setCorners(true, true);
        gameMode = mode;
        riderMenu.setSpotMode(true);
        riderMenu.setTitle("Rider auswählen");
        switchState(1, 1, true);
    }

    private void handleRiderSelect() {
        int cmd = currentMenu.selected;
        if (cmd == -2) {
            // The picked spot becomes the rider index used for every later progress, unlock and
            // high score lookup.
            riderCursor = riderMenu.selectedSpot;
            levelCursor = 0;
            textPanel.setTitle("Level auswählen");
            showLevelInfo(levelCursor);
            switchState(2, 3, true);
        } else if (cmd == -3)
            showMainMenu();
    }

    /**
     * A level counts as locked when the rider's rating is below its index. For example, rating 2
     * leaves levels 0 to 2 open and 3 and 4 locked. The cheat flag unlocks every level.
     */
    private void showLevelInfo(int idx) {
        textPanel.lockedImage = levelImages[idx];
        textPanel.flags = 3;
        textPanel.setCorners(true, true);
        boolean locked = scoreTable.getRating(riderCursor) < idx;
        if (cheatEnabled)
            locked = false;
        // In career mode a locked level shows the goals earned against the threshold it needs.
        // Other modes instead point the player to career mode with this rider.
        if (gameMode == 0) {
            textPanel.locked = locked;
            String name = Texts.levelNames[idx];
            String text;
            if (locked) {
                int earned = scoreTable.countFlags(riderCursor);
                int needed = scoreTable.getThreshold(idx);
                text = new StringBuffer().append(name).append("$ $&2").append(earned).append("von ").append(needed).append("Zielen erreicht").toString();
            } else
                text = new StringBuffer().append(name).append(" $ $").append(Texts.levelDescriptions[levelCursor]).toString();
            textPanel.setText(text);
        } else {
            String name;
            if (locked) {
                name = Texts.levelNames[idx];
                name = new StringBuffer().append(name).append("$ $").toString();
                name = new StringBuffer().append(name).append("Level entsperren mit ").toString();
                name = new StringBuffer().append(name).append(Texts.riderNames[riderCursor]).toString();
                name = new StringBuffer().append(name).append("im Karriere-Modus.").toString();
            } else {
                name = Texts.levelNames[idx];
                name = new StringBuffer().append(name).append("$ $").toString();
                name = new StringBuffer().append(name).append(Texts.levelDescriptions[idx]).toString();
            }
            textPanel.locked = locked;
            textPanel.setText(name);
        }
    }

    /**
     * Stepping only redraws the info. Confirming repeats the unlock test from showLevelInfo, so a
     * locked level cannot be entered, and a confirm on it leaves the screen unchanged.
     */
    private void handleLevelSelect() {
        int cmd = currentMenu.selected;
        if (cmd == -4) {
            levelCursor--;
            if (levelCursor < 0)
                levelCursor = levelCount - 1;
            showLevelInfo(levelCursor);
        } else if (cmd == -5) {
            levelCursor++;
            if (levelCursor > levelCount - 1)
                levelCursor = 0;
            showLevelInfo(levelCursor);
        } else if (cmd == -2) {
            boolean available = scoreTable.getRating(riderCursor) >= levelCursor;
            if (cheatEnabled)
                available = true;
            if (available) {
                showLevelGoals();
                switchState(3, 3, true);
            }
        } else if (cmd == -3)
            showRiderSelect(gameMode);
    }

    private void showLevelGoals() {
        textPanel.setTitle("Level-Ziele");
        textPanel.flags = 0;
        textPanel.setCorners(true, true);
        // Modes 1 and 2 show fixed rules. Career shows the level's goals with the unfinished ones
        // listed first.
        if (gameMode == 1)
            textPanel.setText("Du hast 3 Minuten, um eine Combo aus deinen besten Tricks zusammenzustellen.");
        else if (gameMode == 2)
            textPanel.setText("Sammel Ballons, um die Punkte für Tricks zu vervielfachen!$ $Grün = 0.5x$Gelb = 1.0x$Rot = 2.0x");
        else
            textPanel.setText(buildLevelSummary(true));
        textPanel.locked = false;
    }

    private void handleRideStart() {
        int cmd = currentMenu.selected;
        if (cmd == -2) {
            // activeMenu is set to 4 before the ride is configured, which is the marker start()
            // checks to show results when the canvas comes back.
            activeMenu = 4;
            startRide();
        } else if (cmd == -3) {
            textPanel.setTitle("Level auswählen");
            showLevelInfo(levelCursor);
            switchState(2, 3, true);
        }
    }

    private void startRide() {
        // The session receives the mode and level, every level backdrop, the player image with the
        // rider's stored values, and this level's goal row, along with the progress table so it
        // can check goals.
        rideSession.setModeAndLevel(gameMode, levelCursor);
        rideSession.setBackdrops(levelImages);
        rideSession.setRider(playersImage, scoreTable.getValues(riderCursor), riderCursor);
        rideSession.setGoals(goalIds[levelCursor], scoreTable);
        // start() clears this flag again when the canvas resumes.
        rideStarted = true;
    }

    /**
     * Builds the result text and updates the high score categories. Balloon mode writes the
     * multiplied total to category 2, and other modes write the raw score to category 0. Both
     * write the best combo to category 1. The table is saved only when at least one record was
     * beaten.
     */
    private void showResults() {
        textPanel.setCorners(true, true);
        if (gameMode == 2) {
            int[] counts = rideSession.getBalloonCounts();
            int redCount = counts[0];
            int yellowCount = counts[1];
            int greenCount = counts[2];
            int baseScore = rideSession.getTotalScore();
            textPanel.setTitle("Punktestand");
            String body = "Punkte:$&2";
            body = new StringBuffer().append(body).append(baseScore).toString();
            body = new StringBuffer().append(body).append("$ $").toString();
            body = new StringBuffer().append(body).append(greenCount).append("Grün (0.5x)").toString();
            body = new StringBuffer().append(body).append("$ $").toString();
            body = new StringBuffer().append(body).append(yellowCount).append("Gelb (1x)").toString();
            body = new StringBuffer().append(body).append("$ $").toString();
            body = new StringBuffer().append(body).append(redCount).append("Rot (2x)").toString();
            body = new StringBuffer().append(body).append("$ $").toString();
            body = new StringBuffer().append(body).append("Gesamtpunkte:$&2").toString();
            // The weights 1, 2 and 4 divided by 2 give 0.5x, 1x and 2x per balloon. For example,
            // base 1000 with 2 green, 1 yellow and 1 red gives 1000*(2+2+4)/2 = 4000. With no
            // balloons the total is 0.
            int finalScore = baseScore * (greenCount + 2 * yellowCount + 4 * redCount) / 2;
            resultScore = finalScore;
            body = new StringBuffer().append(body).append("").append(finalScore).toString();
            textPanel.setText(body);
            int combo = rideSession.getBestComboScore();
            boolean isRecord = false;
            if (finalScore > scoreTable.getFirst(levelCursor, 2)) {
                scoreTable.setPair(levelCursor, 2, finalScore, riderCursor);
                isRecord = true;
            }
            if (combo > scoreTable.getFirst(levelCursor, 1)) {
                scoreTable.setPair(levelCursor, 1, combo, riderCursor);
                isRecord = true;
            }
            if (isRecord)
                scoreTable.saveHighScores();
        } else {
            textPanel.setTitle("Punktestand");
            int baseScore = rideSession.getTotalScore();
            int combo = rideSession.getBestComboScore();
            String body = "Punkte:$&2";
            body = new StringBuffer().append(body).append(baseScore).toString();
            body = new StringBuffer().append(body).append("$ $").toString();
            body = new StringBuffer().append(body).append("Absolvierte Tricks:$&2").toString();
            body = new StringBuffer().append(body).append(rideSession.getTrickCount()).append("tricks").toString();
            body = new StringBuffer().append(body).append("$ $").toString();
            body = new StringBuffer().append(body).append("Beste Combo:$&2").toString();
            body = new StringBuffer().append(body).append(rideSession.getBestCombo()).append("tricks").toString();
            body = new StringBuffer().append(body).append("$ $").toString();
            body = new StringBuffer().append(body).append("Combo-Punkte:$&2").toString();
            body = new StringBuffer().append(body).append(combo).toString();
            textPanel.setText(body);
            boolean isRecord = false;
            if (baseScore > scoreTable.getFirst(levelCursor, 0)) {
                scoreTable.setPair(levelCursor, 0, baseScore, riderCursor);
                isRecord = true;
            }
            if (combo > scoreTable.getFirst(levelCursor, 1)) {
                scoreTable.setPair(levelCursor, 1, combo, riderCursor);
                isRecord = true;
            }
            if (isRecord)
                scoreTable.saveHighScores();
        }
        // The result screen waits 20 dispatched frames before it accepts input; see
        // updateResultsTimer.
        resultsTimer = 20;
    }

    /**
     * Runs once per menu frame. Starting from 20, the count reaches 0 on the 20th frame, and from
     * the 21st frame a confirm or back leaves the screen. Input during the countdown is ignored,
     * so the results cannot be skipped before the goals are recorded.
     */
    private void updateResultsTimer() {
        --resultsTimer;
        if (resultsTimer == 0) {
            // The met goals are recorded exactly once, on the frame where the count reaches
            // zero, and only in career mode (gameMode 0).
            if (gameMode == 0)
                recordMetGoals();
        } else if (resultsTimer < 0) {
            int cmd = currentMenu.selected;
            if (cmd == -2 || cmd == -3) {
                // Career mode goes on to the goal and unlock summary, while other modes go
                // straight back to level select on the same level.
                if (gameMode == 0)
                    showLevelUnlock();
                else {
                    textPanel.setTitle("Level auswählen");
                    showLevelInfo(levelCursor);
                    switchState(2, 3, true);
                }
            }
        }
    }

    private void showResetCareer() {
        confirmMenu.setTitle("Karieren zurücksetzen");
        confirmMenu.setItems(Texts.riderNamesWithAll);
        switchState(12, 2, true);
    }

    /**
     * The confirmed index is kept for handleResetConfirm, and the same list menu is reused for the
     * yes/no question.
     */
    private void handleResetCareer() {
        confirmMenu.setCorners(true, true);
        int cmd = currentMenu.selected;
        if (cmd == -2) {
            resetCareerIndex = confirmMenu.selectedIndex;
            confirmMenu.setTitle("Ganz sicher?");
            confirmMenu.setItems(Texts.resetOptions);
            switchState(13, 2, true);
        } else if (cmd == -3)
            showOptions();
    }

    /**
     * Only a confirm leaves this screen. Index 1 means yes. Otherwise nothing is reset and the
     * options menu returns.
     */
    private void handleResetConfirm() {
        int cmd = currentMenu.selected;
        if (cmd == -2) {
            boolean confirmed = confirmMenu.selectedIndex == 1;
            if (confirmed) {
                // The last entry of riderNamesWithAll stands for all riders, so all seven entries
                // are reset and saved. Any other index resets that one rider.
                if (resetCareerIndex == Texts.riderNamesWithAll.length - 1) {
                    for (int i = 0; i < 7; ++i)
                        scoreTable.resetLevel(i, true);
                } else
                    scoreTable.resetLevel(resetCareerIndex, true);
            }
            showOptions();
        }
    }

    /**
     * Collects the goals met in the ride into an array of goal ids and hands them to the table,
     * which saves them only if any were met. For example, the row {8, 10, 1, 6, 5, 7} with the
     * buffer {0, 1, 0, 0, 1, 0} adds {10, 5}.
     */
    private void recordMetGoals() {
        int[] buffer = rideSession.collectMetGoals();
        // Each entry of the buffer lines up by position with goalIds[levelCursor]; a nonzero
        // entry means that goal was met in this ride.
        int total = goalIds[levelCursor].length;
        int newCount = 0;
        for (int i = 0; i < total; ++i) {
            if (buffer[i] != 0)
                newCount++;
        }
        // The rating is read before the flags are added, so a rise after addFlags shows that this
        // ride unlocked a level.
        int beforeRating = scoreTable.getRating(riderCursor);
        if (newCount > 0) {
            int[] newGoals = new int[newCount];
            int count = 0;
            for (int i = 0; i < total; ++i) {
                int goalId = goalIds[levelCursor][i];
                if (buffer[i] != 0)
                    newGoals[count++] = goalId;
            }
            scoreTable.addFlags(riderCursor, levelCursor, newGoals);
            scoreTable.saveLevel(riderCursor);
        }
        unlockResult = 0;
        if (scoreTable.getRating(riderCursor) > beforeRating)
            unlockResult = 1;
    }

    /**
     * When a level was unlocked and the rating now equals levelCount, every level is open and
     * unlockResult becomes 2. Otherwise levelCursor moves to the next level and unlockResult stays
     * 1. This is the only place the cursor advances past a finished level.
     */
    private void showLevelUnlock() {
        textPanel.setCorners(true, true);
        textPanel.setTitle("Level-Ziele");
        String body = buildLevelSummary(false);
        if (unlockResult > 0) {
            if (scoreTable.getRating(riderCursor) == levelCount) {
                body = new StringBuffer().append(body).append("$&3Alle Levels$&3entsperrt!").toString();
                unlockResult = 2;
            } else {
                levelCursor++;
                body = new StringBuffer().append(body).append("$&3Nächstes Level$&3entsperrt!").toString();
            }
        } else
            body = new StringBuffer().append(body).append("$&3Keine neuen Levels$&3entsperrt").toString();
        textPanel.setText(body);
        switchState(16, 3, true);
    }

    /**
     * Both lists use the same level and rider. The goals screen before a ride puts unfinished
     * goals first, and the summary after a ride puts finished goals first.
     */
    private String buildLevelSummary(boolean completedFirst) {
        String text = Texts.levelNames[levelCursor];
        if (completedFirst) {
            text = new StringBuffer().append(text).append("$ $").toString();
            text = new StringBuffer().append(text).append(buildIncompleteList()).toString();
            text = new StringBuffer().append(text).append("$").toString();
            text = new StringBuffer().append(text).append(buildCompletedList()).toString();
        } else {
            text = new StringBuffer().append(text).append("$ $").toString();
            text = new StringBuffer().append(text).append(buildCompletedList()).toString();
            text = new StringBuffer().append(text).append("$").toString();
            text = new StringBuffer().append(text).append(buildIncompleteList()).toString();
        }
        return text;
    }

    /**
     * Lists the labels of the level's goals that the rider's progress already has flagged, in
     * goalIds order, and adds a fallback line when none are flagged.
     */
    private String buildCompletedList() {
        String text = "&2Abgeschlossen:$ $";
        int shown = 0;
        for (int i = 0; i < goalIds[levelCursor].length; ++i) {
            int goalId = goalIds[levelCursor][i];
            if (scoreTable.hasFlag(riderCursor, levelCursor, goalId)) {
                text = new StringBuffer().append(text).append(getItemAltLabel(goalId, levelCursor)).toString();
                text = new StringBuffer().append(text).append("$").toString();
                shown++;
            }
        }
        if (shown == 0)
            text = new StringBuffer().append(text).append("Nichts!$").toString();
        return text;
    }

    /**
     * The complement of buildCompletedList: it lists the goals of the row that are not flagged
     * yet.
     */
    private String buildIncompleteList() {
        String text = "&2Nicht abgeschlossen:$ $";
        int shown = 0;
        for (int i = 0; i < goalIds[levelCursor].length; ++i) {
            int goalId = goalIds[levelCursor][i];
            if (!scoreTable.hasFlag(riderCursor, levelCursor, goalId)) {
                text = new StringBuffer().append(text).append(getItemAltLabel(goalId, levelCursor)).toString();
                text = new StringBuffer().append(text).append("$").toString();
                shown++;
            }
        }
        if (shown == 0)
            text = new StringBuffer().append(text).append("Nichts!$").toString();
        return text;
    }

    private void handleLevelUnlock() {
        int cmd = currentMenu.selected;
        // unlockResult picks the next screen: 1 goes to the score bonus on the rider picker, 2 to
        // the final message, and 0 back to level select.
        if (cmd == -2 || cmd == -3) {
            if (unlockResult == 1) {
                showCongratulations();
                switchState(17, 1, true);
            } else if (unlockResult == 2)
                showFinalCongrats();
            else {
                textPanel.setTitle("Level auswählen");
                showLevelInfo(levelCursor);
                switchState(2, 3, true);
            }
        }
    }

    private void showFinalCongrats() {
        textPanel.setCorners(false, true);
        textPanel.setText("&3Herzlichen Glückwunsch!$ $Du hast es geschafft und bist auf dem Höhepunkt deiner Wakeboarding-Karriere! Übertriff deinen Rekord in den Modi 'Schnellspiel' und 'Ballon platzen'!");
        textPanel.flags = 0;
        switchState(18, 3, true);
    }

    /**
     * Returns the rider picker to its normal mode before level select, because showCongratulations
     * left it in spot-less active mode.
     */
    private void handleFinalCongrats() {
        int cmd = currentMenu.selected;
        if (cmd == -2 || cmd == -3) {
            riderMenu.setSpotMode(false);
            riderMenu.setActive(false, 0);
            textPanel.setTitle("Level auswählen");
            showLevelInfo(levelCursor);
            switchState(2, 3, true);
        }
    }

    /**
     * Gives 1 to 4 points: 1 as a base, plus one for each score goal reached. For example, with
     * goals 5000, 10000 and 20000, a score of 12000 gives 3. The cheat flag replaces this with
     * 666. The points go to the rider picker through setActive.
     */
    private void showCongratulations() {
        riderMenu.setTitle("Höhere Punkte hinzufügen");
        riderMenu.setSpotMode(false);
        int score = rideSession.getTotalScore();
        // The score goal tables are read at levelCursor-1, which is the level just completed. This is
        // valid because this path runs only after the cursor was advanced in showLevelUnlock, so
        // levelCursor is at least 1.
        int bronze = super.highScoreGoals[levelCursor - 1];
        int silver = super.proScoreGoals[levelCursor - 1];
        int gold = super.sickScoreGoals[levelCursor - 1];
        int medals = 1;
        if (score >= bronze)
            medals++;
        if (score >= silver)
            medals++;
        if (score >= gold)
            medals++;
        if (cheatEnabled)
            medals = 666;
        riderMenu.setActive(true, medals);
    }

    /**
     * The rider's entry is saved here, after the picker has taken the bonus, and the picker is
     * then reset to normal mode before level select.
     */
    private void handleBonusSelect() {
        int cmd = currentMenu.selected;
        if (cmd == -2 || cmd == -3) {
            scoreTable.saveLevel(riderCursor);
            riderMenu.setSpotMode(false);
            riderMenu.setActive(false, 0);
            textPanel.setTitle("Level auswählen");
            showLevelInfo(levelCursor);
            switchState(2, 3, true);
        }
    }

    /**
     * Each event sets at most one flag, checked in this order: raw key code -7, raw key code -6,
     * then the game actions. Flags from several presses between frames add up until clearKeys
     * runs.
     */
    public void onKeyDown(int keyCode, int gameCode) {
        int pauseKey = -6;
        if (keyCode == -7)
            menuDown = true;
        else if (keyCode == pauseKey)
            fireDown = true;
        else if (gameCode == UP)
            goUp = true;
        else if (gameCode == DOWN)
            goDown = true;
        else if (gameCode == LEFT)
            goLeft = true;
        else if (gameCode == RIGHT)
            goRight = true;
    }

    public void clearKeys() {
        fireDown = false;
        menuDown = false;
        goUp = false;
        goDown = false;
        goLeft = false;
        goRight = false;
    }

    public void release() {
        super.release();
    }

    public void showNotify() {
        super.showNotify();
    }

    public void resume() {
        super.resume();
    }

    public void stop() {
        super.stop();
    }

    /**
     * Loads one group of images per phase. The null checks let a phase run again without reloading
     * images it already has. A failed load prints the error and leaves that field null, along with
     * any later fields in the same phase.
     */
    private synchronized void loadImages(int phase) {
        try {
            if (phase == 0) {
                titleImage = Image.createImage("/title.png");
                // The title is copied into a 176x75 mutable image, so the main menu banner keeps
                // the top strip of the title after titleImage is released in startup step 2.
                titleBannerImage = Image.createImage(176, 75);
                titleBannerImage.getGraphics().drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (phase == 1) {
                if (splashImage == null)
                    splashImage = Image.createImage("/splash.png");
            } else if (phase == 2) {
                if (playersImage == null)
                    playersImage = Image.createImage("/players.png");
                if (levelImages[0] == null)
                    levelImages[0] = Image.createImage("/laketahoe.png");
                if (levelImages[1] == null)
                    levelImages[1] = Image.createImage("/thedelta.png");
                if (levelImages[2] == null)
                    levelImages[2] = Image.createImage("/hongkong.png");
                if (levelImages[3] == null)
                    levelImages[3] = Image.createImage("/lakepowell.png");
                if (levelImages[4] == null)
                    levelImages[4] = Image.createImage("/louisiana.png");
            } else if (phase == 3) {
                if (backgroundImage == null)
                    backgroundImage = Image.createImage("/selectback.png");
                if (menuArrowsImage == null)
                    menuArrowsImage = Image.createImage("/menuarrows.png");
                if (mainMenuSelectionImage == null)
                    mainMenuSelectionImage = Image.createImage("/mainmenuselection.png");
                if (mainMenuBoardsImage == null)
                    mainMenuBoardsImage = Image.createImage("/mainmenuboards.png");
                if (menuHeaderImage == null)
                    menuHeaderImage = Image.createImage("/menuheader.png");
                if (menuFooterImage == null)
                    menuFooterImage = Image.createImage("/menufooter.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
