/*
 * Jobs 1 and 14 share one MIDlet. Name order runs job01 first, which launches it and watches the
 * start-up. Job14 then quits from the main menu, once backing out and once for real.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.lanredex.wakeboarding.GameMIDlet;

/** Jobs 1 and 14: the start up to the main menu wheel, and leaving the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    @Test
    public void job01_titleSplashLoadingThenWheelThatWraps() {
        long begin = System.currentTimeMillis();
        Phone.launch();
        final StringBuffer seen = new StringBuffer();
        // Each poll maps loadStep to the stage on screen and notes that stage once, and only when
        // the pixel at 88,150 has the stage's colour, so the string records stages actually drawn,
        // in order.
        Phone.waitFor("main menu", 30000, new Phone.Check() { public boolean ok() {
            int step = ((Integer) Phone.get(Phone.menus(), "loadStep")).intValue();
            // the title is drawn on black, the splash on white, "Laden..." on black again
            String shown = step == 0 ? "title" : step == 1 || step == 2 ? "title" : step == 3 || step == 4 ? "splash" : step == 5 || step == 6 ? "loading" : "menu";
            int colour = Phone.pixel(88, 150);
            if (seen.indexOf(shown) < 0 && (shown.equals("splash") ? colour == 0xFFFFFF : shown.equals("menu") || colour == 0)) {
                seen.append(shown).append(' ');
            }
            return step == 7 && Phone.menu().isComplete();
        }});
        assertEquals("title splash loading menu ", seen.toString());
        // The elapsed time must cover the two 3 s splash waits, so it is at least 6000 ms.
        assertTrue("two splash waits of 3 s", System.currentTimeMillis() - begin >= 6000);

        final ScrollWheel wheel = (ScrollWheel) Phone.menu();
        assertEquals(7, Texts.menuLabels.length);
        assertEquals(0, wheel.currentIndex());
        // UP from entry 0 wraps to the last of the seven labels, and DOWN wraps back to the first.
        turn(wheel, Phone.UP);
        assertEquals("Beenden", Texts.menuLabels[wheel.currentIndex()]);
        turn(wheel, Phone.DOWN);
        assertEquals("Karriere", Texts.menuLabels[wheel.currentIndex()]);
    }

    /**
     * Turns the wheel one step and waits until its velocity is back to 0, so the next read of
     * currentIndex is settled.
     */
    private static void turn(final ScrollWheel wheel, int key) {
        Phone.menuKey(key);
        Phone.waitFor("wheel at rest", 5000, new Phone.Check() { public boolean ok() {
            return Phone.get(wheel, "velocity").equals(0);
        }});
    }

    @Test
    public void job14_quitAsksThenEndsOrReturns() {
        Phone.mainMenu(6);
        assertEquals("Wirklich beenden?|Nicht beenden|Beenden", Phone.text());
        // OK on the first entry, Nicht beenden, returns to state 0, the main menu.
        Phone.menuKey(Phone.OK);
        assertEquals(0, Phone.state());

        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Phone.mainMenu(6);
        // DOWN moves to Beenden; two seconds after the plain key press, the game loop must have
        // finished, the MIDlet must be gone and no GameCanvas shown.
        Phone.menuKey(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.sleep(2000);
        assertTrue("the loop ended", ((Boolean) Phone.get(midlet, "finished")).booleanValue());
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        assertSame(null, Phone.menus());
    }
}
