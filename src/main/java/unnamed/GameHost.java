/*
 * Runs one water-sports run on a J2ME canvas: it loads art a step per frame, turns key events into
 * flags, and on each accepted frame feeds them to a ComboGame world, moves along the track and
 * paints backdrop, water, waves, objects and HUD. buildTrack unpacks a level's packed object list
 * into sceneScript. drawScene then moves entries from it into the 32-slot ring sceneTable,
 * projects them through the wavePointsA and wavePointsB depth tables, and tests the slot that is
 * passing the player for pickups, hits and rail markers. phase steps loading from 0 to 8 and play
 * runs at 9, while gameMode switches between riding, run-out, the pause menu and finished. load
 * must run before setRider, and setBackdrops before loading phase 7, because those steps read
 * world and imgBackdrops.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHost extends GameScreen {
    private final int loadData = 0;
    private final int stateLoading = 1;
    private final int statePlaying = 2;
    private final int stateDone = 3;
    private final int scoreCap = 1000000;
    private final int scoreStep = 100;
    private final int mapEnd = 6911;
    /**
     * Kept from load so drawHud can read the meter bar's position and width on every frame.
     */
    private ScreenMetrics metrics;
    /**
     * Loading step: start sets 0, render moves it to 1, loadAssets moves it from 1 to 8, and
     * drawLoading sets 9 on a key press, when play begins.
     */
    private int phase;
    /**
     * totalTime of the last frame that update accepted; start resets it to 0.
     */
    private int lastFrameTime;
    private Font hudFont;
    /**
     * Score last drawn by drawScore; set to -1 whenever the digits must be painted again.
     */
    private int lastHudScore;
    /**
     * 0 while riding against the timer, 1 while slowing down after the timer ran out, 2 in the
     * pause menu, 3 when finished (isFinished).
     */
    private int gameMode;
    /**
     * Mode 0 or 1, saved when the pause menu opens and restored by menu command 1.
     */
    private int previousMode;
    /**
     * 0 keeps letter pickups in the track, 2 keeps balloon pickups, 1 keeps neither; it also
     * chooses the goal menu source in buildLevelTexts and which pickup state resetLevel clears.
     */
    private int worldKind;
    /**
     * Selects the track data in resetLevel, the backdrop image and the message colours, and
     * indexes the score goal arrays.
     */
    private int levelIndex;
    /**
     * Accepted frames left in mode 0. resetLevel sets 1260, which drawTimerAndLabel shows as 1260
     * / 7 = 180 seconds, i.e. 3:00.
     */
    private int timeLeft;
    /**
     * Forward step per frame. In mode 0 it copies world.speed; in mode 1 it runs down by 2. It
     * also sets how many waves are drawn and how fast the backdrop scrolls.
     */
    private int boostLevel;
    /**
     * Set when a kind 7 object is hit; goal 9 needs it to stay false.
     */
    private boolean lost;
    /**
     * Near misses of kind 6 objects (goodCount) and kind 5 objects (coolCount), read by goals 14
     * and 20.
     */
    private int goodCount;
    private int coolCount;
    /**
     * Balloons picked up per colour (kinds 14 to 16). The HUD shows one digit for each.
     */
    private int[] balloonCounts = new int[3];
    private int[] riderStats;
    /**
     * One flag per letter pickup (kinds 9 to 13), indexed by kind - 9; drawHud and isGoalMet read
     * the first five.
     */
    private boolean[] collected = new boolean[Texts.letterLabels.length];
    private final int spawnSpacingA = 4000;
    private final int spawnSpacingB = 24;
    private final int spawnSizeA = 24;
    private final int spawnSizeB = 24;
    private final int spawnSizeC = 24;
    private final int spawnRangeA = 2000;
    private final int spawnRangeB = 40000;
    private final int spawnRangeC = 3000;
    private final int spawnRangeD = 2000;
    private final int spawnRangeE = 40000;
    private final int spawnRangeF = 4000;
    private final int spawnRangeG = 2000;
    private final int unlockScoreA = 400;
    private final int unlockScoreB = 120000;
    private final int menuRows = 9;
    private final int menuCols = 2;
    /**
     * 1 to 9 for the number keys, 10 for key 0 or FIRE, 0 after a release; passed to world.update
     * on each gameplay frame.
     */
    private int inputCommand;
    private boolean keyLeftHeld;
    private boolean keyRightHeld;
    private boolean keyUpHeld;
    private boolean keyDownHeld;
    /**
     * The star and pound flags are cleared after each gameplay frame, so one press reaches
     * world.update only once, unlike the direction flags.
     */
    private boolean keyStarHeld;
    private boolean keyPoundHeld;
    private boolean menuPressed;
    /**
     * Set by key code -7 when it does not open the pause menu. The menu reads it as "activate the
     * selected row", and the loading screen and help screen read it as "any key".
     */
    private boolean menuPending;
    /**
     * True only on frames that update accepted; render draws nothing otherwise.
     */
    private boolean frameDue;
    /**
     * False means the static HUD layer (panel image, balloon or letter icons, rider picture) is
     * painted on the next drawHud, which then sets it true. Pickups clear it so the icons refresh.
     */
    private boolean hudDirty;
    private int screenWidth;
    private int screenHeight;
    /**
     * The point that projected positions approach as depth grows: x = (lateral << 9) / depth +
     * centerX, and likewise for y with centerY.
     */
    private int centerX;
    private int centerY;
    /**
     * Height of hud.png. The backdrop is drawn right below it, and ComboGame receives it in load.
     */
    private int hudHeight;
    /**
     * Top of the water buffer on screen: hudHeight plus the level backdrop's height, set in
     * loading phase 7.
     */
    private int waveY;
    /**
     * Raises the boat sprite above its projected water line in drawScene.
     */
    private int horizonOffset;
    private int riderIndex;
    private int messageY;
    /**
     * Horizontal bar drawn while world.slideActive, with a marker moved by world.swing.
     */
    private int gaugeLeft;
    private int gaugeTop;
    private int gaugeWidth;
    private int gaugeHeight;
    /**
     * Vertical bar drawn while world.tiltActive, with a marker moved by world.swingB.
     */
    private int fuelBarLeft;
    private int fuelBarTop;
    private int fuelBarWidth;
    private int fuelBarHeight;
    /**
     * Track height taken from trackPath in drawScene. It feeds world.update, the sideways bend of
     * waves and objects, the boat tilt and the backdrop scroll, always one frame behind because
     * render uses it before drawScene refreshes it.
     */
    private int waveSlope;
    /**
     * The player's lateral offset, negated, so the scene shifts opposite to the player's movement.
     */
    private int waveOffsetX;
    /**
     * (400 + world.height) << 9. Dividing it by a depth gives the screen row of a water-level
     * point, so the horizon moves with the player's height.
     */
    private int waveOffsetY;
    /**
     * Accumulated backdrop scroll. drawHud wraps it by screenWidth, so it may grow without bound
     * or go negative.
     */
    private int scrollOffset;
    /**
     * Far end of the line drawn from the boat; also passed to world.paint.
     */
    private int shoreX;
    private int shoreY;
    /**
     * Rail anchor in world units. Marker kinds 20 to 24 in drawScene set it, and landsOnRail tests
     * against it.
     */
    public int railX;
    public int railY;
    private int railDeltaY;
    /**
     * Index into trackPath of the current segment's start point; each finished segment moves it on
     * by 2.
     */
    private int pathCursor;
    /**
     * Distance into the current segment, times 4; drawScene shifts it right by 2 before comparing
     * it with segment lengths.
     */
    private int pathProgress;
    /**
     * Distance along the object script, times 4. Shifting right by 2 gives sceneRow, and sceneRow
     * / 24 gives the group number that is matched against script rows.
     */
    private int sceneProgress;
    /**
     * Group handled last; the slot work in drawScene runs once per new group, not once per frame.
     */
    private int lastSceneRow;
    /**
     * Ring of 32 slots of 4 ints: kind (-1 for empty), lateral offset, height << 9, and the
     * sceneScript index the slot was filled from.
     */
    private int[] sceneTable = new int[128];
    /**
     * sceneScript index of the next entry waiting to be placed; it moves by 4 per placed entry.
     */
    private int sceneEvent;
    private final int shiftA = 3;
    private final int shiftB = 8;
    private final int shiftC = 13;
    private final int maskA = 16;
    private final int noneMarker = -1;
    private final int kindZero = 0;
    private final int kindOne = 1;
    private final int kindTwo = 2;
    private final int kindThree = 3;
    private final int kindFour = 4;
    private final int kindFive = 5;
    private final int kindSix = 6;
    private final int kindSeven = 7;
    private final int kindEight = 8;
    private final int kindNine = 9;
    private final int kindTen = 10;
    private final int kindEleven = 11;
    private final int kindTwelve = 12;
    private final int kindThirteen = 13;
    private final int kindFourteen = 14;
    private final int kindFifteen = 15;
    private final int kindSixteen = 16;
    private final int kindSeventeen = 17;
    private final int kindEighteen = 18;
    private final int kindNineteen = 19;
    private final int kindTwenty = 20;
    private final int kindTwentyOne = 21;
    private final int kindTwentyTwo = 22;
    private final int kindTwentyThree = 23;
    private final int kindTwentyFour = 24;
    private final int pathLimitA = 95;
    private final int pathLimitB = 100;
    private final int pathLimitC = 105;
    private final int pathLimitD = 110;
    /**
     * Flattened entries of 4 ints (row, kind, lateral offset, height << 9). A row 0 marker comes
     * first and a row 1000000 marker last, both with kind -1.
     */
    private int[] sceneScript = new int[1000];
    /**
     * (position, height) pairs of the current level, given by buildTrack.
     */
    private int[] trackPath;
    private int[] waterColors;
    /**
     * Five boat frames, each stored as source x, width and height, picked by tilt 0 to 4 in
     * drawScene.
     */
    private int[] waveFrames = new int[]{0, 18, 19, 18, 18, 19, 36, 17, 19, 53, 18, 19, 71, 18, 19};
    private final int waveStep = 50;
    /**
     * 24 scroll phases by 24 depth columns by 3 ints: depth, bend factor, and sprite size index 0
     * to 4. Used for scene objects.
     */
    private int[] wavePointsA;
    /**
     * Same layout as wavePointsA, with size index 0 to 7. Used for the waves and the boat.
     */
    private int[] wavePointsB;
    /**
     * Sideways jitter for wave pairs: 128 random values stored twice, so reads running past index
     * 127 need no wrap.
     */
    private int[] waveNoise;
    /**
     * This run's own copy of the goal ids; collectMetGoals overwrites unmet ids with 0.
     */
    private int[] goalIds;
    private Image imgHud;
    private Image imgMist;
    /**
     * 176 x 136 water gradient. drawWater paints it, and drawHud draws it under the backdrop at
     * waveY on every frame.
     */
    private Image sceneBuffer;
    private Image imgRiders;
    private Image imgControls;
    private Image imgBoat;
    private Image imgNumbers;
    private Image imgBalloonHud;
    private Image imgPlayerOpt;
    /**
     * Frames from waves.sum. For a size index k, frame k is drawn 200 units left of the wave
     * centre, k + 8 200 units right, and k + 16 at the two jittered spots.
     */
    private Image[] imgWaves;
    private Image[] imgBackdrops;
    /**
     * Object sprites for kinds 0 to 8, indexed by kind. Each holds sprites numbered objKind + kind
     * * 5.
     */
    private Image[] imgItems = new Image[9];
    private Image imgWake;
    private Image imgCommon;
    private Image imgShadow;
    private Image imgBalloons;
    /**
     * Player simulation. It receives input, speed and height changes each frame and paints the
     * player last in drawScene.
     */
    private ComboGame world;
    private LevelProgress progress;
    /**
     * Menu rows. Char 0 is a type letter ("s" and "d" can be selected), chars 1 and 2 a two-digit
     * command, char 3 a separator, and the shown text starts at index 4.
     */
    private String[] menuItems;
    /**
     * Index of the highlighted row (menuSelected) and of the first row shown (menuTop).
     */
    private int menuSelected;
    private int menuTop;
    private final int fireStateOne = 1;
    private final int fireStateTwo = 2;
    private final int fireStateThree = 3;
    private final int fireStateFour = 4;
    private final int fireStateFive = 5;
    private final int fireStateSix = 6;
    private final int fireStateTen = 10;
    private final int fireStateEleven = 11;
    private final int fireStateNineteen = 19;
    /**
     * Goal list menu. buildLevelTexts rebuilds it and allocates a new array only when the goal
     * count changes.
     */
    private String[] goalMenuItems = new String[]{""};
    /**
     * Set true by drawWater once the buffer is painted; loading phase 4 waits for it.
     */
    private boolean sceneReady;
    /**
     * Set by hideNotify; showNotify then opens the pause menu if a run was in play.
     */
    private boolean wasHidden;
    /**
     * When the menu resumes play, countdownTicks counts frames down before music starts again.
     */
    private boolean countdownActive;
    private int countdownTicks;
    private boolean menuDirty;
    /**
     * Grey levels cycled for the selected menu row, one step per drawn menu frame: 0 up to 255 and
     * back over 8 frames.
     */
    private int blinkTick;
    private int[] blinkTable = new int[]{0, 64, 128, 192, 255, 192, 128, 64};
    /**
     * True while help is shown; any key returns to the menu.
     */
    private boolean showingHelp;
    private int loadFrames;
    /**
     * Set at rail end markers (kinds 23 and 24, while sliding) and cleared at a rail start (kind
     * 20); while set, landsOnRail returns false.
     */
    private boolean railEnded;
    /**
     * PNG chunk type codes. Written big-endian, each gives the four ASCII letters of its name.
     */
    private int chunkIHDR = 0x49484452;
    private int chunkPLTE = 0x504c5445;
    private int chunkTRNS = 0x74524e53;
    private int chunkIDAT = 0x49444154;
    private int chunkIEND = 0x49454e44;
    /**
     * IHDR payload. Width and height are filled per frame, followed by bit depth 8, colour type 3
     * (palette indexed), and compression, filter and interlace 0.
     */
    private byte[] headerBuffer = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
    /**
     * CRC-32 table, built on first use by loadSpriteSheet.
     */
    private int[] crcTable;
    /**
     * PNG being assembled (pngBuffer) and the write position in it (pngCursor); shared by
     * writeChunk and dropped after each frame.
     */
    private byte[] pngBuffer;
    private int pngCursor;
    /**
     * Packed scene objects for level 0, one int per object in decodeEntry's layout. They must be
     * in ascending row order, because drawScene places them one at a time in sequence.
     */
    private int[] lakeTahoeObjects = new int[]{143853824, 168823075, 176168448, 244254976, 286530560, 294984734,
            303373342, 311761950, 320150558, 328539166, 335546624, 345316382, 353372451, 362093598, 378870814,
            386472995, 395648030, 404102174, 412425246, 420813854, 429333534, 437787648, 453970688, 546382080,
            562959104, 630459392, 638913566, 647367710, 655302144, 664144926, 672467998, 680922142, 689245214,
            697699358, 706022430, 714476574, 722799646, 731063040, 739576862, 747643683, 756354078, 764873758,
            773327902, 864028672, 889849891, 898637312, 982648064, 1016076564, 1083378432, 1175389726,
            1200300032, 1233126400, 1250952252, 1343427584, 1401887036, 1451236864, 1511262464, 1519716638,
            1528105246, 1544882462, 1552943395, 1561659678, 1578436894, 1586432291, 1595214110, 1611991326,
            1628768542, 1636769792, 1645676830, 1654130974, 1720919296, 1737499964, 1795163648, 1846811392,
            1855265566, 1863719710, 1872042782, 1880496926, 1888819998, 1897274142, 1905728286, 1914182400,
            1963924254, 2081163520, 2105548288, 2140341504, -2030039552, -2012013568};
    /**
     * Height profile of level 0 as (position, height) pairs from 0 to 6911; drawScene interpolates
     * it into waveSlope.
     */
    private int[] lakeTahoePath = new int[]{0, 0, 1200, -50, 1800, -30, 2400, 0, 2600, 20, 2700, 40, 2800, 0, 2900,
            -40, 3000, -80, 3100, -40, 3200, -20, 3400, 0, 3600, -20, 3800, -40, 4000, -60, 4200, -40, 4400, 0,
            5000, 20, 6000, 30, 6911, 0};
    /**
     * Packed scene objects for level 1, in decodeEntry's layout and ascending row order.
     */
    private int[] deltaObjects = new int[]{76550144, 110171904, 167840256, 184878336, 219094046, 278137344,
            286591518, 295045662, 303368734, 310451968, 320145950, 328600094, 336600862, 345377310, 353700382,
            362154526, 370477598, 378931742, 387254814, 394599454, 404032030, 412486174, 420809246, 429328926,
            437783040, 462297640, 479331840, 512042240, 563090176, 646258432, 654384128, 680074240, 696585984,
            714017822, 747707392, 780474112, 831524864, 881462016, 906300672, 924060160, 932514334, 949291550,
            957745694, 966068766, 974522910, 982845982, 990845440, 999623198, 1006968064, 1016400414, 1024854558,
            1033177630, 1041631774, 1049954846, 1058474526, 1066928640, 1083055616, 1107369472, 1142032384,
            1192238336, 1266752000, 1300568576, 1317999636, 1402145792, 1426983976, 1477124096, 1493505024,
            1518412032, 1544817152, 1553271326, 1560609536, 1570048542, 1578502686, 1586825758, 1595279902,
            1603602974, 1610948352, 1620511262, 1628965376, 1712261888, 1719737856, 1745166848, 1753286656,
            1821249792, 1871976960, 1880431134, 1888885278, 1897208350, 1905269308, 1913985566, 1922439710,
            1930762782, 1939216926, 1947671070, 1956125184, 2006124544, 2039416862, 2089093888, 2123375360,
            2131827968, -2121528064, -2105208064, -2095898368, -2088425984, -2079060736, -2070606562, -2062671616,
            -2053829346, -2045375202, -2037052130, -2029713920, -2020274914, -2011820770, -2003497698,
            -1995043554, -1986720482, -1978655232, -1969943266, -1953034978, -1944580864, -1903878144,
            -1886446572};
    /**
     * Height profile of level 1 as (position, height) pairs.
     */
    private int[] deltaPath = new int[]{0, 0, 1200, -40, 1800, -20, 2400, 0, 2600, 20, 2700, 40, 2800, 0, 2900,
            20, 3000, 60, 3100, 30, 3200, 0, 3400, -20, 3600, -50, 3800, -80, 4000, -40, 4200, -10, 4400, 20,
            5000, -10, 6000, 30, 6911, 0};
    /**
     * Packed scene objects for level 2, in decodeEntry's layout and ascending row order.
     */
    private int[] hongKongObjects = new int[]{84085504, 101583651, 110369792, 118823966, 127278110, 135601182,
            143001856, 152378398, 159782144, 169155614, 177609763, 185932830, 194386974, 202710046, 210766848,
            219487262, 227941406, 236264478, 244718627, 253041694, 261495838, 269818910, 278273054, 286596126,
            295050270, 303373342, 311827486, 320150558, 328604702, 335743232, 345381918, 353306915, 362093598,
            378870814, 386472995, 395648030, 412425246, 420813854, 429333534, 437787648, 462425088, 470163968,
            503517952, 545660672, 587209216, 595795456, 604903971, 621159168, 630459392, 638913566, 647367710,
            655690782, 664144926, 672467998, 680922142, 689245214, 706022430, 722799646, 730014464, 739576862,
            747512611, 756354078, 764808222, 773131294, 781519902, 798297118, 806816798, 815270912, 823074816,
            873662464, 889849891, 940514580, 956305408, 981672960, 998448640, 1032200448, 1041243648,
            1048774400, 1090914816, 1116936448, 1133451555, 1167070464, 1191185664, 1250823424, 1259609344,
            1268063523, 1276517667, 1284840739, 1293294883, 1301617955, 1310072099, 1318395171, 1326849315,
            1335172387, 1343162890, 1351949603, 1359354112, 1368857891, 1377312000, 1434847232, 1460670986,
            1477118464, 1511262464, 1519716638, 1528105246, 1536559390, 1544882462, 1552943395, 1561659678,
            1569660170, 1578436894, 1586432291, 1595279646, 1603602718, 1612056862, 1620379934, 1628768542,
            1637157150, 1645545758, 1653934366, 1662322974, 1670711582, 1679231262, 1687685376, 1720919296,
            1737434403, 1821383936, 1829116160, 1862469632, 1905266944, 1954550784, 1980699678, 1988305408,
            2030439168, 2056003328, 2114849792, 2130909952, -2113529600, -2079324160, -2029845760, -2003893474,
            -1979505408};
    /**
     * Height profile of level 2 as (position, height) pairs.
     */
    private int[] hongKongPath = new int[]{0, 0, 1200, 0, 1800, 0, 2400, 20, 2600, 40, 2700, 80, 2800, 80, 2900,
            60, 3000, 40, 3100, 20, 3200, 20, 3400, 0, 3600, -20, 3800, -40, 4000, -80, 4200, -80, 4400, -80,
            5000, -40, 6000, -20, 6911, 0};
    /**
     * Packed scene objects for level 3, in decodeEntry's layout and ascending row order.
     */
    private int[] lakePowellObjects = new int[]{58984960, 75762944, 85067776, 92544256, 110369792, 118823966, 126815518,
            135601182, 144055326, 152378398, 159651072, 169155614, 176430848, 185932830, 193858098, 202710046,
            210962432, 219487262, 227941406, 236264478, 243341312, 253041694, 261097532, 269818910, 278273054,
            286596126, 295050270, 303373342, 311827486, 320150558, 328539166, 335807232, 345316382, 353306900,
            362093598, 378870814, 386472995, 395648030, 404102174, 412093440, 420813854, 429333534, 437787648,
            444663808, 470030592, 478417664, 487589918, 503581696, 511968256, 521216256, 546247700, 570694656,
            587467520, 595854592, 604246016, 612639744, 621680946, 630459392, 638913566, 646187520, 655690782,
            664144926, 672467998, 679742720, 689245214, 706022430, 713038848, 722799646, 730080000, 739576862,
            746852864, 756354078, 764354304, 773131294, 781519902, 788796160, 798297118, 806816798, 815270912,
            847322624, 864685056, 872685312, 881067264, 889460736, 898506034, 906234112, 914624256, 923017728,
            949226496, 957680670, 966134814, 974457886, 982522122, 991235102, 999689246, 1008012318, 1016466462,
            1024789534, 1033309214, 1041763328, 1082396672, 1107364352, 1115691520, 1133451816, 1141114368,
            1157899264, 1166285312, 1174670592, 1183058176, 1199643648, 1217403924, 1241785088, 1250167040,
            1300240896, 1334054656, 1342439936, 1359225856, 1375996160, 1392777984, 1426327296, 1434722560,
            1452218880, 1469124352, 1477580288, 1493174784, 1511195648, 1519591424, 1526992128, 1544225827,
            1552154880, 1560552704, 1577984050, 1594099968, 1620320256, 1628774430, 1637228574, 1645551646,
            1652818176, 1662328862, 1670389830, 1679106078, 1686375680, 1695883294, 1703156992, 1712660510,
            1721180190, 1729634304, 1744897536, 1771176448, 1787897088, 1796217856, 1820591616, 1837375232,
            1845758976, 1854936064, 1871976960, 1880431134, 1888819742, 1897208350, 1904477184, 1913985566,
            1921977856, 1930762782, 1939151390, 1947671070, 1956125184, 1971588864, 1989019648, 2013266688,
            2021926400, 2038505472, 2047679001, 2055480064, 2063860736, 2072250368, 2089028352, 2098071040,
            2131827968, -2147220992, -2138830336, -2121528064, -2105274624, -2096882432, -2087712512, -2080102912,
            -2053961984, -1978398976, -1969944802, -1962670848, -1953167586, -1945892352, -1936390370,
            -1929113856, -1919613154, -1912332288, -1902704866, -1894250752, -1886512108};
    /**
     * Height profile of level 3 as (position, height) pairs.
     */
    private int[] lakePowellPath = new int[]{0, 0, 1200, -50, 1800, -30, 2400, 0, 2600, 20, 2700, 40, 2800, 0, 2900,
            -40, 3000, -80, 3100, -40, 3200, -20, 3400, 0, 3600, -20, 3800, -40, 4000, -60, 4200, -40, 4400, 0,
            5000, 20, 6000, 30, 6911, 0};
    /**
     * Packed scene objects for level 4, in decodeEntry's layout and ascending row order.
     */
    private int[] bayouObjects = new int[]{59181568, 85067776, 92740864, 110369792, 118823966, 126815518, 135601182,
            144055326, 152378398, 159585536, 169155614, 176627456, 185932830, 202710046, 210174208, 219487262,
            227941406, 236264478, 243729664, 253041694, 261097532, 269818910, 278273054, 286596126, 295050270,
            303373342, 311827486, 320150558, 328539166, 335741696, 345316382, 353306900, 362093598, 378870814,
            386472995, 395648030, 404102174, 411962368, 420813854, 429333534, 437787648, 470030592, 478614272,
            487591936, 503516160, 511968256, 521216256, 537791533, 570891264, 595789056, 604180480, 621812018,
            630459392, 638913566, 646187520, 655690782, 664144926, 672467998, 689245214, 696458240, 706022430,
            714021913, 722799646, 730014464, 739576862, 746787328, 756354078, 764354304, 773131294, 781519902,
            798297118, 806816798, 815270912, 830935040, 864685056, 872619776, 889395200, 922952192, 966008576,
            974462750, 982522112, 991239966, 1008017182, 1024794398, 1041571614, 1058348830, 1075126046,
            1082331136, 1091903262, 1108680478, 1125457694, 1133387555, 1141048832, 1150623518, 1159012126,
            1167531806, 1175985920, 1182992640, 1199774720, 1225790770, 1241785088, 1258753536, 1333989120,
            1351552798, 1359160320, 1392712448, 1426261760, 1452218880, 1469124352, 1477580288, 1511195648,
            1519591424, 1526926592, 1544225792, 1552089344, 1560487168, 1577984050, 1594034432, 1620320256,
            1628774430, 1637228574, 1645551646, 1652752640, 1662328862, 1670324294, 1679106078, 1686310144,
            1695883294, 1703091456, 1712660510, 1721180190, 1729634304, 1771176448, 1787897088, 1796217856,
            1820788224, 1837571840, 1845955584, 1871976960, 1880431134, 1888885278, 1897208350, 1904673792,
            1913985566, 1921977856, 1930762782, 1939216926, 1947671070, 1956125184, 1971523328, 1989150720,
            2030248448, 2063802112, 2098136591, 2131827968, -2147220992, -2138830336, -2121528064, -2105274624,
            -2096882432, -2087712512, -2080102912, -2053961984, -2046358016, -2021187328, -2003889373,
            -1978398976, -1969944802, -1962474240, -1953167586, -1945695744, -1936390370, -1929179392,
            -1919613154, -1912135680, -1902704866, -1894250752, -1886381036};
    /**
     * Height profile of level 4 as (position, height) pairs.
     */
    private int[] bayouPath = new int[]{0, 0, 1200, -50, 1800, -30, 2400, 0, 2600, 20, 2700, 40, 2800, 0, 2900,
            -40, 3000, -80, 3100, -40, 3200, -20, 3400, 0, 3600, -20, 3800, -40, 4000, -60, 4200, -40, 4400, 0,
            5000, 20, 6000, 30, 6911, 0};
    /**
     * Level 5 has no objects, so buildTrack writes only its two marker entries.
     */
    private int[] sausalitoObjects = new int[]{};
    private int[] sausalitoPath = new int[]{};
    /**
     * Ten values per level for drawWater: top RGB, middle RGB, split row, bottom RGB.
     */
    private int[] lakeTahoeColors = new int[]{107, 189, 210, 0, 147, 195, 15, 65, 241, 234};
    private int[] deltaColors = new int[]{136, 189, 197, 33, 137, 157, 20, 109, 222, 214};
    private int[] hongKongColors = new int[]{117, 132, 144, 75, 97, 135, 14, 95, 150, 163};
    private int[] lakePowellColors = new int[]{80, 141, 157, 0, 75, 153, 13, 48, 150, 191};
    private int[] bayouColors = new int[]{101, 147, 141, 69, 94, 93, 22, 93, 144, 131};
    private int[] sausalitoColors = new int[]{};

    /**
     * Sets up layout, tables, the first images and the world; start and the setters depend on it
     * having run.
     */
    public void load(Object data) throws Exception {
        super.load(data);
        // data must be a ScreenMetrics, or the cast throws ClassCastException before any field is
        // set.
        ScreenMetrics metrics = (ScreenMetrics) data;
        this.metrics = metrics;
        this.screenWidth = metrics.getScreenWidth();
        this.screenHeight = metrics.getScreenHeight();
        this.centerX = metrics.getPanelWidth();
        this.centerY = metrics.getBoardWidth();
        this.horizonOffset = metrics.getIconSize();
        this.gaugeLeft = metrics.getBoardHeight();
        this.gaugeTop = metrics.getCardHeight();
        this.gaugeWidth = metrics.getRowHeight();
        this.gaugeHeight = metrics.getStepSize();
        this.fuelBarLeft = metrics.getLabelWidth();
        this.fuelBarTop = metrics.getPanelHeight();
        this.fuelBarWidth = metrics.getBorder();
        this.fuelBarHeight = metrics.getButtonY();
        this.messageY = metrics.getOffsetY();
        initTables();
        // Each image is loaded only while its field is null, so a repeated load reuses what is
        // already there.
        if (this.imgMist == null) {
            this.imgMist = loadImage("/mist.png");
        }
        if (this.imgHud == null) {
            this.imgHud = loadImage("/hud.png");
        }
        // imgHud must be loaded before this line, because its height fixes hudHeight, which
        // ComboGame receives.
        this.hudHeight = this.imgHud.getHeight();
        if (this.imgControls == null) {
            this.imgControls = loadImage("/controls.png");
        }
        this.world = new ComboGame(this.screenWidth, this.screenHeight, this.hudHeight, this.imgMist, this);
    }

    public int getTotalScore() {
        return this.world.totalScore;
    }

    private void initTables() {
        // The noise changes on each load because Random is seeded by the platform.
        Random random = new Random();
        this.waveNoise = new int[256];
        for (int i = 0; i < 128; i++) {
            // % keeps the sign of nextInt, so values range from -1989 to 2009.
            this.waveNoise[i] = random.nextInt() % 2000 + 10;
            this.waveNoise[i + 128] = this.waveNoise[i];
        }
        // Columns are 1583 depth units apart. Row 0 runs from 40000 down to 40000 - 23 * 1583 =
        // 3591.
        int slope = 1583;
        this.wavePointsA = new int[1728];
        int pointIndex = 0;
        for (int row = 0; row < 24; row++) {
            // Each row starts (row * 1583) / 24 units nearer, so the 24 rows are sub-step scroll
            // phases. Row 12 starts at 40000 - 791 = 39209.
            int y = 40000 - ((row * slope) / 24);
            for (int col = 0; col < 24; col++) {
                int dy = y - 2000;
                // Size index from depth: at y 40000, dy is 38000 and 38000 / 3000 = 12, clamped to
                // 4, so the stored index is 0 (smallest). At y 3591, dy is 1591, which gives 0,
                // stored as 4.
                int kind = dy / 3000;
                if (kind < 0) {
                    kind = 0;
                }
                if (kind > 4) {
                    kind = 4;
                }
                this.wavePointsA[pointIndex++] = y;
                // Bend factor grows with the square of distance: dy 38000 gives 1444000000 /
                // 120000 = 12033, and dy 1591 gives 21. drawScene multiplies it by waveSlope >> 8.
                this.wavePointsA[pointIndex++] = (dy * dy) / 120000;
                this.wavePointsA[pointIndex++] = 4 - kind;
                y -= slope;
            }
        }
        int slopeB = 1583;
        this.wavePointsB = new int[1728];
        int pointIndexB = 0;
        for (int row = 0; row < 24; row++) {
            int y = 40000 - ((row * slopeB) / 24);
            for (int col = 0; col < 24; col++) {
                int dy = y - 2000;
                // Same derivation with steps of 4000 and 8 size indices, so the far end stores 0
                // and the near end stores 7.
                int kind = dy / 4000;
                if (kind < 0) {
                    kind = 0;
                }
                if (kind > 7) {
                    kind = 7;
                }
                this.wavePointsB[pointIndexB++] = y;
                this.wavePointsB[pointIndexB++] = (dy * dy) / 120000;
                this.wavePointsB[pointIndexB++] = 7 - kind;
                y -= slopeB;
            }
        }
    }

    public void onKeyDown(int keyCode, int gameAction) {
        // Key code -7 opens the pause menu only during play (phase 9, mode 0 or 1) and stops the
        // music; anywhere else it sets menuPending.
        if (keyCode == -7) {
            if ((this.gameMode == 0 || this.gameMode == 1) && this.phase == 9) {
                this.previousMode = this.gameMode;
                this.gameMode = 2;
                MusicPlayer.stop();
            } else {
                this.menuPending = true;
            }
        } else if (keyCode == KEY_STAR) {
            this.keyStarHeld = true;
        } else if (keyCode == KEY_POUND) {
            this.keyPoundHeld = true;
        } else if (keyCode == KEY_NUM1) {
            this.inputCommand = 1;
        } else if (keyCode == KEY_NUM2) {
            this.inputCommand = 2;
        } else if (keyCode == KEY_NUM3) {
            this.inputCommand = 3;
        } else if (keyCode == KEY_NUM4) {
            this.inputCommand = 4;
        } else if (keyCode == KEY_NUM5) {
            this.inputCommand = 5;
        } else if (keyCode == KEY_NUM6) {
            this.inputCommand = 6;
        } else if (keyCode == KEY_NUM7) {
            this.inputCommand = 7;
        } else if (keyCode == KEY_NUM8) {
            this.inputCommand = 8;
        } else if (keyCode == KEY_NUM9) {
            this.inputCommand = 9;
        } else if (keyCode == KEY_NUM0 || gameAction == FIRE) {
            this.inputCommand = 10;
        } else if (gameAction == UP) {
            this.keyUpHeld = true;
        } else if (gameAction == DOWN) {
            this.keyDownHeld = true;
        } else if (gameAction == LEFT) {
            this.keyLeftHeld = true;
        } else if (gameAction == RIGHT) {
            this.keyRightHeld = true;
        }
    }

    public void onKeyUp(int keyCode, int gameAction) {
        // Releasing any number key clears inputCommand, even while another is held. A FIRE key
        // that is not key 0 reaches the final else and clears it too.
        if (keyCode == KEY_STAR) {
            this.keyStarHeld = false;
        } else if (keyCode == KEY_POUND) {
            this.keyPoundHeld = false;
        } else if (keyCode == KEY_NUM1) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM2) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM3) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM4) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM5) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM6) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM7) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM8) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM9) {
            this.inputCommand = 0;
        } else if (keyCode == KEY_NUM0) {
            this.inputCommand = 0;
        } else if (gameAction == UP) {
            this.keyUpHeld = false;
        } else if (gameAction == DOWN) {
            this.keyDownHeld = false;
        } else if (gameAction == LEFT) {
            this.keyLeftHeld = false;
        } else if (gameAction == RIGHT) {
            this.keyRightHeld = false;
        } else {
            this.inputCommand = 0;
        }
    }

    private void clearInput() {
        // Called on start, pause, resume and show, so no press from before the change carries
        // over.
        this.inputCommand = 0;
        this.keyLeftHeld = false;
        this.keyRightHeld = false;
        this.keyUpHeld = false;
        this.keyDownHeld = false;
        this.keyStarHeld = false;
        this.keyPoundHeld = false;
        this.menuPressed = false;
        this.menuPending = false;
    }

    public void onKeyRepeat(int keyCode, int gameAction) {
    }

    // Loads resources a step per frame so the loading bar can advance.
    private synchronized void loadAssets() {
        try {
            // The order matters: phase 2 hands the player sprite to the world, phase 4 needs
            // waterColors from resetLevel, and phase 7 needs imgBackdrops from setBackdrops.
            if (this.phase == 1) {
                if (this.imgBalloons == null) {
                    this.imgBalloons = loadImage("/items_balloons.png");
                }
                if (this.imgBalloonHud == null) {
                    this.imgBalloonHud = loadImage("/hudballoons.png");
                }
                if (this.imgCommon == null) {
                    this.imgCommon = loadImage("/items_common.png");
                }
                if (this.imgShadow == null) {
                    this.imgShadow = loadImage("/items_shadow.png");
                }
                // phase changes only after every load in a step has succeeded. An exception skips
                // the change, so the same step runs again on the next frame.
                this.phase = 2;
            } else if (this.phase == 2) {
                if (this.imgPlayerOpt == null) {
                    this.imgPlayerOpt = loadImage("/player_opt.png");
                    this.world.sprite = this.imgPlayerOpt;
                }
                if (this.imgWake == null) {
                    this.imgWake = loadImage("/items_wake.png");
                }
                if (this.imgItems[0] == null) {
                    this.imgItems[0] = loadImage("/items_boats.png");
                }
                if (this.imgItems[3] == null) {
                    this.imgItems[3] = loadImage("/items_trash.png");
                }
                if (this.imgItems[4] == null) {
                    this.imgItems[4] = loadImage("/items_rock.png");
                }
                if (this.imgItems[5] == null) {
                    this.imgItems[5] = loadImage("/items_girl.png");
                }
                this.phase = 3;
            } else if (this.phase == 3) {
                if (this.imgItems[1] == null) {
                    this.imgItems[1] = loadImage("/items_jetski.png");
                }
                if (this.imgItems[6] == null) {
                    this.imgItems[6] = loadImage("/items_fisherman.png");
                }
                if (this.imgItems[7] == null) {
                    this.imgItems[7] = loadImage("/items_alligator.png");
                }
                this.phase = 4;
            } else if (this.phase == 4) {
                // If drawWater cannot create its buffer, sceneReady stays false and loading waits
                // in phase 4.
                drawWater(this.waterColors);
                if (this.sceneReady) {
                    this.phase = 5;
                }
            } else if (this.phase == 5) {
                if (this.imgNumbers == null) {
                    this.imgNumbers = loadImage("/numbers.png");
                }
                this.phase = 6;
            } else if (this.phase == 6) {
                if (this.imgBoat == null) {
                    this.imgBoat = loadImage("/boat.png");
                }
                this.phase = 7;
            } else if (this.phase == 7) {
                if (this.imgWaves == null) {
                    this.imgWaves = loadSpriteSheet("/waves.sum");
                }
                // Needs setBackdrops to have been called; the water buffer sits right below the
                // level's backdrop.
                this.waveY = this.hudHeight + this.imgBackdrops[this.levelIndex].getHeight();
                this.phase = 8;
            } else if (this.phase == 8) {
                // Phase 8 repaints the HUD on every frame. drawLoading moves on to phase 9 when a
                // key is pressed.
                this.hudDirty = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Renders the two-part color gradient of the water area into the scene buffer.
    private synchronized void drawWater(int[] colors) {
        // Cleared first so that a failed buffer creation leaves the scene marked as not ready.
        this.sceneReady = false;
        if (this.sceneBuffer == null) {
            try {
                // The buffer is a fixed 176 x 136 whatever the screen size, and it is kept for
                // later levels.
                this.sceneBuffer = Image.createImage(176, 136);
            } catch (Exception ex) {
                return;
            }
        }
        Graphics graphics = this.sceneBuffer.getGraphics();
        int width = this.sceneBuffer.getWidth();
        int height = this.sceneBuffer.getHeight();
        graphics.setClip(0, 0, width, height);
        // Colour values 0 to 2 run to 3 to 5 above row colors[6], and 3 to 5 run to 7 to 9 below
        // it, so the colour set needs 10 values.
        fillGradient(graphics, colors[0], colors[1], colors[2], colors[3], colors[4], colors[5], width, 0, colors[6]);
        graphics.setClip(0, 0, width, height);
        fillGradient(graphics, colors[3], colors[4], colors[5], colors[7], colors[8], colors[9], width, colors[6], height);
        // For lakeTahoeColors the split row is 15, so rows 0 to 14 take the first ramp and rows 15
        // to 135 the second.
        this.sceneReady = true;
    }

    /**
     * Draws one horizontal line per row from startY up to endY - 1 and draws nothing when endY <=
     * startY.
     */
    private synchronized void fillGradient(Graphics graphics, int startR, int startG, int startB, int endR, int endG, int endB, int width, int startY, int endY) {
        int rows = endY - startY;
        int deltaR = endR - startR;
        int deltaG = endG - startG;
        int deltaB = endB - startB;
        int y = startY;
        for (int row = 0; row < rows; row++, y++) {
            // Row r gets start + delta * r / rows, so the last row stops short of the end colour.
            // From 107 to 0 over 15 rows, row 14 gets 107 + (-1498 / 15) = 107 - 99 = 8.
            graphics.setColor((deltaR * row) / rows + startR, (deltaG * row) / rows + startG, (deltaB * row) / rows + startB);
            graphics.drawLine(0, y, width, y);
        }
    }

    private synchronized Image loadImage(String path) throws Exception {
        // Image.createImage throws if the resource is missing; loadAssets catches this and retries
        // the step.
        return Image.createImage(path);
    }

    public void start() {
        super.start();
        // resetLevel comes first so the track and colours exist before loading phase 4 paints the
        // water; configure then resets the world with the current rider stats.
        resetLevel();
        this.world.configure(this.riderStats);
        this.showingHelp = false;
        clearInput();
        setMenuItems(Texts.pauseMenuLabels);
        // Phase 0 starts the whole loading sequence again, even when the images are already held.
        this.phase = 0;
        this.lastHudScore = -1;
        // This sentinel keeps landsOnRail false until a track marker sets a real anchor.
        this.railX = -100000000;
        this.railY = 0;
        this.railDeltaY = 0;
        this.lastFrameTime = 0;
        this.gameMode = 0;
        this.hudDirty = false;
        this.wasHidden = false;
        this.countdownActive = false;
    }

    // Unpacks a level entry into row, object kind, lateral offset and height.
    private void decodeEntry(int packed, int[] out) {
        // Bits 23 to 31 give the row, bits 16 to 22 the kind, byte 1 a lateral position centred on
        // 20, and byte 0 a height. Example: row 5, kind 3, byte 1 = 25, byte 0 = 2 gives 5, 3, 500
        // and 10240.
        out[0] = packed >>> 23;
        out[1] = (packed & 8323072) >> 16;
        out[2] = (((packed & 65280) >> 8) - 20) * 100;
        out[3] = ((packed & 255) * 10) << 9;
    }

    private synchronized void buildTrack(int[] src, int[] path, int[] colors, int mode) {
        int[] decoded = new int[4];
        int out = 0;
        // Start marker with row 0 and kind -1. The first group above 0 places it as an empty slot,
        // and real entries begin at index 4.
        this.sceneScript[out++] = 0;
        this.sceneScript[out++] = -1;
        this.sceneScript[out++] = 0;
        this.sceneScript[out++] = 0;
        for (int index = 0; index < src.length; index++) {
            decodeEntry(src[index], decoded);
            int kind = decoded[1];
            // Balloon kinds 14 to 16 pass only in mode 2, and letter kinds 9 to 13 only in mode 0;
            // mode 1 drops both. Kind 10 in mode 2 passes the first test and fails the second.
            if (mode == 2 || kind < 14 || kind > 16) {
                if (mode == 0 || kind < 9 || kind > 13) {
                    this.sceneScript[out++] = decoded[0];
                    this.sceneScript[out++] = decoded[1];
                    this.sceneScript[out++] = decoded[2];
                    this.sceneScript[out++] = decoded[3];
                }
            }
        }
        // End marker. Its row 1000000 is never passed, so once the real entries are used up every
        // new slot stays empty until the track loops.
        this.sceneScript[out++] = 1000000;
        this.sceneScript[out++] = -1;
        this.sceneScript[out++] = 0;
        this.sceneScript[out++] = 0;
        // trackPath receives the path point pairs and waterColors the 10-value colour set used by
        // drawWater.
        this.trackPath = path;
        this.waterColors = colors;
    }

    public void setRider(Image image, int[] stats, int riderIndex) {
        // Only the first riders image is kept. Stats and rider index are replaced on every call.
        if (this.imgRiders == null) {
            this.imgRiders = image;
        }
        this.riderStats = stats;
        this.riderIndex = riderIndex;
        // Uses world, so load must have run before this is called.
        this.world.configure(this.riderStats);
    }

    public void setModeAndLevel(int worldKind, int levelIndex) {
        this.worldKind = worldKind;
        this.levelIndex = levelIndex;
    }

    public void setGoals(int[] ids, LevelProgress levelProgress) {
        // The ids are copied, so zeroing in collectMetGoals does not touch the caller's array.
        this.goalIds = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            this.goalIds[i] = ids[i];
        }
        this.progress = levelProgress;
    }

    private void buildLevelTexts() {
        if (this.worldKind == 1) {
            this.goalMenuItems = Texts.careerLabels;
            return;
        }
        if (this.worldKind == 2) {
            this.goalMenuItems = Texts.careerLabelsExtended;
            return;
        }
        // worldKind 0 builds its own list: a title row, then one row per goal id.
        if (this.goalMenuItems.length != this.goalIds.length + 1) {
            this.goalMenuItems = new String[this.goalIds.length + 1];
        }
        int slot = 0;
        int code = 11;
        // The title row starts with "n", so moveMenuSelection never selects it.
        this.goalMenuItems[slot++] = "n10_Level-Ziele";
        for (int index = 0; index < this.goalIds.length; index++) {
            int goalId = this.goalIds[index];
            // Goal rows get the codes d11_, d12_ and so on. Since they start with "d", activating
            // any of them returns to the pause menu.
            this.goalMenuItems[slot] = new StringBuffer().append("d").append(code).append("_").append(getItemLabel(goalId, this.levelIndex)).toString();
            if (isGoalMet(goalId)) {
                this.goalMenuItems[slot] = new StringBuffer().append(this.goalMenuItems[slot]).append(" *").toString();
            }
            slot++;
            code++;
        }
    }

    private boolean isGoalMet(int index) {
        boolean unlocked;
        // In most branches a goal counts as met when this run achieved it or the saved flag is
        // set.
        unlocked = this.progress.hasFlag(this.riderIndex, this.levelIndex, index);
        if (index == 3) {
            return getBestComboScore() > tierOneScore || unlocked;
        }
        if (index == 4) {
            return getBestComboScore() > tierTwoScore || unlocked;
        }
        if (index == 5) {
            return this.world.totalScore > this.proScoreGoals[this.levelIndex] || unlocked;
        }
        if (index == 6) {
            return this.world.totalScore > this.highScoreGoals[this.levelIndex] || unlocked;
        }
        if (index == 7) {
            return this.world.totalScore > this.sickScoreGoals[this.levelIndex] || unlocked;
        }
        if (index == 2) {
            return this.world.fullGrind || unlocked;
        }
        if (index == 1) {
            // All four of the first letters are needed; the fifth letter is goal 12.
            return (this.collected[0] & this.collected[1] & this.collected[2] & this.collected[3]) || unlocked;
        }
        if (index == 12) {
            return this.collected[4] || unlocked;
        }
        if (index == 10) {
            return this.world.bestCombo >= 2 || unlocked;
        }
        if (index == 11) {
            return this.world.bestCombo >= 4 || unlocked;
        }
        if (index == 8) {
            return this.world.frontFlipOffWake || unlocked;
        }
        if (index == 9) {
            // Goals 9 and 18 stay unmet while time is left, even when the saved flag is set.
            if (this.timeLeft > 0) {
                return false;
            }
            return !this.lost || unlocked;
        }
        if (index == 14) {
            return this.goodCount >= 4 || unlocked;
        }
        if (index == 20) {
            return this.coolCount >= 3 || unlocked;
        }
        if (index == 21) {
            return this.world.tenSecondManual || unlocked;
        }
        if (index == 15) {
            return this.world.doubleTantrum || unlocked;
        }
        if (index == 19) {
            return this.world.tripleTantrum || unlocked;
        }
        if (index == 16) {
            return this.world.totalCombo > 30 || unlocked;
        }
        if (index == 18) {
            if (this.timeLeft > 0) {
                return false;
            }
            return !this.world.crashed || unlocked;
        }
        if (index == 13) {
            return this.world.landedOnRail || unlocked;
        }
        if (index == 17) {
            return this.world.bigRailCombo || unlocked;
        }
        return false;
    }

    public int[] collectMetGoals() {
        if (this.goalIds == null) {
            // With no goals set, the result is a single 0.
            return new int[1];
        }
        // goalIds is changed in place: unmet ids become 0, and the same array is returned.
        // Later calls and the goal menu see those zeros.
        for (int i = 0; i < this.goalIds.length; i++) {
            if (!isGoalMet(this.goalIds[i])) {
                this.goalIds[i] = 0;
            }
        }
        return this.goalIds;
    }

    public void setBackdrops(Image[] images) {
        if (this.imgBackdrops == null) {
            this.imgBackdrops = images;
        }
    }

    /**
     * Brings per-run state back to a fresh run for the current levelIndex and worldKind, which
     * setModeAndLevel must have set first.
     */
    private synchronized void resetLevel() {
        for (int i = 0; i < this.sceneTable.length; i++) {
            // -1 marks every ring slot as empty, so no object from an earlier run is drawn or hit.
            this.sceneTable[i] = -1;
        }
        if (this.worldKind == 2) {
            for (int i = 0; i < this.balloonCounts.length; i++) {
                this.balloonCounts[i] = 0;
            }
        } else if (this.worldKind == 0) {
            for (int i = 0; i < this.collected.length; i++) {
                this.collected[i] = false;
            }
        }
        // Levels outside 0 to 5 keep the previous trackPath and sceneScript.
        if (this.levelIndex == 0) {
            buildTrack(this.lakeTahoeObjects, this.lakeTahoePath, this.lakeTahoeColors, this.worldKind);
        } else if (this.levelIndex == 1) {
            buildTrack(this.deltaObjects, this.deltaPath, this.deltaColors, this.worldKind);
        } else if (this.levelIndex == 2) {
            buildTrack(this.hongKongObjects, this.hongKongPath, this.hongKongColors, this.worldKind);
        } else if (this.levelIndex == 3) {
            buildTrack(this.lakePowellObjects, this.lakePowellPath, this.lakePowellColors, this.worldKind);
        } else if (this.levelIndex == 4) {
            buildTrack(this.bayouObjects, this.bayouPath, this.bayouColors, this.worldKind);
        } else if (this.levelIndex == 5) {
            buildTrack(this.sausalitoObjects, this.sausalitoPath, this.sausalitoColors, this.worldKind);
        }
        this.lost = false;
        this.goodCount = 0;
        this.coolCount = 0;
        this.timeLeft = 1260;
        this.lastSceneRow = 0;
        this.sceneEvent = 0;
        this.boostLevel = 0;
        this.sceneProgress = 0;
        this.pathProgress = 0;
        // Track position, scene position and script read index go back to 0 together; drawScene
        // assumes they are in step.
        this.pathCursor = 0;
    }

    public void pause() {
        super.pause();
        // -1 forces the score to be painted again, and hudDirty false repaints the static HUD,
        // once the game is drawn again.
        this.lastHudScore = -1;
        this.hudDirty = false;
        clearInput();
        MusicPlayer.stop();
        this.countdownActive = false;
    }

    public void resume() {
        super.resume();
        this.lastHudScore = -1;
        this.hudDirty = false;
        // Cleared so code that checks sceneReady redraws the water before use.
        this.sceneReady = false;
        clearInput();
    }

    public synchronized void showNotify() {
        this.hudDirty = false;
        this.menuDirty = false;
        clearInput();
        // Returning to the screen in the middle of a run opens the pause menu instead of resuming
        // at once, and the interrupted mode is saved.
        if (this.wasHidden && (this.gameMode == 0 || this.gameMode == 1) && this.phase == 9) {
            this.previousMode = this.gameMode;
            this.gameMode = 2;
        }
        resume();
    }

    public void hideNotify() {
        this.wasHidden = true;
        MusicPlayer.stop();
        this.countdownActive = false;
        // The music stops and the countdown is cancelled before pause, so music does not start
        // again by itself when the screen returns.
        pause();
    }

    public void stop() {
        super.stop();
        MusicPlayer.stop();
        this.countdownActive = false;
    }

    public boolean landsOnRail(int x, int y) {
        int deltaY = y - this.railY;
        // True only when the vertical delta flips from positive on the last call to negative now,
        // within ±160 of the anchor, while railEnded is false. railDeltaY is not updated on a
        // true result.
        if (!this.railEnded && deltaY < 0 && this.railDeltaY > 0) {
            int deltaX = x - this.railX;
            if (deltaX < 160 && deltaX > -160) {
                return true;
            }
        }
        // Example: with railY 50, a call at y 60 stores 10. A later call at y 40 gives -10 and
        // returns true if x is within 160 of railX.
        this.railDeltaY = deltaY;
        return false;
    }

    public void update(int frameTime, int totalTime) {
        this.frameDue = false;
        // Frames closer than 100 time units to the last accepted one are dropped. render draws
        // nothing while frameDue is false.
        if (totalTime - this.lastFrameTime < 100) {
            return;
        }
        // Only accepted frames move lastFrameTime on, so a dropped call does not push back the
        // next accepted one.
        this.lastFrameTime = totalTime;
        this.frameDue = true;
    }

    public void render(Graphics graphics) {
        if (!this.frameDue || this.paused) {
            return;
        }
        // The stored count is tested before the decrement, so 30 ticks start the music on the 32nd
        // accepted frame.
        if (this.countdownActive) {
            int countdownTicks = this.countdownTicks;
            this.countdownTicks = countdownTicks - 1;
            if (countdownTicks < 0) {
                MusicPlayer.play();
                this.countdownActive = false;
            }
        }
        if (this.hudFont == null) {
            this.hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        graphics.setFont(this.hudFont);
        // Phase 0 only lasts one frame and draws nothing, so the first loading step runs on the
        // next frame.
        if (this.phase == 0) {
            this.phase = 1;
            return;
        }
        if (this.phase < 9) {
            drawLoading(graphics);
            loadAssets();
            return;
        }
        // Menu frames skip world.update and track movement entirely, so the run freezes while
        // paused.
        if (this.gameMode == 2) {
            if (this.keyUpHeld) {
                moveMenuSelection(true);
            }
            if (this.keyDownHeld) {
                moveMenuSelection(false);
            }
            if (this.showingHelp) {
                // The help screen redraws the loading background until a key is pressed. That
                // press only closes help and is not taken as a menu action.
                if (!this.menuPending && !this.keyLeftHeld && !this.keyUpHeld && !this.keyDownHeld && !this.keyRightHeld && !this.menuPressed) {
                    drawLoading(graphics);
                    return;
                }
                this.menuPressed = false;
                this.menuPending = false;
                this.showingHelp = false;
                this.hudDirty = false;
                this.menuDirty = false;
                return;
            }
            if (this.menuPending) {
                this.menuPending = false;
                activateMenuItem();
            }
            drawMenu(graphics);
            return;
        }
        // Pack the held keys into a bit mask for the world update.
        int input = 0;
        if (this.keyLeftHeld) {
            input++;
        }
        if (this.keyRightHeld) {
            input += 2;
        }
        if (this.keyUpHeld) {
            input += 4;
        }
        if (this.keyDownHeld) {
            input += 8;
        }
        if (this.keyStarHeld) {
            input += 16;
        }
        if (this.keyPoundHeld) {
            input += 32;
        }
        this.keyStarHeld = false;
        this.keyPoundHeld = false;
        // Bit 0 is keyLeftHeld, bit 1 keyRightHeld, bit 2 keyUpHeld, bit 3 keyDownHeld, bit 4 the
        // * key and bit 5 the # key. Left plus * gives 17.
        this.world.update(input, this.inputCommand, this.waveSlope);
        // Values from this frame's world.update place the waves, objects and shore point below.
        int worldOffsetX = this.world.offsetX;
        int worldHeight = this.world.height;
        this.waveOffsetX = -worldOffsetX;
        this.waveOffsetY = (400 + worldHeight) << 9;
        this.shoreX = this.centerX;
        // With world.height 0, shoreY is (400 << 9) / 4000 = 51 rows below centerY.
        this.shoreY = ((400 - worldHeight) << 9) / 4000 + this.centerY;
        int step = 0;
        if (this.gameMode == 0) {
            step = this.world.speed;
            this.boostLevel = step;
            // timeLeft drops by one per accepted frame. When it is 0, the next frame switches to
            // run-out without stepping.
            if (this.timeLeft > 0) {
                this.timeLeft--;
            } else {
                this.gameMode = 1;
            }
        } else if (this.gameMode == 1) {
            // The run-out keeps moving at the last boost and then loses 2 per frame. From 9 it
            // steps 9, 7, 5, 3 and 1, then hits 0, and the run ends with mode 3.
            step = this.boostLevel;
            if (this.boostLevel > 0) {
                this.boostLevel -= 2;
            }
            if (this.boostLevel < 0) {
                this.boostLevel = 0;
            }
            if (this.gameMode == 1 && this.boostLevel == 0) {
                this.world.endInput();
                this.gameMode = 3;
            }
        }
        // Drawn before the step is added, so the picture shows where the run was at the start of
        // this frame.
        drawHud(graphics);
        this.pathProgress += step;
        this.sceneProgress += step;
        // Backdrop scroll is waveSlope * boostLevel / 1024, so a track height of -40 at boost 30
        // gives -1200 >> 10 = -2 pixels.
        this.scrollOffset += (this.waveSlope * this.boostLevel) >> 10;
    }

    private int visibleRows() {
        return 8;
    }

    private void drawMenu(Graphics graphics) {
        // The HUD and the frozen scene are drawn once when the menu opens or changes; after that
        // only the panel is drawn over them.
        if (!this.menuDirty || !this.hudDirty) {
            drawHud(graphics);
            this.menuDirty = true;
        }
        int blink = this.blinkTable[this.blinkTick & 7];
        this.blinkTick++;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int maxWidth = 0;
        int height = this.hudFont.getHeight();
        int rows = visibleRows();
        // Shows at most 8 rows; a shorter menu shrinks the panel to its length.
        if (rows > this.menuItems.length) {
            rows = this.menuItems.length;
        }
        if (this.menuItems == null) {
            return;
        }
        for (int index = 0; index < this.menuItems.length; index++) {
            // Widths are measured on the full strings, so the 4-character prefix adds spare room
            // around the shown text.
            int stringWidth = this.hudFont.stringWidth(this.menuItems[index]);
            if (stringWidth > maxWidth) {
                maxWidth = stringWidth;
            }
        }
        int panelHeight = rows * height;
        maxWidth += 10;
        panelHeight += 10;
        // The panel is centred on the screen, with 5 pixels of padding inside its edge.
        int panelTop = (this.screenHeight / 2) - (panelHeight / 2);
        int panelLeft = (this.screenWidth / 2) - (maxWidth / 2);
        graphics.setColor(215, 215, 215);
        graphics.fillRect(panelLeft, panelTop, maxWidth, panelHeight);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(panelLeft, panelTop, maxWidth - 1, panelHeight - 1);
        panelTop += 5;
        int index = this.menuTop;
        int row = 0;
        while (row < rows) {
            // Colour is chosen in this order: "d" rows first, then the selected row, then row 0,
            // then black. A selected "d" row therefore does not blink.
            if (this.menuItems[index].startsWith("d")) {
                graphics.setColor(70, 100, 120);
            } else if (index == this.menuSelected) {
                graphics.setGrayScale(blink);
            } else if (index == 0) {
                graphics.setColor(120, 100, 70);
            } else {
                graphics.setColor(0, 0, 0);
            }
            graphics.drawString(this.menuItems[index].substring(4), this.screenWidth / 2, panelTop, Graphics.HCENTER | Graphics.TOP);
            panelTop += height;
            row++;
            index++;
        }
    }

    /**
     * Every menu switch goes through here, so the selection lands on the first selectable row
     * after row 0 and the menu is drawn in full on the next frame.
     */
    private void setMenuItems(String[] items) {
        this.menuItems = items;
        this.menuSelected = 0;
        this.menuTop = 0;
        moveMenuSelection(false);
        this.hudDirty = false;
        this.menuDirty = false;
    }

    // Only entries prefixed with "s" or "d" are selectable.
    private void moveMenuSelection(boolean previous) {
        int selected = this.menuSelected;
        if (previous) {
            // The upward search stops above index 0, so the title row is never reached by moving
            // up.
            for (int index = this.menuSelected - 1; index > 0; index--) {
                if (this.menuItems[index].startsWith("s") || this.menuItems[index].startsWith("d")) {
                    selected = index;
                    break;
                }
            }
        } else {
            for (int index = this.menuSelected + 1; index < this.menuItems.length; index++) {
                if (this.menuItems[index].startsWith("s") || this.menuItems[index].startsWith("d")) {
                    selected = index;
                    break;
                }
            }
        }
        // If no selectable row lies in that direction, the selection stays where it was.
        this.menuSelected = selected;
        if (this.menuSelected < 0 || this.menuSelected >= this.menuItems.length) {
            this.menuSelected = 0;
        }
        int rows = visibleRows();
        // With 8 visible rows, selecting row 9 sets menuTop to 2, so rows 2 to 9 are shown.
        if (this.menuSelected >= rows) {
            this.menuTop = this.menuSelected - (rows - 1);
        }
    }

    private void activateMenuItem() {
        String prefix = this.menuItems[this.menuSelected].substring(0, 1);
        // Chars 1 and 2 are parsed as the command; a row whose prefix is not two digits makes
        // parseInt throw.
        int parseInt = Integer.parseInt(this.menuItems[this.menuSelected].substring(1, 3));
        if (prefix.equals("d")) {
            setMenuItems(Texts.pauseMenuLabels);
            return;
        }
        // Commands: 1 resume, 2 goal list, 3 end the run, 4 restart, 5 sound menu, 6 help, 10 and
        // 11 music on and off, 19 back. Any other value does nothing.
        switch (parseInt) {
            case 1:
                this.gameMode = this.previousMode;
                // Play resumes at once, but the music waits for the countdown in render.
                this.countdownActive = true;
                // Play resumes on the next frame, and the music follows after the countdown.
                this.countdownTicks = 30;
                break;
            case 2:
                buildLevelTexts();
                setMenuItems(this.goalMenuItems);
                break;
            case 3:
                // endInput comes before mode 3, so the world stops taking input before isFinished
                // reports true.
                this.world.endInput();
                this.gameMode = 3;
                break;
            case 4:
                // start rebuilds the track and reloads through all the phases, so a restart shows
                // the loading screen again.
                start();
                break;
            case 5:
                setMenuItems(Texts.soundMenuLabels);
                break;
            case 6:
                this.showingHelp = true;
                break;
            case 10:
                MusicPlayer.setEnabled(true);
                MusicPlayer.play();
                setMenuItems(Texts.pauseMenuLabels);
                break;
            case 11:
                MusicPlayer.setEnabled(false);
                MusicPlayer.stop();
                this.countdownActive = false;
                setMenuItems(Texts.pauseMenuLabels);
                break;
            case 19:
                setMenuItems(Texts.pauseMenuLabels);
                break;
        }
    }

    private void drawLoading(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.imgControls != null) {
            graphics.setColor(150, 150, 150);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            drawBackdrop(graphics);
        } else {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        int barWidth = 90;
        int barHeight = 7;
        int barLeft = (this.screenWidth / 2) - (barWidth / 2);
        int barTop = this.screenHeight - 10;
        // The bar grows with phase: phase 4 fills (86 * 4) / 8 = 43 pixels and phase 8 fills all
        // 86.
        int fill = ((barWidth - 4) * this.phase) / 8;
        if (fill > barWidth) {
            fill = barWidth - 4;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0, 0, 0);
        // In help mode only the background is drawn, with no bar and no text.
        if (this.showingHelp) {
            return;
        }
        if (this.phase >= 8) {
            graphics.drawString("Beliebige Taste dr\u00fccken", this.screenWidth / 2, barTop - 12, Graphics.HCENTER | Graphics.TOP);
            // Any held flag or pending menu key counts as a press, so a key still held from before
            // clearInput would not be seen.
            if (this.menuPending || this.inputCommand != 0 || this.keyLeftHeld || this.keyRightHeld || this.keyUpHeld || this.keyDownHeld || this.keyPoundHeld || this.keyStarHeld) {
                this.menuPending = false;
                this.phase = 9;
                this.hudDirty = false;
                this.menuDirty = false;
                MusicPlayer.play();
                // The water is painted again here only when it is not ready, for instance after a
                // resume during loading.
                if (!this.sceneReady) {
                    drawWater(this.waterColors);
                }
            }
        } else {
            graphics.drawString("Laden", this.screenWidth / 2, barTop - 12, Graphics.HCENTER | Graphics.TOP);
            this.loadFrames = 0;
        }
        graphics.setColor(255, 255, 255);
        graphics.drawRect(barLeft, barTop, barWidth, barHeight);
        graphics.setColor(255, 84, 0);
        graphics.fillRect(barLeft + 2, barTop + 2, fill, barHeight - 4);
    }

    private void drawBackdrop(Graphics graphics) {
        // This draws a fixed 176x208 area with the image centred on its middle.
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(this.imgControls, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawHud(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The static layer is painted only when hudDirty is false. The scene, score and timer
        // below it are drawn on every call.
        if (!this.hudDirty) {
            graphics.drawImage(this.imgHud, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (this.worldKind == 2) {
                // Balloon icons come from one strip: a 6 x 7 clip at y 23 with the image drawn at
                // 23, 16 and 9 shows strip rows 0, 7 and 14.
                int x = 3;
                graphics.setClip(x, 23, 6, 7);
                graphics.drawImage(this.imgBalloonHud, x, 23, Graphics.TOP | Graphics.LEFT);
                x += 24;
                graphics.setClip(x, 23, 6, 7);
                graphics.drawImage(this.imgBalloonHud, x, 16, Graphics.TOP | Graphics.LEFT);
                x += 24;
                graphics.setClip(x, 23, 6, 7);
                graphics.drawImage(this.imgBalloonHud, x, 9, Graphics.TOP | Graphics.LEFT);
                // Digits sit 24 pixels apart at x 11, 35 and 59. Each shows count * 8 pixels into
                // the numbers strip, so a count of 3 shows the fourth glyph.
                int digitX = 11;
                graphics.setClip(digitX, 21, 8, 12);
                int shift0 = 8 * this.balloonCounts[0];
                graphics.drawImage(this.imgNumbers, digitX - shift0, 21, Graphics.TOP | Graphics.LEFT);
                digitX += 24;
                graphics.setClip(digitX, 21, 8, 12);
                int shift1 = 8 * this.balloonCounts[1];
                graphics.drawImage(this.imgNumbers, digitX - shift1, 21, Graphics.TOP | Graphics.LEFT);
                digitX += 24;
                graphics.setClip(digitX, 21, 8, 12);
                int shift2 = 8 * this.balloonCounts[2];
                graphics.drawImage(this.imgNumbers, digitX - shift2, 21, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 15, 40, 9);
            }
            if (this.worldKind == 0) {
                // Letter icons are sprites 47 to 67 in steps of 5, the same step of 5 per kind as
                // objKind + objectKind * 5 for kinds 9 to 13 in drawScene.
                int iconX = 6;
                if (this.collected[0]) {
                    SpriteSheet.drawSprite(graphics, 47, this.imgWake, iconX, 25);
                }
                iconX += 10;
                if (this.collected[1]) {
                    SpriteSheet.drawSprite(graphics, 52, this.imgWake, iconX, 25);
                }
                iconX += 10;
                if (this.collected[2]) {
                    SpriteSheet.drawSprite(graphics, 57, this.imgWake, iconX, 25);
                }
                iconX += 10;
                if (this.collected[3]) {
                    SpriteSheet.drawSprite(graphics, 62, this.imgWake, iconX, 25);
                }
                iconX += 10;
                if (this.collected[4]) {
                    SpriteSheet.drawSprite(graphics, 67, this.imgWake, iconX, 25);
                }
            }
            // The riders image holds seven equal cells side by side. riderIndex picks one:
            // at width 140 and scroll 3 the strip moves 60 px left.
            int riderWidth = this.imgRiders.getWidth() / 7;
            int riderHeight = this.imgRiders.getHeight();
            graphics.setClip(this.screenWidth - riderWidth, 0, riderWidth, riderHeight);
            int riderShift = this.riderIndex * riderWidth;
            graphics.drawImage(this.imgRiders, (this.screenWidth - riderWidth) - riderShift, 0, Graphics.TOP | Graphics.LEFT);
            this.lastHudScore = -1;
            this.hudDirty = true;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Wraps the scroll into 0 to screenWidth - 1. At width 176 an offset of -10 becomes 166,
        // and two backdrop copies side by side fill the gap.
        int scrollX = this.scrollOffset % this.screenWidth;
        if (scrollX < 0) {
            scrollX = this.screenWidth + scrollX;
        }
        graphics.drawImage(this.imgBackdrops[this.levelIndex], -scrollX, this.hudHeight, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.imgBackdrops[this.levelIndex], (-scrollX) + this.screenWidth, this.hudHeight, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.sceneBuffer, 0, this.waveY, Graphics.TOP | Graphics.LEFT);
        int meter = this.world.meter;
        int barWidth = this.metrics.getFooterY();
        if (meter > 0) {
            // Fill is barWidth * meter / 100, so meter 50 on a 60-pixel bar fills 30.
            int filledWidth = (barWidth * meter) / 100;
            graphics.setColor(44, 44, 44);
            graphics.fillRect(this.metrics.getOriginX(), this.metrics.getPadding(), barWidth, 2);
            graphics.setColor(226, 78, 80);
            graphics.fillRect(this.metrics.getOriginX(), this.metrics.getPadding(), filledWidth, 2);
        } else {
            graphics.setColor(44, 44, 44);
            graphics.fillRect(this.metrics.getOriginX(), this.metrics.getPadding(), barWidth, 2);
        }
        // The scene goes over the backdrop and water, and the score and timer go over the scene.
        drawScene(graphics);
        drawScore(graphics);
        drawTimerAndLabel(graphics);
    }

    private void drawScore(Graphics graphics) {
        int score = this.world.totalScore;
        // The digits are only painted again when the score changes or lastHudScore was reset.
        if (score == this.lastHudScore) {
            return;
        }
        this.lastHudScore = score;
        int digitX = 2;
        int digitY = 2;
        int place = 100000000;
        // Nine digits from the hundred-millions down, each cut from the numbers strip at value *
        // 8. Score 1234 prints as 000001234.
        for (int digit = 0; digit < 9; digit++) {
            int value = score / place;
            graphics.setClip(digitX, digitY, 8, 12);
            graphics.drawImage(this.imgNumbers, digitX - (value * 8), digitY, Graphics.TOP | Graphics.LEFT);
            score -= value * place;
            place /= 10;
            digitX += 9;
        }
    }

    private void drawTimerAndLabel(Graphics graphics) {
        int x = 104;
        int y = 12;
        // 7 accepted frames count as one shown second. timeLeft 500 gives 71 seconds, shown as
        // 1:11.
        int seconds = this.timeLeft / 7;
        int minutes = seconds / 60;
        int secondsRemainder = seconds % 60;
        int tens = secondsRemainder / 10;
        int ones = secondsRemainder % 10;
        graphics.setClip(x, y, 8, 12);
        graphics.drawImage(this.imgNumbers, x - (minutes * 8), y, Graphics.TOP | Graphics.LEFT);
        x += 18;
        graphics.setClip(x, y, 8, 12);
        graphics.drawImage(this.imgNumbers, x - (tens * 8), y, Graphics.TOP | Graphics.LEFT);
        x += 9;
        graphics.setClip(x, y, 8, 12);
        graphics.drawImage(this.imgNumbers, x - (ones * 8), y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // A message is drawn on any frame where pollMessage returns one; body is read from
        // messageBody on the same frame.
        String label = this.world.pollMessage();
        if (label != null) {
            String body = this.world.messageBody;
            if (this.levelIndex != 2) {
                graphics.setColor(128, 180, 200);
            } else {
                graphics.setColor(0, 0, 0);
            }
            // Each line is drawn twice, shifted 1 pixel, as a shadow; level 2 swaps the shadow and
            // text colours.
            graphics.drawString(label, this.screenWidth / 2 + 1, this.messageY + 1, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(body, this.screenWidth / 2 + 1, (this.messageY + 1) + 12, Graphics.HCENTER | Graphics.TOP);
            if (this.levelIndex != 2) {
                graphics.setColor(0, 0, 0);
            } else {
                graphics.setColor(220, 220, 220);
            }
            graphics.drawString(label, this.screenWidth / 2, this.messageY, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(body, this.screenWidth / 2, this.messageY + 12, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public boolean isFinished() {
        return this.gameMode == 3;
    }

    public int getTrickCount() {
        return this.world.totalCombo;
    }

    public int getBestCombo() {
        return this.world.bestCombo;
    }

    public int getBestComboScore() {
        return this.world.bestScore;
    }

    public int[] getBalloonCounts() {
        // Returns the live array, so callers see later pickups and the reset by resetLevel.
        return this.balloonCounts;
    }

    private void drawScene(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int worldOffsetX = this.world.offsetX;
        int worldHeight = this.world.height;
        int cursor = this.pathCursor;
        // Reads the current segment's start and end points from trackPath.
        int segStartX = this.trackPath[cursor++];
        int segStartY = this.trackPath[cursor++];
        int segEndX = this.trackPath[cursor++];
        int segEndY = this.trackPath[cursor];
        int segDx = segEndX - segStartX;
        int segDy = segEndY - segStartY;
        int progressInSeg = this.pathProgress >> 2;
        // Linear height along the segment. In lakeTahoePath's first segment (0, 0 to 1200, -50),
        // pathProgress 2400 gives 600 and a waveSlope of -25.
        this.waveSlope = segStartY + ((segDy * progressInSeg) / segDx);
        // Only one segment is passed per frame, and pathProgress keeps the leftover distance.
        if (progressInSeg >= segDx) {
            this.pathCursor += 2;
            this.pathProgress -= segDx << 2;
            // Arriving at the last point loops to the start of the track and also rewinds the
            // object script, so the objects play again.
            if (this.pathCursor == this.trackPath.length - 2) {
                this.pathCursor = 0;
                this.sceneProgress = 0;
                this.sceneEvent = 0;
            }
        }
        // sceneCol picks the sub-step scroll phase in the depth tables, and sceneGroup counts
        // whole object rows.
        int sceneRow = this.sceneProgress >> 2;
        int sceneCol = sceneRow % 24;
        int sceneGroup = sceneRow / 24;
        int columnOffset = sceneCol * 24 * 3;
        // Wave jitter starts 2 entries lower per group, in a cycle of 64 groups.
        int noiseIndex = (63 - (sceneGroup & 63)) * 2;
        // Wave rows drawn grow with boost: boost 50 draws 24 rows and boost 25 draws 12.
        int waveCount = (24 * this.boostLevel) / 50;
        while (waveCount-- > 0) {
            int depth = this.wavePointsB[columnOffset++];
            int slope = (this.wavePointsB[columnOffset++] * this.waveSlope) >> 8;
            int kind = this.wavePointsB[columnOffset++];
            int px = slope + this.waveOffsetX;
            // Example: lateral 0 and jitter 100 at depth 40000 give (100 << 9) / 40000 = 1 pixel
            // right of centerX.
            int xA = (((px + this.waveNoise[noiseIndex++]) << 9) / depth) + this.centerX;
            int yW = (this.waveOffsetY / depth) + this.centerY;
            graphics.drawImage(this.imgWaves[kind + 16], xA, yW, Graphics.HCENTER | Graphics.VCENTER);
            int xB = (((px + this.waveNoise[noiseIndex++]) << 9) / depth) + this.centerX;
            graphics.drawImage(this.imgWaves[kind + 16], xB, yW, Graphics.HCENTER | Graphics.VCENTER);
            int xC = (((px - 200) << 9) / depth) + this.centerX;
            graphics.drawImage(this.imgWaves[kind], xC, yW, Graphics.HCENTER | Graphics.VCENTER);
            int xD = (((px + 200) << 9) / depth) + this.centerX;
            graphics.drawImage(this.imgWaves[kind + 8], xD, yW, Graphics.HCENTER | Graphics.VCENTER);
        }
        int cyIndex = sceneCol * 24 * 3;
        // The boat sits 500 units behind the farthest wave row and uses phase 0's bend factor, so
        // its distance does not change as the scene scrolls.
        int boatDepth = this.wavePointsB[0] + 500;
        int boatX = (((((this.wavePointsB[1] * this.waveSlope) >> 8) + this.waveOffsetX) << 9) / boatDepth) + this.centerX;
        int boatY = ((this.waveOffsetY / boatDepth) + this.centerY) - this.horizonOffset;
        // Tilt is waveSlope / 32 clamped to -2 to 2, then moved to 0 to 4. waveSlope -50 gives
        // frame 0 (x 0, width 18), and 40 gives frame 3 (x 53).
        int tilt = this.waveSlope >> 5;
        if (tilt < -2) {
            tilt = -2;
        } else if (tilt > 2) {
            tilt = 2;
        }
        tilt += 2;
        // Each boat frame is stored as source x, width and height.
        int frameIndex = tilt * 3;
        int frameX = this.waveFrames[frameIndex++];
        int boatWidth = this.waveFrames[frameIndex++];
        int boatHeight = this.waveFrames[frameIndex];
        int boatLeft = boatX - (boatWidth >> 1);
        graphics.setClip(boatLeft, boatY, boatWidth, boatHeight);
        graphics.drawImage(this.imgBoat, boatLeft - frameX, boatY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int lag = 23;
        int nextEvent = -1;
        // Collision tests and slot filling run once for each new group.
        if (sceneGroup != this.lastSceneRow) {
            // The slot that has scrolled past the player is checked for collisions; the next one is filled from the script.
            int slot = (sceneGroup - lag & 31) << 2;
            int eventKind = this.sceneTable[slot];
            // Offsets between the player and the passing object: lateral in world units, and
            // height after undoing the << 9 scaling.
            int eventDx = worldOffsetX - this.sceneTable[slot + 1];
            int eventDy = worldHeight - (this.sceneTable[slot + 2] >> 9);
            int nextSlot = (sceneGroup + 1 & 31) << 2;
            // At most one script entry is placed per group. If the script is ahead, the slot for
            // the next group is marked empty.
            if (sceneGroup > this.sceneScript[this.sceneEvent]) {
                nextEvent = this.sceneScript[this.sceneEvent + 1];
                this.sceneTable[nextSlot + 1] = this.sceneScript[this.sceneEvent + 2];
                this.sceneTable[nextSlot + 2] = this.sceneScript[this.sceneEvent + 3];
                this.sceneTable[nextSlot + 3] = this.sceneEvent;
                this.sceneEvent += 4;
            }
            this.sceneTable[nextSlot] = nextEvent;
            int consumed = 0;
            if (eventKind >= 0) {
                if (eventKind <= 8) {
                    if (eventKind <= 3) {
                        // Kinds 0 to 3 and 19 start entry 19 when the player is low and within 170
                        // sideways, unless the world is already running a script.
                        if (eventDx < 170 && eventDx > -170 && worldHeight < 100 && !this.world.isInScript()) {
                            this.world.beginEntry(19, true);
                        }
                    } else if (eventKind == 6) {
                        // Kinds 6 and 5: within 200 in height the object is hit; more than 200
                        // above it counts as a near miss with a message.
                        if (eventDx < 300 && eventDx > -300) {
                            if (eventDy < 200 && eventDy > -200) {
                                this.world.startScript(20, true);
                            } else if (eventDy > 200) {
                                this.world.showMessage("Das ging noch mal gut!", "");
                                this.goodCount++;
                            }
                        }
                    } else if (eventKind == 5) {
                        if (eventDx < 300 && eventDx > -300) {
                            if (eventDy < 200 && eventDy > -200) {
                                this.world.startScript(20, true);
                            } else if (eventDy > 200) {
                                this.world.showMessage("Cool!", "");
                                this.coolCount++;
                            }
                        }
                    } else if (eventDx < 200 && eventDx > -200 && eventDy < 200 && eventDy > -200) {
                        this.world.startScript(20, true);
                        if (eventKind == 7) {
                            this.world.showMessage("Aua!", "");
                            this.lost = true;
                        }
                    }
                } else if (eventKind <= 13) {
                    // Letters are collected inside a 170-unit box; the fifth letter also adds
                    // 10000 points.
                    if (eventDx < 170 && eventDx > -170 && eventDy < 170 && eventDy > -170) {
                        int itemIndex = eventKind - 9;
                        this.collected[itemIndex] = true;
                        // Emptying the slot removes the letter from the rest of its pass across
                        // the screen.
                        this.sceneTable[slot] = -1;
                        this.world.showMessage(new StringBuffer().append("geholt ").append(Texts.letterLabels[itemIndex]).toString(), "");
                        this.hudDirty = false;
                        if (itemIndex == 4) {
                            this.world.addScore(10000);
                        }
                        consumed = 1;
                    }
                } else if (eventKind < 19) {
                    // Kinds 17 and 18 give 50 points during timed play when the player passes on
                    // the object's side. Kind 17 scores when the player is to its left and kind 18
                    // when to its right.
                    if (eventKind > 16) {
                        if (this.gameMode == 0) {
                            if (eventKind == 17) {
                                if (eventDx < 0) {
                                    this.world.addScore(50);
                                }
                            } else if (eventDx > 0) {
                                this.world.addScore(50);
                            }
                        }
                    } else if (eventDx < 190 && eventDx > -190 && eventDy < 190 && eventDy > -190) {
                        // Balloons are collected inside a 190-unit box; kinds 14, 15 and 16 count
                        // as red, yellow and green.
                        int balloonIndex = eventKind - 14;
                        this.balloonCounts[balloonIndex]++;
                        this.hudDirty = false;
                        this.sceneTable[slot] = -1;
                        if (balloonIndex == 0) {
                            this.world.showMessage("Roten Ballon geholt!", "");
                        } else if (balloonIndex == 1) {
                            this.world.showMessage("Gelben Ballon geholt!", "");
                        } else {
                            this.world.showMessage("Gr\u00fcnen Ballon geholt!", "");
                        }
                        consumed = 1;
                    }
                } else if (eventKind == 19) {
                    if (eventDx < 170 && eventDx > -170 && worldHeight < 100 && !this.world.isInScript()) {
                        this.world.beginEntry(19, true);
                    }
                } else if (eventKind == 20) {
                    // Kinds 20 to 22 publish their position as the rail anchor read by landsOnRail.
                    // Heights are shifted back by 9 into world units.
                    this.railX = this.sceneTable[slot + 1];
                    this.railY = this.sceneTable[slot + 2] >> 9;
                    // Near the start marker and low, the player is snapped onto the rail and
                    // grinding starts.
                    if (eventDx < 140 && eventDx > -140 && worldHeight < 100) {
                        this.world.setGrindMode(true);
                        this.world.markGrindFromStart();
                        this.world.offsetX = this.railX;
                    }
                    this.railEnded = false;
                } else if (eventKind == 21) {
                    this.railX = this.sceneTable[slot + 1];
                    this.railY = this.sceneTable[slot + 2] >> 9;
                    // While sliding, mid-rail markers pull the player to the rail's position and
                    // height.
                    if (this.world.slideActive) {
                        this.world.offsetX = this.railX;
                        this.world.targetHeight = this.railY;
                    }
                } else if (eventKind == 22) {
                    this.railX = this.sceneTable[slot + 1];
                    this.railY = this.sceneTable[slot + 2] >> 9;
                    if (this.world.slideActive) {
                        this.world.offsetX = this.railX;
                        this.world.targetHeight = this.railY;
                    }
                } else if (eventKind == 23) {
                    // Rail end: the player is brought down to height 0, and railEnded blocks
                    // landsOnRail from then on.
                    this.railX = this.sceneTable[slot + 1];
                    this.railY = 0;
                    if (this.world.slideActive) {
                        this.world.offsetX = this.railX;
                        this.world.targetHeight = 0;
                        this.railEnded = true;
                    }
                } else if (eventKind == 24) {
                    // -100000000 puts the anchor so far away that landsOnRail's ±160 test can never
                    // pass.
                    this.railX = -100000000;
                    this.railY = 0;
                    if (this.world.slideActive) {
                        this.world.stopRound();
                        this.railEnded = true;
                    }
                }
            }
            this.lastSceneRow = sceneGroup;
            // A collected pickup also has its script entry's kind set to -1, so it does not come
            // back when the track loops.
            if (consumed != 0) {
                int eventSlot = this.sceneTable[slot + 3];
                this.sceneScript[eventSlot + 1] = -1;
            }
        }
        int drawCount = 24;
        // Slots are read from the newest group backwards; & 124 wraps the index in the 128-int
        // ring. Column 0 is the farthest, so near objects are painted over far ones.
        int slotCursor = sceneGroup << 2;
        int prevX = 0;
        int prevY = 0;
        graphics.setColor(10, 20, 40);
        while (true) {
            int left = drawCount;
            drawCount = left - 1;
            if (left <= 0) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (!this.world.isInScript()) {
                    graphics.setClip(0, this.hudHeight, this.screenWidth, this.screenHeight - this.hudHeight);
                    graphics.setColor(170, 110, 40);
                    // Line from the boat to the shore point, kept below the HUD; it is left out
                    // while the world runs a script.
                    graphics.drawLine(boatLeft + 9, boatY, this.shoreX, this.shoreY);
                }
                if (this.world.slideActive) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.gaugeLeft, this.gaugeTop, this.gaugeWidth, this.gaugeHeight);
                    // The marker sits at the gauge centre plus swing * width / 210. With width 40,
                    // swing 105 puts it 20 pixels right, at the right edge.
                    int markerX = (this.gaugeWidth >> 1) + this.gaugeLeft + ((this.world.swing * this.gaugeWidth) / 210);
                    graphics.setColor(255, 90, 35);
                    graphics.fillRect(markerX - 2, this.gaugeTop, 4, this.gaugeHeight);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(this.gaugeLeft, this.gaugeTop, this.gaugeWidth, this.gaugeHeight);
                }
                if (this.world.tiltActive) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(this.fuelBarLeft, this.fuelBarTop, this.fuelBarWidth, this.fuelBarHeight);
                    int markerY = (this.fuelBarHeight >> 1) + this.fuelBarTop + ((this.world.swingB * this.fuelBarHeight) / 210);
                    graphics.setColor(255, 90, 35);
                    graphics.fillRect(this.fuelBarLeft, markerY - 2, this.fuelBarWidth, 4);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(this.fuelBarLeft, this.fuelBarTop, this.fuelBarWidth, this.fuelBarHeight);
                }
                // The player is painted after all objects and bars, so it is always on top.
                this.world.paint(graphics, this.shoreX, this.shoreY);
                return;
            }
            int slotIndex = slotCursor & 124;
            slotCursor -= 4;
            int objectKind = this.sceneTable[slotIndex];
            if (objectKind >= 0) {
                // Each slot uses one depth column, and empty slots skip their 3 values, so slot
                // and column stay in step.
                int objDepth = this.wavePointsA[cyIndex++];
                int objSlope = (this.wavePointsA[cyIndex++] * this.waveSlope) >> 8;
                int objKind = this.wavePointsA[cyIndex++];
                // An object's lateral offset is added to the track bend and the player offset
                // before projection.
                int objX = (((objSlope + this.sceneTable[++slotIndex] + this.waveOffsetX) << 9) / objDepth) + this.centerX;
                if (objectKind <= 8) {
                    int objY = ((this.waveOffsetY - this.sceneTable[++slotIndex]) / objDepth) + this.centerY;
                    // Size index plus kind * 5 chooses the sprite, so each kind has five size
                    // steps in its sheet.
                    SpriteSheet.drawClippedSprite(graphics, objKind + objectKind * 5, this.imgItems[objectKind], objX, objY);
                } else if (objectKind < 19) {
                    int objY = ((this.waveOffsetY - this.sceneTable[++slotIndex]) / objDepth) + this.centerY;
                    if (objectKind <= 13) {
                        // Pickups cast a shadow at water level and are drawn 5 pixels above their
                        // projected height.
                        int baseY = ((this.waveOffsetY) / objDepth) + this.centerY;
                        SpriteSheet.drawClippedSprite(graphics, objKind + 110, this.imgShadow, objX, baseY);
                        SpriteSheet.drawClippedSprite(graphics, objKind + objectKind * 5, this.imgWake, objX, objY - 5);
                    } else if (objectKind <= 16) {
                        int baseY = ((this.waveOffsetY) / objDepth) + this.centerY;
                        SpriteSheet.drawClippedSprite(graphics, objKind + 110, this.imgShadow, objX, baseY);
                        SpriteSheet.drawClippedSprite(graphics, objKind + objectKind * 5, this.imgBalloons, objX, objY - 5);
                    } else {
                        SpriteSheet.drawClippedSprite(graphics, objKind + objectKind * 5, this.imgCommon, objX, objY);
                    }
                } else if (objectKind < 23) {
                    if (objectKind == 20) {
                        int objY = ((this.waveOffsetY) / objDepth) + this.centerY;
                        // Rail markers are joined by a doubled line to the previous marker; prevY
                        // 0 means no earlier marker in this frame.
                        if (prevY > 0) {
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            graphics.drawLine(prevX - 1, prevY, objX - 1, objY);
                            graphics.drawLine(prevX + 1, prevY, objX + 1, objY);
                        }
                        prevX = objX;
                        prevY = objY;
                    } else if (objectKind == 21) {
                        int objY = ((this.waveOffsetY) / objDepth) + this.centerY;
                        // Kind 21 also draws a vertical post from the water up to the rail height.
                        int objY2 = ((this.waveOffsetY - this.sceneTable[++slotIndex]) / objDepth) + this.centerY;
                        if (prevY > 0) {
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            graphics.drawLine(objX, objY2, objX, objY);
                            graphics.drawLine(prevX - 1, prevY, objX - 1, objY2);
                            graphics.drawLine(prevX + 1, prevY, objX + 1, objY2);
                        }
                        prevX = objX;
                        prevY = objY2;
                    } else if (objectKind == 22) {
                        int objY = ((this.waveOffsetY - this.sceneTable[++slotIndex]) / objDepth) + this.centerY;
                        if (prevY > 0) {
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            graphics.drawLine(prevX - 1, prevY, objX - 1, objY);
                            graphics.drawLine(prevX + 1, prevY, objX + 1, objY);
                        }
                        prevX = objX;
                        prevY = objY;
                    } else {
                        int objY = ((this.waveOffsetY) / objDepth) + this.centerY;
                        // Kind 19 picks its sprite by screen side: left of 58, right of 117, or
                        // the middle set.
                        if (objX < 58) {
                            SpriteSheet.drawClippedSprite(graphics, objKind + 105, this.imgCommon, objX, objY);
                        } else if (objX > 117) {
                            SpriteSheet.drawClippedSprite(graphics, objKind + 95, this.imgCommon, objX, objY);
                        } else {
                            SpriteSheet.drawClippedSprite(graphics, objKind + 100, this.imgCommon, objX, objY);
                        }
                    }
                } else if (objectKind == 23) {
                    int objY = ((this.waveOffsetY - this.sceneTable[++slotIndex]) / objDepth) + this.centerY;
                    if (prevY > 0) {
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawLine(prevX - 1, prevY, objX - 1, objY);
                        graphics.drawLine(prevX + 1, prevY, objX + 1, objY);
                    }
                    prevX = objX;
                    prevY = objY;
                } else {
                    // Other kinds only set the start point for the next rail line.
                    prevX = objX;
                    prevY = ((this.waveOffsetY) / objDepth) + this.centerY;
                }
            } else {
                cyIndex += 3;
            }
        }
    }

    // CRC-32 lookup table (polynomial 0xEDB88320).
    private void crcTableInit() {
        this.crcTable = new int[256];
        for (int index = 0; index < 256; index++) {
            int value = index;
            for (int bit = 0; bit < 8; bit++) {
                if ((value & 1) == 1) {
                    value = -306674912 ^ (value >>> 1);
                } else {
                    value >>>= 1;
                }
            }
            this.crcTable[index] = value;
        }
    }

    private int crc32(byte[] data, int offset, int length) {
        // CRC-32 as PNG uses it: the register starts at all ones and is inverted at the end.
        int crc = -1;
        while (length-- > 0) {
            int b = data[offset++] & 255;
            crc = this.crcTable[(crc ^ b) & 255] ^ (crc >>> 8);
        }
        return ~crc;
    }

    // Rebuilds each frame as an in-memory PNG from the shared palette chunks and the frame's pixel data.
    private Image[] loadSpriteSheet(String path) {
        try {
            if (this.crcTable == null) {
                crcTableInit();
            }
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            // Layout: palette length and bytes, transparency length and bytes, a frame count byte,
            // then per frame a width short, a height byte, an unsigned data length and that many
            // bytes.
            short paletteLength = stream.readShort();
            byte[] paletteBytes = new byte[paletteLength];
            stream.readFully(paletteBytes, 0, paletteLength);
            short transparencyLength = stream.readShort();
            byte[] transparencyBytes = new byte[transparencyLength];
            stream.readFully(transparencyBytes, 0, transparencyLength);
            int frameCount = stream.readByte() & 255;
            Image[] images = new Image[frameCount];
            for (int frame = 0; frame < frameCount; frame++) {
                short frameWidth = stream.readShort();
                int frameHeight = stream.readByte() & 255;
                int dataLength = stream.readShort() & 65535;
                // 33 bytes hold the signature and the 25-byte IHDR chunk. Each other chunk adds 12
                // bytes of length, type and CRC to its payload, and IEND is just those 12.
                this.pngBuffer = new byte[33 + (8 + paletteLength + 4) + (8 + transparencyLength + 4) + (8 + dataLength + 4) + 12];
                this.pngCursor = 8;
                // The first eight bytes are the PNG file signature, which is why pngCursor starts
                // at 8.
                writeInt(this.pngBuffer, 0, -1991225785);
                writeInt(this.pngBuffer, 4, 218765834);
                // headerBuffer is shared across frames, so only its width and height change
                // between images.
                writeInt(this.headerBuffer, 0, frameWidth);
                writeInt(this.headerBuffer, 4, frameHeight);
                writeChunk(this.chunkIHDR, this.headerBuffer);
                writeChunk(this.chunkPLTE, paletteBytes);
                writeChunk(this.chunkTRNS, transparencyBytes);
                byte[] pixels = new byte[dataLength];
                stream.readFully(pixels, 0, dataLength);
                writeChunk(this.chunkIDAT, pixels);
                writeChunk(this.chunkIEND, null);
                // Each frame gets its own buffer, which is released at once to keep peak memory to
                // one frame.
                images[frame] = Image.createImage(this.pngBuffer, 0, this.pngBuffer.length);
                this.pngBuffer = null;
                System.gc();
            }
            stream.close();
            return images;
        } catch (Exception ex) {
            // Any read or decode failure returns null for the whole sheet and drops the frames
            // made so far.
            ex.printStackTrace();
            return null;
        }
    }

    private void writeChunk(int chunkType, byte[] payload) {
        // A null payload writes an empty chunk, as used for IEND.
        int length = 0;
        if (payload != null) {
            length = payload.length;
        }
        writeInt(this.pngBuffer, this.pngCursor, length);
        this.pngCursor += 4;
        // The CRC covers the type and payload but not the length, as PNG requires.
        int start = this.pngCursor;
        writeInt(this.pngBuffer, this.pngCursor, chunkType);
        this.pngCursor += 4;
        for (int index = 0; index < length; index++) {
            this.pngBuffer[this.pngCursor++] = payload[index];
        }
        int crc = crc32(this.pngBuffer, start, length + 4);
        writeInt(this.pngBuffer, this.pngCursor, crc);
        this.pngCursor += 4;
    }

    // Writes a big-endian 32-bit value.
    private void writeInt(byte[] bytes, int pos, int value) {
        // Example: 0x49484452 is stored as the bytes 49 48 44 52, which spell the chunk name in
        // order.
        bytes[pos + 3] = (byte) (value & 255);
        value >>>= 8;
        bytes[pos + 2] = (byte) (value & 255);
        value >>>= 8;
        bytes[pos + 1] = (byte) (value & 255);
        value >>>= 8;
        bytes[pos] = (byte) value;
    }
}
