/*
 * Job 7 rides the career with one MIDlet started once for both tests. Name order runs job07a
 * first, and it ends back on the main menu so that job07b can start there. The first ride meets
 * enough goals to unlock the next level and earn stat points that must be saved. The second sets
 * full goals on the other levels and expects the closing congratulations page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 7: the career, its goals, levels and stat points. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /**
     * Main-menu entry 0, then one RIGHT per rider index on the rider list, then OK twice to reach
     * the level's goals page, from which startRide launches the ride.
     */
    private static void careerRide(int rider) {
        Phone.mainMenu(0);
        for (int i = 0; i < rider; i++) {
            Phone.menuKey(Phone.RIGHT);
        }
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.OK);
        Phone.startRide();
    }

    @Test
    public void job07a_goalsMetOpenTheNextLevelAndGiveStatPoints() {
        careerRide(0);
        // Reflection returns the game's own array, so the check below sees letters as they are
        // collected; index 2 is the K.
        final boolean[] letters = (boolean[]) Phone.get(Phone.ride(), "collected");
        Phone.rideTo("letter K", 90000, new Phone.Check() { public boolean ok() {
            return letters[2];
        }}, 9, 10, 11, 12, 13);
        assertEquals("geholt 'K'", Phone.get(Phone.world(), "messageTitle"));
        // Five jumps of three trick keys each carry the score past the SICK goal that the summary
        // then lists as met.
        for (int i = 0; i < 5; i++) {
            Phone.jump(50, 54, 49);
        }
        Phone.endRide();
        assertTrue(Phone.text().startsWith("Punktestand|Punkte:|"));
        Phone.leaveResults();

        // State 16 is the goals summary shown after the results page.
        assertEquals(16, Phone.state());
        assertEquals("Level-Ziele|Lake Tahoe| |Abgeschlossen:| |-Double Combo|-HIGH score 5000|-PRO score 7500|-SICK score 10000|"
                + "|Nicht abgeschlossen:| |-Front Flip über Welle ausführen|-W.A.K.E holen||Nächstes Level|entsperrt!", Phone.text());
        assertTrue(Phone.progress().hasFlag(0, 0, 10));
        assertEquals(1, Phone.progress().getRating(0));

        Phone.menuKey(Phone.OK);
        assertEquals(17, Phone.state());
        assertEquals("Höhere Punkte hinzufügen", Phone.text());
        assertEquals("a score past SICK earns four points", 4, Phone.get(Phone.menu(), "pointsLeft"));
        Phone.menuKey(Phone.OK);
        // OK is refused while pointsLeft is above zero.
        assertEquals("the points must be spread first", 17, Phone.state());
        for (int i = 0; i < 4; i++) {
            Phone.menuKey(Phone.RIGHT);
        }
        // Stat 0 started at 5, so the four RIGHT steps put all four points on it and bring it to
        // 9.
        assertEquals(9, Phone.progress().getValue(0, 0));
        Phone.menuKey(Phone.OK);
        assertEquals(2, Phone.state());
        assertTrue(Phone.text(), Phone.text().startsWith("Level auswählen|The Delta | |"));
        assertFalse(((TextListScreen) Phone.menu()).locked);

        // A second LevelProgress, loaded on its own, must agree, which shows that the points page
        // saved both the value and the flags.
        LevelProgress stored = new LevelProgress(5, 7, Phone.menus());
        stored.loadLevel(0);
        assertEquals(9, stored.getValue(0, 0));
        assertEquals(4, stored.countFlags(0));
        Phone.home();
    }

    @Test
    public void job07b_allLevelsOpenLeadsToTheFinalCongratulations() {
        for (int level = 1; level < 5; level++) {
            // Rider 3 gets flags 1 to 7 on levels 1 to 3 and flags 1 to 6 on level 4, after which
            // his rating is 4.
            Phone.progress().addFlags(3, level, level < 4 ? new int[] {1, 2, 3, 4, 5, 6, 7} : new int[] {1, 2, 3, 4, 5, 6});
        }
        assertEquals(4, Phone.progress().getRating(3));
        careerRide(3);
        Phone.jump(50, 54);
        Phone.endRide();
        Phone.leaveResults();
        assertTrue(Phone.text(), Phone.text().endsWith("|Alle Levels|entsperrt!"));
        Phone.menuKey(Phone.OK);
        assertEquals(18, Phone.state());
        assertTrue(Phone.text().contains("Herzlichen Glückwunsch!"));
        Phone.menuKey(Phone.OK);
        assertEquals(2, Phone.state());
    }
}
