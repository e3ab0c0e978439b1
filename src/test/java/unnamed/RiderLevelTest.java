/*
 * Walks the menus to check the rider picker and the level select on one emulator session started
 * once for the class. job02 ends on the main menu, where job03 begins, so the name order matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2 and 3: choosing a rider and a level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RiderLevelTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /**
     * RGB value of a lit stat mark; unlit marks read as 0.
     */
    private static final int LIT = 0xF0DF00;

    @Test
    public void job02_ridersCycleWithTheirStats() {
        Phone.mainMenu(0);
        assertEquals("Rider auswählen", Phone.text());
        SpotPicker picker = (SpotPicker) Phone.menu();
        // LEFT from the first rider wraps to index 6; two RIGHT presses then wrap through 0 to 1.
        Phone.menuKey(Phone.LEFT);
        assertEquals(6, picker.selectedSpot);
        Phone.menuKey(Phone.RIGHT);
        Phone.menuKey(Phone.RIGHT);
        assertEquals(1, picker.selectedSpot);
        Phone.sleep(300);
        // Darin Shapiro's Hangtime is 3: the stat row lights marks 0 to 3 of its ten
        assertEquals(3, Phone.progress().getValue(1, 1));
        // Marks lie 3 pixels apart from x 136 and rows 12 pixels apart from y 75, so this is mark
        // 3 of row 1; mark 4 is dark in that row but lit in row 3.
        assertEquals(LIT, Phone.pixel(136 + 3 * 3, 75 + 12));
        assertEquals(0, Phone.pixel(136 + 4 * 3, 75 + 12));
        assertEquals(LIT, Phone.pixel(136 + 4 * 3, 75 + 12 * 3));
        Phone.menuKey(Phone.OK);
        assertEquals(2, Phone.state());
        assertTrue(Phone.text(), Phone.text().startsWith("Level auswählen|Lake Tahoe"));
        // The chosen rider carries into the level menus as riderCursor.
        assertEquals(1, Phone.get(Phone.menus(), "riderCursor"));
        Phone.menuKey(Phone.BACK);
        Phone.menuKey(Phone.BACK);
        assertEquals(0, Phone.state());
    }

    @Test
    public void job03_lockedLevelsShowHowToOpenThemAndAnOpenOneLeadsToTheRide() {
        Phone.mainMenu(1);
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.LEFT);
        // In quick play, LEFT from the first level wraps to a locked one whose page says how to
        // unlock it in career mode; OK then keeps state 2.
        assertTrue(Phone.text(), Phone.text().startsWith("Level auswählen|The Bayou| |Level entsperren mit "));
        assertTrue(Phone.text().endsWith("im Karriere-Modus."));
        assertTrue(((TextListScreen) Phone.menu()).locked);
        Phone.menuKey(Phone.OK);
        assertEquals(2, Phone.state());
        for (int i = 0; i < 3; i++) {
            Phone.menuKey(Phone.BACK);
        }

        Phone.mainMenu(0);
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.RIGHT);
        // In career a locked level shows its goal count instead.
        assertEquals("Level auswählen|The Delta| |0von 3Zielen erreicht", Phone.text());
        assertTrue(((TextListScreen) Phone.menu()).locked);
        Phone.menuKey(Phone.OK);
        assertEquals("a locked level cannot be entered", 2, Phone.state());
        Phone.menuKey(Phone.LEFT);
        assertFalse(((TextListScreen) Phone.menu()).locked);
        Phone.menuKey(Phone.OK);
        assertEquals(3, Phone.state());
        assertTrue(Phone.text(), Phone.text().startsWith("Level-Ziele|Lake Tahoe| |Nicht abgeschlossen:| |-Front Flip"));
        Phone.startRide();
        assertEquals(0, Phone.get(Phone.ride(), "levelIndex"));
    }
}
