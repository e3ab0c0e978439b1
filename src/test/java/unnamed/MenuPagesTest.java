/*
 * Jobs 10 to 13 share one MIDlet started from a descriptor with version 2.5.1. Each test starts on
 * the main menu, whatever order they run in, because backToMainMenu runs home after every test.
 * The pages are checked through their text, the menu state number and fields read by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10 to 13: the how-to pages, the high scores, resetting a career and the credits. */
public class MenuPagesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.jad("MIDlet-Version: 2.5.1"));
    }

    @After
    public void backToMainMenu() {
        Phone.home();
    }

    @Test
    public void job10_howToTopicsArePagesThatScroll() {
        Phone.mainMenu(3);
        assertEquals("SO GEHT\u2019S|SPIELMODI|STEUERN|Lufttricks|MANUALS|RAILS|Punkte", Phone.text());
        // Three DOWN steps from SPIELMODI select MANUALS, and OK opens its page as state 11.
        for (int i = 0; i < 3; i++) {
            Phone.menuKey(Phone.DOWN);
        }
        Phone.menuKey(Phone.OK);
        assertEquals(11, Phone.state());
        assertTrue(Phone.text(), Phone.text().startsWith("MANUALS|Manuals|"));
        assertTrue(Phone.text().contains("Manual wechseln"));
        TextListScreen page = (TextListScreen) Phone.menu();
        // Each DOWN scrolls the page one line and each UP one line back, so two downs and an up
        // leave scrollPos at 1; BACK returns to the topic list, state 10.
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        assertEquals(2, Phone.get(page, "scrollPos"));
        Phone.menuKey(Phone.UP);
        assertEquals(1, Phone.get(page, "scrollPos"));
        Phone.menuKey(Phone.BACK);
        assertEquals(10, Phone.state());
    }

    @Test
    public void job11_highScorePagePerLevelCyclesAndWraps() {
        // The score 4321 set here is what the Lake Powell page must show below.
        Phone.progress().setPair(3, 0, 4321, 2);
        Phone.mainMenu(4);
        assertTrue(Phone.text(), Phone.text().startsWith("High Scores|Lake Tahoe|"));
        // LEFT from Lake Tahoe wraps round to The Bayou, and RIGHT wraps back.
        Phone.menuKey(Phone.LEFT);
        assertTrue(Phone.text().startsWith("High Scores|The Bayou|"));
        Phone.menuKey(Phone.RIGHT);
        assertTrue(Phone.text().startsWith("High Scores|Lake Tahoe|"));
        // Two LEFT steps from Lake Tahoe pass The Bayou and stop on Lake Powell.
        Phone.menuKey(Phone.LEFT);
        Phone.menuKey(Phone.LEFT);
        assertTrue(Phone.text(), Phone.text().startsWith("High Scores|Lake Powell| |High score:|4321|(Tara Hamilton)"));
        assertTrue(Phone.text().contains("Beste Combo:"));
        assertTrue(Phone.text().contains("Ballon platzen:"));
    }

    @Test
    public void job12_resetClearsOnlyTheChosenCareerWhenConfirmed() {
        // Rider 1 gets two flags on level 0 and value 8 there, and rider 2 gets one flag, so the
        // reset can be seen to hit only rider 1.
        Phone.progress().addFlags(1, 0, new int[] {10, 6});
        assertTrue(Phone.progress().trySetValue(1, 0, 8));
        Phone.progress().addFlags(2, 0, new int[] {10});

        Phone.mainMenu(5);
        assertEquals("Optionen|Zur\u00fccksetzen|INFO", Phone.text());
        Phone.menuKey(Phone.OK);
        assertTrue(Phone.text().endsWith("|Collin Wright|Alle Karrieren"));
        // DOWN picks rider 1 on the reset list; OK on the first confirm entry, Nicht zurücksetzen,
        // goes back to options, state 6, with both flags kept.
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.OK);
        assertEquals("Ganz sicher?|Nicht zur\u00fccksetzen|Zur\u00fccksetzen", Phone.text());
        Phone.menuKey(Phone.OK);
        assertEquals(6, Phone.state());
        assertEquals(2, Phone.progress().countFlags(1));

        // The same path again, but with DOWN to Zurücksetzen: rider 1's flags are cleared and stat
        // 0 is back at 5, while rider 2 keeps flag 10.
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.OK);
        assertEquals(6, Phone.state());
        assertEquals(0, Phone.progress().countFlags(1));
        assertEquals(5, Phone.progress().getValue(1, 0));
        assertTrue("another rider keeps his career", Phone.progress().hasFlag(2, 0, 10));
        assertFalse(Phone.progress().hasFlag(1, 0, 10));
    }

    @Test
    public void job13_infoShowsTheDescriptorsVersion() {
        Phone.mainMenu(5);
        // INFO is the second options entry; its page, state 7, shows the version from the
        // descriptor, and BACK returns to state 6.
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.OK);
        assertEquals(7, Phone.state());
        assertTrue(Phone.text(), Phone.text().startsWith("INFO|"));
        assertTrue(Phone.text(), Phone.text().contains("|Version 2.5.1|"));
        Phone.menuKey(Phone.BACK);
        assertEquals(6, Phone.state());
    }
}
