/*
 * Jobs 8, 9 and 17 share one MIDlet, each ride starting from a fresh main menu. The pause menu is
 * driven by the two-digit ids in its items, and music is judged by the state of MusicPlayer's
 * player. The tests check every pause entry, that the music follows pausing and the sound menu,
 * and that a ride hidden by another screen comes back paused.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 8, 9 and 17: the pause menu, the music and the phone hiding the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMusicTest {
    /**
     * The state a javax.microedition.media.Player reports while started.
     */
    private static final int PLAYING = 400;

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /**
     * Calls home first, so a ride can start wherever the previous test stopped; then the main-menu
     * entry, two OKs to the goals page and startRide.
     */
    private static void ride(int mode) {
        Phone.home();
        Phone.mainMenu(mode);
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.OK);
        Phone.startRide();
    }

    private static String[] items() {
        return (String[]) Phone.get(Phone.ride(), "menuItems");
    }

    private static int mode() {
        return ((Integer) Phone.get(Phone.ride(), "gameMode")).intValue();
    }

    /**
     * Polls for up to six seconds until whether the player is playing matches the wanted value.
     */
    private static void waitForMusic(final boolean playing) {
        Phone.waitFor("music " + playing, 6000, new Phone.Check() { public boolean ok() {
            return (Phone.music() == PLAYING) == playing;
        }});
    }

    @Test
    public void job08_everyPauseMenuEntryDoesWhatItSays() {
        ride(0);
        final ComboGame world = Phone.world();
        Phone.jump(50, 54);
        // bestCombo reaches 2 only once the jump's combo has ended; the goals list must then mark
        // the Double Combo with a star and leave the letter goal unmarked.
        Phone.waitFor("combo ended", 10000, new Phone.Check() { public boolean ok() {
            return world.bestCombo == 2;
        }});

        Phone.pauseMenu(2);
        String goals = Arrays.asList(items()).toString();
        assertTrue(goals, goals.contains("d12_Double Combo *"));
        assertTrue(goals, goals.contains("d13_W.A.K.E holen,"));
        // Entry 11 leaves the goals list and entry 10 leaves the sound menu, each going back to
        // the pause entries.
        Phone.pauseMenu(11);
        assertArrayEquals(Texts.pauseMenuLabels, items());

        Phone.pauseMenu(5);
        assertArrayEquals(Texts.soundMenuLabels, items());
        Phone.pauseMenu(10);
        assertArrayEquals(Texts.pauseMenuLabels, items());

        // Entry 6 shows the controls picture; UP closes it and returns to the pause menu, gameMode
        // 2.
        Phone.pauseMenu(6);
        assertTrue("the controls picture", ((Boolean) Phone.get(Phone.ride(), "showingHelp")).booleanValue());
        Phone.key(Phone.UP);
        Phone.sleep(200);
        assertFalse(((Boolean) Phone.get(Phone.ride(), "showingHelp")).booleanValue());
        assertEquals(2, mode());

        Phone.pauseMenu(1);
        assertEquals("WEITER goes on riding", 0, mode());

        // Wiederholen resets the clock to 1260 and the scores to zero and reloads; as in
        // startRide, the test waits for phase 8 and presses UP to play.
        Phone.pauseMenu(4);
        assertEquals("Wiederholen starts the ride again", 1260, Phone.get(Phone.ride(), "timeLeft"));
        assertEquals(0, Phone.world().totalScore);
        assertEquals("the combo of the ride before does not count", 0, Phone.world().bestCombo);
        assertTrue(((Integer) Phone.get(Phone.ride(), "phase")).intValue() < 9);
        Phone.waitFor("loaded", 10000, new Phone.Check() { public boolean ok() {
            return ((Integer) Phone.get(Phone.ride(), "phase")).intValue() == 8;
        }});
        Phone.key(Phone.UP);

        Phone.endRide();
        assertTrue(Phone.text().startsWith("Punktestand|"));
    }

    @Test
    public void job09_musicPlaysInTheRideStopsOnPauseAndFollowsTon() {
        ride(1);
        waitForMusic(true);
        // Opening the sound menu stops the music. Entry 11 there keeps it off even four seconds
        // after WEITER, and entry 10 starts it again while the pause menu is still shown.
        Phone.pauseMenu(5);
        waitForMusic(false);
        Phone.pauseMenu(11);
        Phone.pauseMenu(1);
        Phone.sleep(4000);
        assertTrue("Ton aus keeps it silent", Phone.music() != PLAYING);

        Phone.pauseMenu(5);
        Phone.pauseMenu(10);
        waitForMusic(true);
        Phone.pauseMenu(1);
        // OK during the ride opens the pause menu and stops the music; WEITER starts it again, and
        // ending the ride stops it.
        Phone.key(Phone.OK);
        waitForMusic(false);
        Phone.pauseMenu(1);
        waitForMusic(true);
        Phone.endRide();
        waitForMusic(false);
    }

    @Test
    public void job17_aRideHiddenByThePhoneComesBackInThePauseMenu() {
        ride(1);
        waitForMusic(true);
        GameHost ride = Phone.ride();
        // Showing a Form in the game's place marks the ride paused and stops the music; putting
        // the ride back shows the pause menu, with the music still off until WEITER.
        Phone.display().setCurrent(new Form("Anruf"));
        Phone.sleep(500);
        assertTrue(ride.paused);
        waitForMusic(false);
        Phone.display().setCurrent(ride);
        Phone.sleep(500);
        assertEquals(2, mode());
        assertArrayEquals(Texts.pauseMenuLabels, items());
        assertFalse(Phone.music() == PLAYING);
        Phone.pauseMenu(1);
        assertEquals(0, mode());
        waitForMusic(true);
        Phone.endRide();
    }
}
