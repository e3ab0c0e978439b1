/*
 * Job 6 rides from the third main-menu entry until at least three balloons have burst. It then
 * checks how the results page weights the 900-point base score, and that only the weighted total
 * is saved as the record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: popping balloons. */
public class BalloonTest {

    @Test
    public void job06_balloonsAreCountedAndWeighTheTotalThatIsSaved() {
        Phone.start();
        Phone.mainMenu(2);
        Phone.menuKey(Phone.OK);
        Phone.menuKey(Phone.OK);
        assertTrue(Phone.text(), Phone.text().contains("Rot = 2.0x"));
        Phone.startRide();
        Phone.jump(50, 54);
        final int[] counts = Phone.ride().getBalloonCounts();
        // Steers towards the next scene slot holding kind 14, 15 or 16 until the three counts add
        // up to three, polling the array taken above.
        Phone.rideTo("balloons", 90000, new Phone.Check() { public boolean ok() {
            return counts[0] + counts[1] + counts[2] >= 3;
        }}, 14, 15, 16);
        int red = counts[0], yellow = counts[1], green = counts[2];
        Phone.endRide();

        // Green counts half, yellow once and red twice; with one of each, 900 * (1 + 2 + 4) / 2 =
        // 3150, and since 900 is even the division never drops a half.
        int total = 900 * (green + 2 * yellow + 4 * red) / 2;
        assertEquals("Punktestand|Punkte:|900| |" + green + "Grün (0.5x)| |" + yellow + "Gelb (1x)| |" + red
                + "Rot (2x)| |Gesamtpunkte:|" + total, Phone.text());
        LevelProgress progress = Phone.progress();
        assertEquals(total, progress.getFirst(0, 2));
        assertEquals("the base score is no quick-play record", 0, progress.getFirst(0, 0));
    }
}
