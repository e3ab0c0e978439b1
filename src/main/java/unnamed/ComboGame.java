/*
 * Runs one sprite's moves across a sloped course and scores them as combos. update advances one
 * tick, picking the airborne, slide, balance or ground branch. It starts animation scripts from
 * SequenceTable, and those scripts also decide when a move is recorded. Moves go into parallel
 * type and point arrays, and recalculate turns them into a point sum and a variety multiplier.
 * finishRound adds points × multiplier / 100 to totalScore when the meter drains or endInput is
 * called. configure must run before update because it loads the speed limits and resets all state.
 * paint draws whichever frame processScript last chose.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ComboGame {
    /**
     * Used only in update: landsOnRail tests a descending position, and railX and railY give the
     * snap point after a hit.
     */
    private GameHost host;
    private boolean noseManual;
    private boolean backGrind;
    private final int fieldHeight = 60;
    private boolean falling;
    public boolean slideActive;
    public boolean tiltActive;
    private boolean dirty;
    private boolean paused;
    /**
     * update sets dirty whenever the action differs from the previous tick's action; script code
     * -2 waits on that flag.
     */
    private int lastInput;
    /**
     * pointValues and entryTypes are parallel arrays holding the current round's entries in slots
     * 0 to size-1; each append writes at size and then increments it, and only clearRound sets
     * size back to zero.
     */
    private int[] pointValues = new int[400];
    private int[] entryTypes = new int[400];
    /**
     * Rebuilt by recalculate; only entry types below 16 are counted, so slots 16 to 19 always stay
     * zero.
     */
    private int[] typeCounts = new int[20];
    private int pendingScore;
    private int entryCount;
    private int multiplier;
    private int size;
    /**
     * Round timer: kind-1 scripts add 30, slide and balance ticks add 3, and update takes 2 per
     * tick; dropping to zero or below finishes the round, and entries started at exactly zero call
     * restart, which sets it to 50.
     */
    public int meter;
    private int manualTicks;
    private int grindTicks;
    public boolean crashed;
    public boolean bigRailCombo;
    public boolean fullGrind;
    private boolean grindFromStart;
    public boolean frontFlipOffWake;
    private boolean manualHeldTenSeconds;
    public boolean tenSecondManual;
    public boolean landedOnRail;
    public boolean tripleTantrum;
    public boolean doubleTantrum;
    public int totalCombo;
    public int bestCombo;
    public int bestScore;
    /**
     * Horizontal position, clamped to ±clampX; slopeTable is read only while it lies strictly
     * between -320 and 320.
     */
    public int offsetX;
    /**
     * Eases toward targetHeight by half the remaining gap each tick; while falling both are set
     * equal, so the easing has no effect then.
     */
    public int height;
    public int targetHeight;
    private int viewTop;
    private int viewWidth;
    private int lastHeight;
    private int viewBottom;
    public int speed;
    private int velocity;
    private int lastVelocity;
    private int horizontalSpeed;
    private int tierLevel;
    /**
     * Balance value for slide mode, with swingB for balance mode; passing ±100 ends the mode, and
     * both are zeroed whenever their mode is entered or left.
     */
    public int swing;
    public int swingB;
    /**
     * swingTimer and swingDir are shared by slide and balance modes, so switching modes carries
     * the current drift direction over.
     */
    private int swingTimer;
    private int swingDir;
    private Random random;
    private int accelStep;
    private int maxSpeed;
    /**
     * settings[0] × 5, added to the launch velocity of boosted entries.
     */
    private int startBonus;
    private int difficulty;
    private int levelIndex;
    private int stepCount;
    private int pauseTimer;
    private int swingRangeA;
    private int swingRangeB;
    public int totalScore;
    /**
     * Captured by startScript for kind-1 scripts and appended as an entry by processScript once
     * that script runs out.
     */
    private int pendingType;
    private int pendingValue;
    private String pendingText;
    private int messageTimer;
    private String messageTitle;
    public String messageBody;
    /**
     * Reset to zero when processScript banks a move; handleFallEnd requires a minimum count before
     * a landing counts as clean.
     */
    private int ticksSinceStart;
    private int frameIndex;
    private int scriptPos;
    private int scriptKind;
    /**
     * Current frame sequence; null means processScript derives the frame from horizontalSpeed
     * instead.
     */
    private int[] script;
    private int clampX;
    /**
     * Pairs of accelStep and maxSpeed indexed by levelIndex; for example, level 2 reads entries 4
     * and 5, giving 23 and 99.
     */
    private int[] speedTable = {21, 95, 22, 97, 23, 99, 24, 101, 26, 103, 28, 107, 30, 110, 32, 115, 34, 120, 36, 125, 38, 130, 40, 125};
    public Image sprite;
    private Image arrowImage;
    /**
     * Vertical lift of the arrow for each paint call, cycled by animPhase & 7.
     */
    private int[] bounceTable = {0, 9, 9, 0, 9, 0, 9, 0};
    private int[] offsets = {18, 0, 9, 18, 9, 0, 18, 9};
    private int animPhase;
    /**
     * Ground heights for 24 buckets, each 27 units wide, spanning offsetX from -320 to 319;
     * offsetX -200 gives (120)/27 = 4, which reads 80.
     */
    private int[] slopeTable = {0, 0, 30, 60, 80, 60, 40, 0, 5, 3, 1, 2, 3, 5, 3, 2, 1, 40, 60, 80, 60, 30, 0, 0};
    // Eight values per frame: source x, source y, width, height, anchor x, anchor y, marker x, marker y
    private int[] frameTable = {
        0, 0, 16, 28, 11, 6, 0, 21, 0, 28, 12, 29, 8, 6, 0, 21, 12, 28, 11, 29, 6, 6, 0, 21, 23, 28, 13, 29, 4, 5, 0, 21, 0, 57, 16, 27, 4, 4, 0, 21, 16, 57, 22, 27, 12,
        7, 0, 0, 0, 108, 32, 23, 12, 7, 0, 0, 0, 131, 32, 32, 17, 14, 0, 0, 0, 214, 30, 33, 24, 17, 0, 0, 56, 193, 35, 21, 25, 10, 0, 0, 43, 262, 39, 16, 27, 5,
        0, 0, 32, 108, 43, 23, 31, 7, 0, 0, 0, 84, 41, 24, 31, 8, 0, 0, 132, 214, 15, 31, 9, 6, 0, 21, 56, 163, 11, 30, 6, 6, 0, 21, 36, 28, 13, 29, 3,
        7, 0, 21, 49, 28, 13, 29, 8, 7, 0, 21, 16, 0, 18, 28, 12, 8, 0, 21, 62, 28, 22, 29, 13, 9, 0, 21, 30, 214, 15, 33, 5, 10, 0, 21,
        45, 214, 14, 33, 6, 11, 0, 21, 32, 131, 14, 32, 6, 10, 0, 21, 67, 163, 32, 30, 12, 10, 0, 21, 38, 57, 20, 27, 9, 10, 0, 21,
        0, 188, 12, 26, 7, 3, 0, 21, 12, 188, 10, 26, 5, 4, 0, 21, 22, 188, 11, 26, 6, 5, 0, 21, 84, 24, 13, 29, 7, 6, 0, 21,
        97, 28, 11, 29, 5, 7, 0, 21, 90, 163, 13, 30, 7, 10, 0, 0, 113, 252, 10, 31, 4, 10, 0, 0, 58, 57, 10, 27, 5, 10, 0, 0,
        123, 233, 9, 31, 4, 10, 0, 0, 41, 84, 12, 24, 6, 5, 0, 0, 89, 84, 12, 20, 5, 5, 0, 0, 91, 193, 17, 21, 11, 10, 0, 0,
        101, 84, 19, 20, 10, 10, 0, 0, 0, 163, 11, 25, 3, 5, 0, 0, 108, 192, 12, 21, 2, 11, 0, 0, 75, 108, 12, 23, 3, 19, 0, 0,
        103, 163, 14, 30, 4, 23, 0, 0, 34, 0, 15, 28, 7, 20, 0, 0, 117, 163, 16, 30, 9, 18, 0, 0, 49, 0, 15, 28, 9, 10, 0, 0,
        64, 0, 21, 28, 9, 11, 0, 0, 108, 28, 14, 29, 6, 11, 0, 0, 85, 0, 18, 28, 4, 11, 0, 0, 68, 57, 19, 27, 5, 12, 0, 0,
        72, 214, 28, 17, 7, 9, 0, 0, 125, 58, 26, 20, 7, 16, 0, 0, 103, 0, 23, 28, 6, 25, 0, 0, 120, 193, 24, 21, 5, 18, 0, 0,
        72, 231, 26, 17, 14, 14, 0, 0, 0, 262, 22, 22, 13, 9, 0, 0, 142, 28, 9, 30, 4, 12, 0, 0, 87, 57, 15, 27, 8, 10, 0, 0,
        87, 108, 22, 23, 7, 10, 0, 0, 100, 214, 30, 19, 8, 9, 0, 0, 82, 262, 29, 19, 9, 9, 0, 0, 98, 233, 25, 19, 10, 15, 0, 0,
        133, 163, 17, 30, 12, 24, 0, 0, 109, 108, 21, 23, 4, 18, 0, 0, 86, 252, 27, 10, 8, 7, 0, 0, 22, 262, 21, 22, 8, 10, 0, 0,
        130, 108, 24, 23, 16, 8, 0, 0, 0, 247, 30, 15, 20, 10, 0, 0, 126, 0, 20, 28, 14, 23, 0, 0, 59, 214, 13, 33, 6, 26, 0, 0,
        108, 131, 23, 23, 4, 20, 0, 0, 30, 247, 29, 15, 6, 10, 0, 0, 59, 247, 27, 13, 7, 5, 0, 0, 131, 131, 20, 23, 7, 8, 0, 0,
        132, 245, 15, 28, 6, 10, 0, 0, 33, 188, 23, 26, 10, 5, 0, 21, 122, 28, 20, 29, 10, 6, 0, 21, 102, 57, 23, 27, 10, 5, 0, 21,
        125, 78, 23, 27, 5, 11, 0, 0, 77, 131, 31, 29, 7, 13, 0, 0, 11, 163, 44, 25, 25, 19, 0, 0, 46, 131, 31, 32, 21, 21, 0, 0,
        53, 84, 36, 24, 18, 17, 0, 0
    };
    /**
     * Number of balance-mode switches in this round; each one adds 3 to the swingB growth, and
     * clearRound resets it.
     */
    private int manualSwitches;

    public ComboGame(int width, int bottom, int top, Image arrowImage, GameHost host) {
        this.viewTop = top;
        this.viewWidth = width;
        this.viewBottom = bottom;
        this.host = host;
        // Horizontal limit in offsetX units, 32 per pixel; a width of 176 gives ±5632.
        this.clampX = width << 5;
        this.arrowImage = arrowImage;
        if (this.random == null) {
            this.random = new Random();
        }
    }

    /**
     * Reads settings[0] to settings[5] as start bonus, step count, level index, slide swing range,
     * balance swing range and difficulty, then resets every run flag, score and motion value.
     */
    public void configure(int[] settings) {
        this.startBonus = settings[0] * 5;
        this.stepCount = settings[1];
        this.levelIndex = settings[2];
        this.swingRangeA = settings[3];
        this.swingRangeB = settings[4];
        this.difficulty = settings[5];
        this.bigRailCombo = false;
        this.fullGrind = false;
        this.grindFromStart = false;
        this.frontFlipOffWake = false;
        this.landedOnRail = false;
        this.manualHeldTenSeconds = false;
        this.tenSecondManual = false;
        this.doubleTantrum = false;
        this.tripleTantrum = false;
        this.totalCombo = 0;
        this.bestCombo = 0;
        this.pauseTimer = 0;
        this.bestScore = 0;
        // levelIndex selects a speedTable pair; it must lie between 0 and 11 for the 24-entry
        // table.
        this.accelStep = this.speedTable[this.levelIndex * 2];
        this.maxSpeed = this.speedTable[this.levelIndex * 2 + 1];
        this.offsetX = 0;
        this.height = 0;
        this.targetHeight = 0;
        this.velocity = 0;
        this.tierLevel = 0;
        this.animPhase = 0;
        this.horizontalSpeed = 0;
        this.falling = false;
        this.crashed = false;
        this.slideActive = false;
        this.tiltActive = false;
        this.dirty = false;
        this.totalScore = 0;
        this.speed = 0;
        this.ticksSinceStart = 0;
        // The timer is then zeroed, so pollMessage returns null until the next real message.
        this.showMessage("", "");
        this.messageTimer = 0;
        this.clearScript();
        this.clearRound();
    }

    // Non-negative script values are frame indices; negative values are control codes
    private synchronized void processScript() {
        if (this.script != null) {
            if (this.scriptPos < this.script.length) {
                int step = this.script[this.scriptPos];
                if (step >= 0) {
                    this.frameIndex = step;
                    ++this.scriptPos;
                } else if (step == -1) {
                    this.frameIndex = this.script[this.scriptPos + 1];
                    this.beginEntry(17, true);
                } else if (step == -2) {
                    this.frameIndex = this.script[this.scriptPos - 1];
                    if (this.dirty) {
                        ++this.scriptPos;
                    }
                } else if (step == -3) {
                    this.frameIndex = this.script[this.scriptPos - 2];
                    if (!this.tiltActive) {
                        ++this.scriptPos;
                    }
                } else if (step == -4) {
                    this.frameIndex = this.script[this.scriptPos - 1];
                    if (!this.slideActive) {
                        ++this.scriptPos;
                    }
                }
            } else {
                // A finished kind-1 script banks its pending move; types 0, 1, 14 and 15 are
                // skipped because the balance and slide modes append those entries themselves when
                // they start or switch.
                if (this.scriptKind == 1 && this.pendingType != 0 && this.pendingType != 1 && this.pendingType != 14 && this.pendingType != 15) {
                    this.pointValues[this.size] = this.pendingValue;
                    this.entryTypes[this.size++] = this.pendingType;
                    this.recalculate();
                    this.showMessage(this.pendingText, this.formatScore(this.multiplier) + "x " + this.pendingScore);
                    // Adds 30 when the meter is below 100 and then caps it, so 90 becomes 100
                    // rather than 120.
                    if (this.meter < 100) {
                        this.meter += 30;
                    }

                    if (this.meter > 100) {
                        this.meter = 100;
                    }

                    // Restarts the count that handleFallEnd checks, so landing too soon after a
                    // banked move crashes.
                    this.ticksSinceStart = 0;
                }

                this.clearScript();
            }
        } else {
            // Selects frames 0 to 4 from lean; with maxSpeed 95, a speed of 95 gives 855/4/95 = 2,
            // hence frame 0, and -95 gives frame 4, because Java division truncates toward zero.
            this.frameIndex = 2 - this.horizontalSpeed * 9 / 4 / this.maxSpeed;
        }

    }

    /**
     * keys is a bit mask, action is an input code and drift shifts offsetX in proportion to speed.
     * The first branch that applies, in the order falling, slideActive, tiltActive, ground,
     * decides the tick's behaviour; processScript and the meter countdown run afterward in every
     * case.
     */
    public void update(int keys, int action, int drift) {
        // Kind-2 scripts block steering and make the sprite coast.
        boolean canSteer = this.scriptKind != 2;
        if (this.lastInput != action) {
            this.dirty = true;
        }

        this.lastInput = action;
        if (canSteer) {
            if (!this.slideActive) {
                if ((keys & 1) == 1) {
                    // Accelerates by accelStep while under the limit, so the final step can
                    // overshoot maxSpeed by less than one accelStep.
                    if (this.horizontalSpeed > -this.maxSpeed) {
                        this.horizontalSpeed -= this.accelStep;
                    }
                } else if ((keys & 2) == 2) {
                    if (this.horizontalSpeed < this.maxSpeed) {
                        this.horizontalSpeed += this.accelStep;
                    }
                } else {
                    // With no direction key held, speed decays by a quarter each tick, for example
                    // 80, then 60, then 45.
                    this.horizontalSpeed = this.horizontalSpeed * 3 / 4;
                }
            }

            // Ramps up by 5 per tick to a cap of 50, so reaching the cap from zero takes 10 ticks.
            if (this.speed < 50) {
                this.speed = Math.min(this.speed + 5, 50);
            }
        } else {
            // While coasting, horizontal speed loses an eighth and forward speed a quarter each
            // tick.
            this.horizontalSpeed = this.horizontalSpeed * 7 >> 3;
            this.speed = this.speed * 3 / 4;
        }

        if (this.falling || this.tiltActive) {
            this.offsetX += this.horizontalSpeed * 3 / 4;
        }

        // Airborne motion: velocity drops by 6 per tick, so a launch at 30 rises 30, 24, 18, 12
        // and 6, for a total of 90.
        if (this.falling) {
            if (this.pauseTimer > 0) {
                --this.pauseTimer;
            } else {
                this.height += this.velocity;
                this.targetHeight = this.height;
                this.lastVelocity = this.velocity;
                this.velocity -= 6;
                if (this.lastVelocity > 0 && this.velocity <= 0) {
                    // At the apex, height freezes for stepCount/2 ticks before the descent begins.
                    this.pauseTimer = this.stepCount / 2;
                }
            }

            // Touching the ground or going below it ends the fall, and handleFallEnd decides
            // between a clean landing and a crash.
            if (this.height <= 0) {
                this.falling = false;
                this.velocity = 0;
                this.targetHeight = 0;
                this.handleFallEnd();
            } else if (action == 1) {
                this.dirty = false;
                this.startScript(7, false);
            } else if (action == 2) {
                this.dirty = false;
                this.startScript(9, false);
            } else if (action == 3) {
                this.dirty = false;
                this.startScript(5, false);
            } else if (action == 4) {
                this.dirty = false;
                this.startScript(11, false);
            } else if (action == 5) {
                this.dirty = false;
                this.startScript(10, false);
            } else if (action == 6) {
                this.dirty = false;
                this.startScript(13, false);
            } else if (action == 7) {
                this.dirty = false;
                this.startScript(8, false);
            } else if (action == 8) {
                this.dirty = false;
                this.startScript(12, false);
            } else if (action == 9) {
                this.dirty = false;
                this.startScript(6, false);
            }

            // The rail test runs only while descending; a hit snaps to the host's rail point and
            // enters slide mode.
            if (this.lastHeight > this.height && this.host.landsOnRail(this.offsetX, this.height)) {
                this.offsetX = this.host.railX;
                this.targetHeight = this.host.railY;
                this.falling = false;
                this.velocity = 0;
                this.setGrindMode(true);
                this.landedOnRail = true;
            }

            this.lastHeight = this.height;
        } else if (this.slideActive) {
            this.updateGrind(keys, action);
        } else if (this.tiltActive) {
            this.updateManual(keys, action);
        } else {
            boolean jumped = false;
            if (this.offsetX > -320 && this.offsetX < 320) {
                // Bucket lookup; offsetX 0 gives 320/27 = 11, whose slopeTable value is 2.
                int slopeIndex = (this.offsetX + 320) / 27;
                this.targetHeight = this.slopeTable[slopeIndex];
                // Action 10 on the slope launches a boosted type 18 entry through tryStart, which
                // skips the flat-ground scripts below.
                if (action == 10) {
                    jumped = true;
                    this.tryStart(18, true);
                }
            } else {
                this.targetHeight = 0;
            }

            if (canSteer && !jumped) {
                if (action == 10) {
                    this.dirty = false;
                    // The script depends on lean: below -60 starts script 2, above 60 starts
                    // script 4, and otherwise script 3 runs.
                    if (this.horizontalSpeed < -60) {
                        this.startScript(2, false);
                    } else if (this.horizontalSpeed > 60) {
                        this.startScript(4, false);
                    } else {
                        this.startScript(3, false);
                    }
                }

                if ((keys & 16) == 16) {
                    this.setManualMode(true);
                }
            }

            // Speed bands set tierLevel, which paint uses to show the arrow above 20.
            if (this.speed > 40) {
                this.tierLevel = 2;
            } else if (this.speed > 20) {
                this.tierLevel = 1;
            } else {
                this.tierLevel = 0;
            }

            this.offsetX += this.horizontalSpeed;
        }

        if (!this.slideActive) {
            // Drift scales with speed; drift 100 at speed 50 moves offsetX back by 25.
            this.offsetX -= drift * this.speed / 200;
        }

        // Hitting either bound also stops sideways motion, so the sprite does not push against the
        // edge.
        if (this.offsetX < -this.clampX) {
            this.offsetX = -this.clampX;
            this.horizontalSpeed = 0;
        } else if (this.offsetX > this.clampX) {
            this.offsetX = this.clampX;
            this.horizontalSpeed = 0;
        }

        this.processScript();
        // Only a positive meter counts down, so a round already cleared with meter 0 does not
        // finish twice.
        if (this.meter > 0) {
            this.meter -= 2;
            if (this.meter <= 0) {
                this.finishRound();
            }
        }

        ++this.ticksSinceStart;
        // Java shifts bind more loosely than subtraction, so this adds half the gap: with target
        // 80, height goes 0, 40, 60, 70.
        this.height += this.targetHeight - this.height >> 1;
    }

    /**
     * Scans the round's entries to set the achievement flags, then scores the round and clears it.
     */
    private synchronized void finishRound() {
        int repeatCount = 0;
        boolean hadGrindEntry = false;

        for(int index = 0; index < this.size; ++index) {
            int type = this.entryTypes[index];
            if (type != 13) {
                // Any entry that is not type 13 breaks the current run of type 13 entries.
                repeatCount = 0;
            }
            // A type 9 entry directly after a type 18 launch sets frontFlipOffWake.
            if (type == 9 && index > 0) {
                if (this.entryTypes[index - 1] == 18) {
                    this.frontFlipOffWake = true;
                }
            } else if (type != 1 && type != 0) {
                if (type != 14 && type != 15) {
                    // doubleTantrum needs two type 13 entries in a row, tripleTantrum three in a
                    // row; repeatCount is the length of the current run of type 13 entries.
                    if (type == 13) {
                        ++repeatCount;
                        if (repeatCount == 2) {
                            this.doubleTantrum = true;
                        } else if (repeatCount == 3) {
                            this.tripleTantrum = true;
                        }
                    }
                } else {
                    // Types 14 and 15 are slide entries; a round containing one can set
                    // bigRailCombo.
                    hadGrindEntry = true;
                }
            } else if (this.manualHeldTenSeconds) {
                this.tenSecondManual = true;
            }
        }

        this.recalculate();
        // For example, 300 points with multiplier 275 gives 825.
        int roundScore = this.pendingScore * this.multiplier / 100;
        // Rounds with a single entry still add to totalScore, but they show no message and update
        // no bests.
        if (this.entryCount > 1) {
            this.showMessage("Combo-Punkte (gesamt)", "" + roundScore);
            if (this.entryCount > this.bestCombo) {
                this.bestCombo = this.entryCount;
            }

            if (roundScore > this.bestScore) {
                this.bestScore = roundScore;
            }
        }

        this.totalScore += roundScore;
        this.totalCombo += this.entryCount;
        if (!this.bigRailCombo) {
            // Once bigRailCombo becomes true it stays true until configure resets it.
            this.bigRailCombo = hadGrindEntry & roundScore > BaseCanvas.tierThreeScore;
        }

        this.clearRound();
    }

    /**
     * Closes an open slide or balance first, so its held-time bonus is banked before the round is
     * scored.
     */
    public void endInput() {
        if (this.slideActive) {
            this.setGrindMode(false);
        }

        if (this.tiltActive) {
            this.setManualMode(false);
        }

        this.finishRound();
    }

    /**
     * Empties the entry arrays and zeroes the meter and multiplier; typeCounts is left as is
     * because recalculate rebuilds it.
     */
    private void clearRound() {
        this.size = 0;
        this.meter = 0;
        this.manualSwitches = 0;
        this.entryCount = 0;
        this.pendingScore = 0;
        this.manualHeldTenSeconds = false;
        this.multiplier = 0;
    }

    private void restart() {
        this.clearRound();
        // A fresh round gets a meter of 50 so it does not finish on the next tick.
        this.meter = 50;
    }

    private void clearScript() {
        this.script = null;
        this.scriptKind = 0;
        this.scriptPos = 0;
    }

    /**
     * Shows a hundredths value with one decimal: 275 becomes 27, which reads "2.7".
     */
    private String formatScore(int value) {
        value /= 10;
        return "" + value / 10 + "." + value % 10;
    }

    /**
     * Rebuilds pendingScore, entryCount and multiplier from the entries; types 16 and above are
     * launches and add neither points nor count.
     */
    private void recalculate() {
        this.pendingScore = 0;
        this.entryCount = 0;
        this.multiplier = 0;

        int i;
        for(i = 0; i < this.typeCounts.length; ++i) {
            this.typeCounts[i] = 0;
        }

        for(i = 0; i < this.size; ++i) {
            int type = this.entryTypes[i];
            if (type < 16) {
                ++this.typeCounts[type];
                this.pendingScore += this.pointValues[i];
                ++this.entryCount;
            }
        }

        // Each distinct type adds to the multiplier on a falling scale: 100 for one use, 175 for
        // two, 225 for three and 250 for four; types 2, 2 and 5 give 175 + 100 = 275.
        for(i = 0; i < this.typeCounts.length; ++i) {
            int count = this.typeCounts[i];
            if (count == 1) {
                this.multiplier += 100;
            } else if (count == 2) {
                this.multiplier += 175;
            } else if (count == 3) {
                this.multiplier += 225;
            } else if (count == 4) {
                this.multiplier += 250;
            } else if (count > 4) {
                // Five or more uses also add 10 per counted entry; five of one type in a six-entry
                // round gives 250 + 60 = 310.
                this.multiplier += 250 + 10 * this.entryCount;
            }
        }

    }

    /**
     * One slide tick: it previews the held-time bonus, makes the balance drift randomly, applies
     * key corrections, and either switches direction, jumps off or fails.
     */
    private void updateGrind(int keys, int action) {
        ++this.grindTicks;
        // Bonus accrues per 7 ticks held, so 20 ticks give 2 steps of the type's rate.
        int elapsed = this.grindTicks / 7;
        int bonus;
        if (this.backGrind) {
            bonus = elapsed * SequenceTable.value(15);
            int preview = this.pendingScore + bonus;
            this.showMessage(SequenceTable.text(15), this.formatScore(this.multiplier) + "x " + preview);
        } else {
            bonus = elapsed * SequenceTable.value(14);
            int preview = this.pendingScore + bonus;
            this.showMessage(SequenceTable.text(14), this.formatScore(this.multiplier) + "x " + preview);
        }

        // When the timer runs out it is reset to swingRangeA plus a random value from 0 to 3, and
        // the drift direction flips with one-in-two odds.
        if (this.swingTimer-- < 0) {
            this.swingTimer = (this.random.nextInt() & 3) + this.swingRangeA;
            if ((this.random.nextInt() & 1) == 0) {
                this.swingDir = -this.swingDir;
            }
        }

        // Drift strength is capped at 13 - swingRangeA; positive drift climbs by 2 until it
        // reaches the cap, and negative drift falls by 2 until it reaches minus the cap.
        int range = 13 - this.swingRangeA;
        if (this.swingDir >= 0 && this.swingDir < range) {
            this.swingDir += 2;
        } else if (this.swingDir > -range) {
            this.swingDir -= 2;
        }

        // Drift grows with the current imbalance and with time held: swing 0, 10 ticks held and
        // drift 4 give amplitude 50, which is a step of 2.
        int amplitude = (this.swing >= 0 ? this.swing : -this.swing) + (this.grindTicks + 40);
        int delta = this.swingDir * amplitude / 100;
        this.swing += delta;
        if ((keys & 1) == 1) {
            this.swing -= 10;
        } else if ((keys & 2) == 2) {
            this.swing += 10;
        }

        if (this.swing <= 100 && this.swing >= -100) {
            if ((keys & 32) == 32) {
                // Before switching, the held-time bonus replaces the points of the current slide
                // entry, which is the last one.
                if (bonus > 0 && !this.isInScript()) {
                    this.pointValues[this.size - 1] = bonus;
                }

                this.backGrind = !this.backGrind;
                if (this.backGrind) {
                    this.startScript(15, true);
                    this.entryTypes[this.size] = 15;
                } else {
                    this.startScript(14, true);
                    this.entryTypes[this.size] = 14;
                }

                // The new slide direction starts as a zero-point entry, and recalculate counts it
                // at once.
                this.pointValues[this.size++] = 0;
                this.recalculate();
            } else if (action == 10) {
                this.setGrindMode(false);
                this.dirty = false;
                this.beginEntry(16, true);
            }
        } else {
            // Losing balance starts script 21 before closing the slide; if that script makes
            // isInScript true, setGrindMode only clears slideActive and banks no bonus.
            this.startScript(21, true);
            this.setGrindMode(false);
        }

        if (this.meter < 100) {
            this.meter += 3;
        }

    }

    /**
     * Balance-mode counterpart of updateGrind: it uses swingB, swingRangeB, key bits 4 and 8 and
     * types 0 and 1, and each switch made this round adds to the growth.
     */
    private void updateManual(int keys, int action) {
        ++this.manualTicks;
        int elapsed = this.manualTicks / 7;
        // Holding for 70 ticks or more sets manualHeldTenSeconds, which finishRound uses for
        // tenSecondManual.
        if (elapsed >= 10) {
            this.manualHeldTenSeconds = true;
        }

        int bonus;
        if (this.noseManual) {
            bonus = elapsed * SequenceTable.value(1);
            int preview = this.pendingScore + bonus;
            this.showMessage(SequenceTable.text(1), this.formatScore(this.multiplier) + "x " + preview);
        } else {
            bonus = elapsed * SequenceTable.value(0);
            int preview = this.pendingScore + bonus;
            this.showMessage(SequenceTable.text(0), this.formatScore(this.multiplier) + "x " + preview);
        }

        if (this.swingTimer-- < 0) {
            this.swingTimer = (this.random.nextInt() & 3) + this.swingRangeB;
            if ((this.random.nextInt() & 1) == 0) {
                this.swingDir = -this.swingDir;
            }
        }

        int range = 13 - this.swingRangeB;
        if (this.swingDir >= 0 && this.swingDir < range) {
            this.swingDir += 2;
        } else if (this.swingDir > -range) {
            this.swingDir -= 2;
        }

        // manualSwitches makes each switch in this mode raise the swing growth by 3.
        int amplitude = (this.swingB >= 0 ? this.swingB : -this.swingB) + (this.manualTicks + 40 + this.manualSwitches * 3);
        int delta = this.swingDir * amplitude / 100;
        this.swingB += delta;
        if ((keys & 4) == 4) {
            this.swingB -= 10;
        } else if ((keys & 8) == 8) {
            this.swingB += 10;
        }

        // Tipping past -100 starts script 20, while tipping past +100 just ends balance mode and
        // banks its bonus.
        if (this.swingB < -100) {
            this.startScript(20, true);
        } else if (this.swingB > 100) {
            this.setManualMode(false);
        } else {
            // Key bit 16 switches between types 0 and 1, banking the held bonus into the last
            // entry the same way a slide switch does.
            if ((keys & 16) == 16) {
                if (bonus > 0 && !this.isInScript()) {
                    this.pointValues[this.size - 1] = bonus;
                }

                this.noseManual = !this.noseManual;
                if (this.noseManual) {
                    this.startScript(1, true);
                    this.entryTypes[this.size] = 1;
                } else {
                    this.startScript(0, true);
                    this.entryTypes[this.size] = 0;
                }

                ++this.manualSwitches;
                this.pointValues[this.size++] = 0;
                this.recalculate();
            }

            // Action 10 ends balance mode and then forces script 3.
            if (action == 10) {
                this.setManualMode(false);
                this.dirty = false;
                this.startScript(3, true);
            }
        }

        if (this.meter < 100) {
            this.meter += 3;
        }

    }

    /**
     * Adds points straight to totalScore, without the combo multiplier or the meter.
     */
    public void addScore(int points) {
        this.totalScore += points;
    }

    public void showMessage(String title, String body) {
        this.messageTitle = title;
        this.messageBody = body;
        // The message stays up for the next 10 pollMessage calls.
        this.messageTimer = 10;
    }

    /**
     * Returns the title while the timer lasts and spends one unit per call; messageBody is read
     * directly from the public field.
     */
    public String pollMessage() {
        if (this.messageTimer > 0) {
            --this.messageTimer;
            return this.messageTitle;
        } else {
            return null;
        }
    }

    /**
     * Starts the entry only from the ground and only when no script is running.
     */
    private void tryStart(int type, boolean boosted) {
        if (!this.falling && this.script == null) {
            this.beginEntry(type, boosted);
        }
    }

    /**
     * Appends a zero-point entry of the given type, drops any script and enters the airborne
     * branch with an upward velocity.
     */
    public void beginEntry(int type, boolean boosted) {
        if (this.meter == 0) {
            this.restart();
        }

        // Base launch speed is 30, while types 16, 18 and 19 use 25, 45 and 50.
        int baseVelocity = 30;
        if (type == 16) {
            baseVelocity = 25;
        } else if (type == 18) {
            baseVelocity = 45;
        } else if (type == 19) {
            baseVelocity = 50;
        }

        this.pointValues[this.size] = 0;
        this.entryTypes[this.size++] = type;
        this.clearScript();
        // Boosted launches add startBonus; type 18 with settings[0] = 2 leaves at 45 + 10 = 55.
        if (boosted) {
            this.velocity = baseVelocity + this.startBonus;
        } else {
            this.velocity = baseVelocity;
        }

        this.falling = true;
        this.slideActive = false;
        this.tiltActive = false;
    }

    /**
     * Has an effect only if set after the last setGrindMode call, because setGrindMode always
     * clears it.
     */
    public void markGrindFromStart() {
        this.grindFromStart = true;
    }

    /**
     * Sets fullGrind when the slide was marked from its start, then drops the sprite to ground
     * height and closes the slide.
     */
    public void stopRound() {
        if (this.grindFromStart) {
            this.fullGrind = true;
        }

        this.targetHeight = 0;
        this.setGrindMode(false);
    }

    /**
     * Opening a slide restarts an empty round, ends balance mode and appends a type 14 entry;
     * closing one banks the held bonus. Under a kind-2 script, only slideActive is cleared.
     */
    public void setGrindMode(boolean enable) {
        if (!this.isInScript()) {
            if (enable) {
                if (this.meter == 0) {
                    this.restart();
                }

                if (this.tiltActive) {
                    this.setManualMode(false);
                }

                this.grindTicks = 0;
                this.startScript(14, true);
                this.entryTypes[this.size] = 14;
                this.pointValues[this.size++] = 0;
                this.recalculate();
                this.backGrind = false;
                this.slideActive = true;
                this.horizontalSpeed = 0;
            } else {
                // Closing an active slide banks the held-time bonus into the last entry, using the
                // type 14 rate even after a switch to 15.
                int bonus = this.grindTicks * SequenceTable.value(14) / 7;
                if (bonus > 0 && this.slideActive && !this.isInScript()) {
                    this.pointValues[this.size - 1] = bonus;
                }

                this.slideActive = false;
            }

            this.swing = 0;
        } else {
            this.slideActive = false;
        }

        this.grindFromStart = false;
    }

    /**
     * Opening balance mode adds 6 to a meter below 100, or restarts an empty round, and appends a
     * type 0 entry; closing it banks the held bonus at the type 0 rate.
     */
    private void setManualMode(boolean enable) {
        if (!this.isInScript()) {
            if (enable) {
                if (this.meter == 0) {
                    this.restart();
                } else if (this.meter < 100) {
                    this.meter += 6;
                }

                this.tiltActive = true;
                this.startScript(0, true);
                this.noseManual = false;
                this.entryTypes[this.size] = 0;
                this.pointValues[this.size++] = 0;
                this.recalculate();
                this.manualTicks = 0;
            } else {
                int bonus = this.manualTicks * SequenceTable.value(0) / 7;
                if (bonus > 0 && !this.isInScript()) {
                    this.pointValues[this.size - 1] = bonus;
                }

                this.tiltActive = false;
            }
        } else {
            this.tiltActive = false;
        }

        this.swingB = 0;
    }

    private void handleFallEnd() {
        // Java shifts bind after subtraction, so difficulty 3 needs (9 - 3) >> 1 = 3 ticks since
        // the last banked move.
        int minTicks = 9 - this.difficulty >> 1;
        // A landing counts as clean only with no script running; a landing mid-script or too soon
        // zeroes the meter and starts script 20.
        if (this.script == null && this.ticksSinceStart >= minTicks) {
            this.clearScript();
        } else {
            this.meter = 0;
            this.startScript(20, true);
        }

    }

    /**
     * The kind from SequenceTable decides the outcome: kind 1 queues a scoring move, and any other
     * kind starts a crash that discards the round.
     */
    public synchronized void startScript(int type, boolean force) {
        int kind = SequenceTable.type(type);
        int[] sequence = SequenceTable.script(type);
        // Without force, a script already running is kept for kind 1.
        if (this.script == null || force) {
            this.script = sequence;
            this.scriptPos = 0;
            this.scriptKind = kind;
            if (kind == 1) {
                this.pendingType = type;
                this.pendingValue = SequenceTable.value(type);
                this.pendingText = SequenceTable.text(type);
            }
        }

        // Any other kind always replaces the script, wipes the round without banking it, sets
        // crashed, leaves every motion mode and calls Feedback.pulse.
        if (kind != 1) {
            this.clearRound();
            this.script = sequence;
            this.scriptPos = 0;
            this.scriptKind = kind;
            this.crashed = true;
            this.dirty = true;
            this.falling = false;
            this.slideActive = false;
            this.tiltActive = false;
            this.manualHeldTenSeconds = false;
            this.paused = false;
            Feedback.pulse(50, 500);
        }

    }

    /**
     * Only kind-2 scripts count; they block steering and mode changes.
     */
    public boolean isInScript() {
        return this.scriptKind == 2;
    }

    public void paint(Graphics g, int x, int y) {
        // Each frame takes 8 ints, so frame 3 starts at index 24.
        int index = this.frameIndex << 3;
        int srcX = this.frameTable[index++];
        int srcY = this.frameTable[index++];
        int clipWidth = this.frameTable[index++];
        int clipHeight = this.frameTable[index++];
        int anchorX = this.frameTable[index++];
        int anchorY = this.frameTable[index++];
        int markerX = this.frameTable[index++];
        int markerY = this.frameTable[index];
        x -= anchorX;
        y -= anchorY;
        g.setClip(x, y, clipWidth, clipHeight);
        // Narrows the clip further to the horizontal band between viewTop and viewBottom.
        g.clipRect(0, this.viewTop, this.viewWidth, this.viewBottom - this.viewTop);
        // Shifting by the source offset shows only the frame's cell through the clip.
        g.drawImage(this.sprite, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        // The arrow above the sprite shows only on the ground or while balancing, and only at a
        // speed tier above 0.
        if (!this.falling && !this.slideActive) {
            g.setClip(0, 0, this.viewWidth, this.viewBottom);
            if (this.tierLevel > 0) {
                x += markerX;
                y += markerY;
                g.setClip(x, y, 20, 9);
                // animPhase advances once per drawn arrow, so the lift cycles through the 8
                // bounceTable values.
                y -= this.bounceTable[this.animPhase++ & 7];
                g.drawImage(this.arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }
}
