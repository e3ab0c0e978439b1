/*
 * Plays a career ride, restarts the emulator on the same file record stores and checks that the
 * high score and goal count came back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 15: career progress and high scores are read back at the next start. */
public class SavedProgressTest {

    @Test
    public void job15_progressAndHighScoresComeBackAfterARestart() throws Exception {
        // MicroEmulator keeps file record stores under the user's home
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        Phone.start("--rms", "file");
        Phone.mainMenu(0);
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.OK);
        Phone.startRide();
        Phone.jump(50, 54);
        Phone.endRide();
        Phone.leaveResults();
        Phone.home();
        Phone.mainMenu(6);
        Phone.menuKey(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.sleep(2000);

        Phone.start("--rms", "file");
        Phone.mainMenu(4);
        assertTrue(Phone.text(), Phone.text().startsWith("High Scores|Lake Tahoe| |High score:|900|(Shaun Murray)| |Beste Combo:|900|"));
        Phone.home();
        Phone.mainMenu(0);
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.RIGHT);
        // After the restart The Delta shows 2 of 3 goals, so goals met on the Lake Tahoe ride were
        // saved.
        assertEquals("Level auswählen|The Delta| |2von 3Zielen erreicht", Phone.text());
    }
}
