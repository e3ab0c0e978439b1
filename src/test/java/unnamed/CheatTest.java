/*
 * Job 16 starts the MIDlet from a descriptor with SUMEA-Cheat set. It checks that every level in
 * the career list is open, that the last one can be entered, and that after a ride the points page
 * offers 666 stat points.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: the descriptor's SUMEA-Cheat property. */
public class CheatTest {

    @Test
    public void job16_cheatOpensEveryLevelAndGives666BonusPoints() throws Exception {
        Phone.start(Phone.jad("MIDlet-Version: 1.0.0", "SUMEA-Cheat: true"));
        Phone.mainMenu(0);
        Phone.menuKey(Phone.OK);
        for (int level = 1; level < 5; level++) {
            Phone.menuKey(Phone.RIGHT);
            assertFalse(Texts.levelNames[level], ((TextListScreen) Phone.menu()).locked);
        }
        Phone.menuKey(Phone.OK);
        assertEquals("The Bayou can be entered", 3, Phone.state());
        assertTrue(Phone.text().startsWith("Level-Ziele|The Bayou"));
        Phone.menuKey(Phone.BACK);
        // Back on the level list, one more RIGHT moves off The Bayou before the ride is started.
        Phone.menuKey(Phone.RIGHT);

        Phone.menuKey(Phone.OK);
        Phone.startRide();
        for (int i = 0; i < 5; i++) {
            Phone.jump(50, 54, 49);
        }
        Phone.endRide();
        Phone.leaveResults();
        Phone.menuKey(Phone.OK);
        assertEquals(17, Phone.state());
        assertEquals(666, Phone.get(Phone.menu(), "pointsLeft"));
    }
}
