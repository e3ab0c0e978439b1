/*
 * Tests game rules on objects built directly: move scripts, combo scoring and crashes, speed,
 * level ratings, stored records and text pages. rider builds a ComboGame on a fresh GameHost with
 * no rail, and ticks feeds it one update per tick with an action code, 0 meaning none. Phone.start
 * brings up the emulator that supplies the menus canvas, record stores and fonts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: moves and combos, ratings and records, text pages. */
public class RulesTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    private static ComboGame rider() {
        GameHost host = new GameHost();
        // no rail anchor, as GameHost.start leaves it
        host.railX = -100000000;
        ComboGame world = new ComboGame(176, 208, 29, null, host);
        world.configure(new int[] {5, 5, 5, 3, 3, 5});
        return world;
    }

    private static void ticks(ComboGame world, int n, int action) {
        for (int i = 0; i < n; i++) {
            world.update(0, action, 0);
        }
    }

    /** One tick with an air-trick action, then five ticks without. */
    private static void trick(ComboGame world, int action) {
        ticks(world, 1, action);
        ticks(world, 5, 0);
    }

    @Test
    public void everyMoveScriptReadsOnlyFramesAndCodesProcessScriptUnderstands() {
        for (int t = 0; t < 22; t++) {
            int[] script = SequenceTable.script(t);
            for (int i = 0; i < script.length; i++) {
                int step = script[i];
                String where = "move " + t + " step " + i;
                // A step is a frame from 0 to 80 or a code from -1 to -4; -1 must precede a frame,
                // -2 and -4 must follow one, and -3 needs one two places back.
                assertTrue(where, step >= -4 && step < 81);
                if (step == -1) {
                    assertTrue(where, i + 1 < script.length && script[i + 1] >= 0);
                } else if (step == -2 || step == -4) {
                    assertTrue(where, i > 0 && script[i - 1] >= 0);
                } else if (step == -3) {
                    assertTrue(where, i > 1 && script[i - 2] >= 0);
                }
            }
            // Moves 0 to 19 have type 1, moves 20 and 21 type 2.
            assertEquals(t < 20 ? 1 : 2, SequenceTable.type(t));
            if (t < 16) {
                assertEquals(Texts.trickNames[t], SequenceTable.text(t));
            }
        }
    }

    @Test
    public void repeatedTricksPayLessAndACrashLosesTheCombo() {
        ComboGame world = rider();
        world.beginEntry(17, true);
        trick(world, 1);
        assertEquals("1.0x 75", world.messageBody);
        trick(world, 1);
        // Two Methods make 75 plus 75; the 1.75 multiplier is shown truncated to one decimal.
        assertEquals("a second Method counts 1.75x", "1.7x 150", world.messageBody);
        trick(world, 2);
        // Action 2 adds 200 and lifts the multiplier to 2.75.
        assertEquals("2.7x 350", world.messageBody);
        ticks(world, 80, 0);
        // 350 x 2.75 is 962.5; only 962 is banked.
        assertEquals("landed and the meter ran out: 350 x 2.75", 962, world.totalScore);
        assertEquals(3, world.bestCombo);

        world.beginEntry(17, true);
        // Holding action 1 for 32 ticks keeps the trick going into the landing.
        ticks(world, 2, 1);
        ticks(world, 30, 1);
        assertEquals("landing in a trick crashes", 0, world.meter);
        assertTrue(world.crashed);
        world.endInput();
        assertEquals(962, world.totalScore);
    }

    @Test
    public void inARowBonusCountsRunsOfTrick13AndARailLeftByAFallBanksNothing() {
        ComboGame world = rider();
        world.beginEntry(17, true);
        trick(world, 6);
        trick(world, 1);
        ticks(world, 5, 0);
        world.beginEntry(17, true);
        trick(world, 6);
        trick(world, 6);
        ticks(world, 75, 0);
        // The flag comes from the second jump, whose two action-6 tricks follow each other
        // directly.
        assertTrue("13, 7, then 13 twice in a row", world.doubleTantrum);

        world = rider();
        // Move 20 runs for 60 ticks in grind mode before the jump; a total of 75 is exactly one
        // Method at 1.0x, so nothing from the rail is added.
        world.setGrindMode(true);
        ticks(world, 14, 0);
        world.startScript(20, true);
        ticks(world, 60, 0);
        world.beginEntry(17, true);
        trick(world, 1);
        ticks(world, 7, 0);
        world.stopRound();
        ticks(world, 80, 0);
        assertEquals("the rail fell off before the trick", 75, world.totalScore);
    }

    @Test
    public void speedStaysAtMostFiftyAfterACrash() {
        ComboGame world = rider();
        // Twelve idle ticks reach the top speed of 50; move 20 must then stay at or below it on
        // all 40 ticks.
        ticks(world, 12, 0);
        assertEquals(50, world.speed);
        world.startScript(20, true);
        for (int i = 0; i < 40; i++) {
            ticks(world, 1, 0);
            assertTrue("speed " + world.speed, world.speed <= 50);
        }
        assertEquals(50, world.speed);
    }

    @Test
    public void ratingsFollowTheGoalCountAndRecordsSurviveTheStore() throws Exception {
        GameCanvas menus = Phone.menus();
        LevelProgress progress = new LevelProgress(5, 7, menus);
        // 0 to 2 goals rate 0, 3 to 7 rate 1, 8 rate 2; resetLevel clears level 6 each round so
        // counts do not build up.
        int[] ratingAt = {0, 0, 0, 1, 1, 1, 1, 1, 2};
        for (int goals = 0; goals < ratingAt.length; goals++) {
            progress.resetLevel(6, false);
            int[] ids = new int[goals];
            for (int i = 0; i < goals; i++) {
                ids[i] = i;
            }
            progress.addFlags(6, 0, ids);
            assertEquals(goals + " goals", ratingAt[goals], progress.getRating(6));
        }
        // Twenty goals in group 1 plus eight in group 0 make 28.
        progress.addFlags(6, 1, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19});
        assertEquals("28 goals open every level", 5, progress.getRating(6));

        assertFalse("stats do not fall below the rider's own", progress.trySetValue(6, 1, 2));
        assertTrue(progress.trySetValue(6, 1, 9));
        // a record of another length, as an older layout left it
        RecordStore career = RecordStore.openRecordStore("ShaunCareer", false);
        // Record 7 gets 6 zero bytes, a length other than what saveLevel writes, yet the reload
        // below must read the new data.
        career.setRecord(7, new byte[6], 0, 6);
        career.closeRecordStore();
        progress.saveLevel(6);
        // Both values exceed 16 bits, the second nearing the int maximum, so the whole int must
        // round-trip.
        progress.setPair(4, 2, 975100, 6);
        progress.setPair(4, 1, 0x7F01FF02, 5);
        progress.saveHighScores();

        LevelProgress stored = new LevelProgress(5, 7, menus);
        stored.loadLevel(6);
        stored.loadHighScores();
        assertEquals(9, stored.getValue(6, 1));
        assertEquals(28, stored.countFlags(6));
        assertTrue(stored.hasFlag(6, 1, 19));
        assertEquals(975100, stored.getFirst(4, 2));
        assertEquals(6, stored.getSecond(4, 2));
        assertEquals(0x7F01FF02, stored.getFirst(4, 1));
    }

    @Test
    public void textPagesBreakAtDollarsStyleWithAmpersandsAndWrapToTheWidth() {
        Font font = Font.getFont(64, 0, 8);
        TextListScreen page = new TextListScreen(null, null, null, null, null, font);
        // $ ends a line, so "$ $" leaves a line of one space; &2 gives the title style 2, and
        // later lines return to style 0.
        page.setText("&2Titel$ $Ein langer Satz, der auf dem kleinen Schirm des Telefons mehr als eine Zeile braucht.");
        String[] lines = (String[]) Phone.get(page, "lines");
        int[] styles = (int[]) Phone.get(page, "lineStyles");
        assertEquals("Titel", lines[0]);
        assertEquals(2, styles[0]);
        assertEquals(" ", lines[1]);
        assertEquals(0, styles[2]);
        assertTrue(lines.length > 3);
        StringBuffer joined = new StringBuffer();
        for (int i = 2; i < lines.length; i++) {
            // Each trimmed line fits under 160 pixels, and joining the lines restores the
            // sentence, so wrapping drops no character.
            assertTrue(lines[i], font.stringWidth(lines[i].trim()) < 160);
            joined.append(lines[i]);
        }
        assertEquals("Ein langer Satz, der auf dem kleinen Schirm des Telefons mehr als eine Zeile braucht.", joined.toString());
    }
}
