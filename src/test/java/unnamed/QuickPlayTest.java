/*
 * Drives one emulator session through a quick-play ride and its results screen, pressing keys and
 * polling game fields through Phone. Phone.start runs once for the class and tests run in name
 * order, so job05 starts on the results screen job04 leaves and goes home first. Both tests enter
 * through toRide and read on-screen titles from the world's messageTitle field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4 and 5: a quick-play ride and its results. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickPlayTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /**
     * From the second main-menu entry, passes one screen and the level select with OK, checks the
     * quick-play goal page, then starts the ride.
     */
    private static void toRide() {
        Phone.mainMenu(1);
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.OK);
        assertEquals("Level-Ziele|Du hast 3 Minuten, um eine |Combo aus deinen besten |Tricks zusammenzustellen.", Phone.text());
        Phone.startRide();
    }

    private static String message() {
        return (String) Phone.get(Phone.world(), "messageTitle");
    }

    @Test
    public void job04_rideWithTricksManualGrindAndCrashEndsWhenTheTimeIsOut() {
        toRide();
        final GameHost ride = Phone.ride();
        final ComboGame world = Phone.world();
        assertTrue("the 3:00 timer runs", ((Integer) Phone.get(ride, "timeLeft")).intValue() > 1200);

        Phone.jump(50, 49);
        assertEquals("Method", message());
        assertTrue(world.messageBody, world.messageBody.endsWith("x 275"));
        // Points reach totalScore only once the combo is banked, so the test polls for up to ten
        // seconds instead of asserting at once.
        Phone.waitFor("combo scored", 10000, new Phone.Check() { public boolean ok() {
            return world.totalScore > 0;
        }});
        assertEquals("Combo-Punkte (gesamt)", message());
        assertEquals(550, world.totalScore);

        // The first STAR press sets tiltActive with Manual Tail; the second turns it into Manual
        // Nose.
        Phone.key(Phone.STAR);
        Phone.sleep(300);
        assertTrue(world.tiltActive);
        assertEquals("Manual Tail", message());
        Phone.key(Phone.STAR);
        Phone.sleep(300);
        assertEquals("Manual Nose", message());
        Phone.jump();

        Phone.rideTo("rail", 60000, new Phone.Check() { public boolean ok() {
            return world.slideActive;
        }}, 20);
        Phone.sleep(300);
        assertEquals("50/50 Grind", message());
        // On the rail, POUND switches the 50/50 Grind to Back 50/50.
        Phone.key(Phone.POUND);
        Phone.sleep(200);
        assertEquals("Back 50/50", message());

        // holding a trick through the landing crashes and loses the combo
        // after a fall off the rail its end must pass first, or the jump can land on it again
        Phone.waitFor("off the rail and past its end", 20000, new Phone.Check() { public boolean ok() {
            return !world.slideActive && ride.railX == -100000000;
        }});
        Phone.ollie();
        // The key stays down until scriptKind reaches 2, the state this wait names a crash, and is
        // released only then; the lost combo shows as a meter of 0.
        Phone.display().keyPressed(53);
        Phone.waitFor("crash", 5000, new Phone.Check() { public boolean ok() {
            return ((Integer) Phone.get(world, "scriptKind")).intValue() == 2;
        }});
        Phone.display().keyReleased(53);
        assertEquals(0, world.meter);

        // The timer must fall by more than 10 in two seconds before the test waits up to 200
        // seconds for the results menu.
        int before = ((Integer) Phone.get(ride, "timeLeft")).intValue();
        Phone.sleep(2000);
        assertTrue(((Integer) Phone.get(ride, "timeLeft")).intValue() < before - 10);
        Phone.waitFor("the time is out", 200000, new Phone.Check() { public boolean ok() {
            return Phone.menus() != null;
        }});
        assertEquals(0, Phone.get(ride, "timeLeft"));
        assertTrue(Phone.text(), Phone.text().startsWith("Punktestand|Punkte:|" + world.totalScore + "|"));
    }

    @Test
    public void job05_resultsSaveABeatenRecordAndLeadBackToLevelSelect() {
        Phone.home();
        LevelProgress progress = Phone.progress();
        // Both level-0 records are seeded at 100, below this ride's 900, so both must be replaced.
        progress.setPair(0, 0, 100, 6);
        progress.setPair(0, 1, 100, 6);
        toRide();
        Phone.jump(50, 54);
        Phone.endRide();
        // Front Flip 200 and Tantrum 250, twice for two tricks in the combo
        assertEquals("Punktestand|Punkte:|900| |Absolvierte Tricks:|2tricks| |Beste Combo:|2tricks| |Combo-Punkte:|900", Phone.text());
        assertEquals(900, progress.getFirst(0, 0));
        // Beating the record also sets the pair's second value from 6 to 0.
        assertEquals(0, progress.getSecond(0, 0));
        // A fresh LevelProgress reading the store shows the records were written out, not only
        // held in memory.
        LevelProgress stored = new LevelProgress(5, 7, Phone.menus());
        stored.loadHighScores();
        assertEquals(900, stored.getFirst(0, 0));
        assertEquals(900, stored.getFirst(0, 1));

        Phone.leaveResults();
        assertEquals(2, Phone.state());
        assertTrue(Phone.text().startsWith("Level auswählen|Lake Tahoe"));

        // a ride below the record keeps it
        Phone.menuKey(Phone.OK);
        // OK reopens the goals page for the same level; ending at once scores 0.
        Phone.startRide();
        Phone.endRide();
        assertTrue(Phone.text().startsWith("Punktestand|Punkte:|0|"));
        assertEquals(900, progress.getFirst(0, 0));
    }
}
