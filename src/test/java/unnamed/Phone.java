package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.MutableImage;

/**
 * Test helper: starts GameMIDlet in MicroEmulator's window-less phone, presses its keys and reads
 * what its screens hold.
 */
public class Phone {
    /**
     * These are the negative codes DisplayAccess takes for arrows, fire and soft keys. The digits
     * are their characters: 42 is '*' and 35 is '#', 48 is '0', and 49, 50 and 54 are '1', '2' and
     * '6'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, OK = -7;
    public static final int STAR = 42, POUND = 35;

    /** Starts the MIDlet (with extra MicroEmulator arguments) and waits for the main menu. */
    public static void start(String... extra) {
        launch(extra);
        waitFor("main menu", 30000, new Check() { public boolean ok() {
            return menus() != null && state() == 0 && get(menus(), "currentMenu") != null && menu().isComplete();
        }});
    }

    /** Starts the MIDlet as MicroEmulator's window-less phone does, from this JVM's class path. */
    public static void launch(String... extra) {
        List<String> args = new ArrayList<String>(Arrays.asList(extra));
        // Unless the caller picks a store, saved progress is kept in memory, not in files.
        if (!args.contains("--rms")) {
            args.add("--rms");
            args.add("memory");
        }
        // The system class loader makes the MIDlet's classes the same as the test's. Without it,
        // the casts and instanceof checks on GameCanvas and GameHost would fail.
        args.addAll(Arrays.asList("--appclassloader", "system", "com.lanredex.wakeboarding.GameMIDlet"));
        Headless.main(args.toArray(new String[0]));
    }

    /** A descriptor with the MIDlet's attributes and these lines, as MicroEmulator arguments. */
    public static String[] jad(String... lines) throws IOException {
        File jad = File.createTempFile("wakeboarding", ".jad");
        jad.deleteOnExit();
        // MIDlet-1 names the class to run. The caller's lines follow, one per line.
        StringBuffer b = new StringBuffer("MIDlet-1: Wakeboarding,,com.lanredex.wakeboarding.GameMIDlet\n"
                + "MIDlet-Name: Wakeboarding\nMIDlet-Vendor: Lanredex\n");
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]).append('\n');
        }
        Files.write(jad.toPath(), b.toString().getBytes("UTF-8"));
        return new String[] {"--propertiesjad", jad.getPath()};
    }

    /** The colour of a pixel of what the phone's screen shows, as 0xRRGGBB. */
    public static int pixel(int x, int y) {
        Object context = get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        MutableImage screen = ((NoUiDisplayComponent) ((EmulatorContext) context).getDisplayComponent()).getDisplayImage();
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so white compares as 0xFFFFFF.
        return rgb[0] & 0xFFFFFF;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static GameCanvas menus() {
        // This is null while anything else is shown, the ride included.
        return current() instanceof GameCanvas ? (GameCanvas) current() : null;
    }

    public static GameHost ride() {
        return current() instanceof GameHost ? (GameHost) current() : null;
    }

    public static LoadingScreen menu() {
        return (LoadingScreen) get(menus(), "currentMenu");
    }

    /** Presses and releases a key, held long enough for one frame of the game's 100 ms loop. */
    public static void key(int code) {
        // Held for 150 ms, longer than the 100 ms frame, so the loop sees the key at least once.
        display().keyPressed(code);
        sleep(150);
        display().keyReleased(code);
        sleep(100);
    }

    /** A menu key, once the menu has slid in; then waits for the next menu to slide in. */
    public static void menuKey(int code) {
        waitFor("menu ready", 10000, new Check() { public boolean ok() {
            return menus() != null && menu().isComplete();
        }});
        key(code);
        // Gives the key time to take effect, so the next wait does not see the old menu still
        // complete.
        sleep(300);
        waitFor("menu ready", 10000, new Check() { public boolean ok() {
            // menus() is null once the key has started a ride or ended the MIDlet.
            return menus() == null || menu().isComplete();
        }});
    }

    /** Turns the main menu wheel down to an entry and confirms it. */
    public static void mainMenu(final int entry) {
        final ScrollWheel wheel = (ScrollWheel) menu();
        // The wheel only ever turns DOWN. This reaches every entry because the wheel wraps, and it
        // waits for rest after each step.
        while (wheel.currentIndex() != entry) {
            menuKey(DOWN);
            waitFor("wheel at rest", 5000, new Check() { public boolean ok() {
                return get(wheel, "velocity").equals(0);
            }});
        }
        menuKey(OK);
    }

    /** The title and text of the menu shown now, lines joined by '|'. */
    public static String text() {
        LoadingScreen m = menu();
        StringBuffer b = new StringBuffer().append(get(m, "title"));
        // Menus of other kinds give the title alone.
        String[] lines = (String[]) (m instanceof TextListScreen ? get(m, "lines") : m instanceof ListMenu ? get(m, "items") : null);
        for (int i = 0; lines != null && i < lines.length; i++) {
            b.append('|').append(lines[i]);
        }
        return b.toString();
    }

    /** The game's career progress and high scores, as GameCanvas keeps them. */
    public static LevelProgress progress() {
        return (LevelProgress) get(menus(), "scoreTable");
    }

    /** The menus' state, as GameCanvas.activeMenu numbers it. */
    public static int state() {
        return ((Integer) get(menus(), "activeMenu")).intValue();
    }

    /** From a level's goals page: starts the ride and waits until it is being played. */
    public static void startRide() {
        menuKey(OK);
        waitFor("loading done", 20000, new Check() { public boolean ok() {
            // Phase 8 is loaded and waiting for a key, and phase 9 is playing.
            return ride() != null && ((Integer) get(ride(), "phase")).intValue() >= 8;
        }});
        key(UP);
        waitFor("ride playing", 5000, new Check() { public boolean ok() {
            return get(ride(), "phase").equals(9);
        }});
    }

    /** In the ride: opens the pause menu if needed and chooses the entry with this id. */
    public static void pauseMenu(final int id) {
        // gameMode 2 is the pause menu, so OK is pressed only when it is not already open.
        if (!get(ride(), "gameMode").equals(2)) {
            key(OK);
            waitFor("pause menu", 5000, new Check() { public boolean ok() {
                return get(ride(), "gameMode").equals(2);
            }});
        }
        // Gives up after 21 taps, when the id is in no entry of this menu.
        for (int tries = 0; selectedId() != id; tries++) {
            if (tries > 20) {
                throw new AssertionError("no pause menu entry " + id);
            }
            // a held key moves the selection every frame, so the tap is shorter than one
            int code = selectedId() < id ? DOWN : UP;
            display().keyPressed(code);
            sleep(60);
            display().keyReleased(code);
            sleep(150);
        }
        key(OK);
        sleep(300);
    }

    private static int selectedId() {
        String item = ((String[]) get(ride(), "menuItems"))[((Integer) get(ride(), "menuSelected")).intValue()];
        // The id is the two characters after the first. "d12_Double Combo *" gives 12.
        return Integer.parseInt(item.substring(1, 3));
    }

    public static ComboGame world() {
        return (ComboGame) get(ride(), "world");
    }

    /**
     * In the ride: ollies with key 0, does the air tricks of these keys one after another while
     * the rider still rises or is high enough, and waits for the landing.
     */
    public static void jump(int... trickKeys) {
        final ComboGame w = world();
        ollie();
        // Tricks stop once the rider has landed, or has passed the top and is down to a height of
        // 150 or less. The keys left over are not pressed.
        for (int i = 0; i < trickKeys.length && get(w, "falling").equals(true)
                && (((Integer) get(w, "velocity")).intValue() > 0 || w.height > 150); i++) {
            key(trickKeys[i]);
            waitFor("trick done", 3000, new Check() { public boolean ok() {
                // A null script means the trick has ended.
                return get(w, "script") == null || !get(w, "falling").equals(true);
            }});
        }
        waitFor("landing", 5000, new Check() { public boolean ok() {
            return !get(w, "falling").equals(true);
        }});
    }

    /**
     * In the ride: waits for the rider on the water with no move running, ollies with key 0 and
     * waits for the take-off.
     */
    public static void ollie() {
        final ComboGame w = world();
        waitFor("rider on the water", 10000, new Check() { public boolean ok() {
            return !get(w, "falling").equals(true) && get(w, "script") == null;
        }});
        key(48);
        waitFor("take-off", 3000, new Check() { public boolean ok() {
            return get(w, "falling").equals(true);
        }});
    }

    /**
     * The direction key held now, or 0 for none.
     */
    private static int steering;

    /** In the ride: holds left or right, or neither, to bring the rider towards this lateral place. */
    public static void steerTo(int x) {
        int error = x - world().offsetX;
        // A dead band of 60 either side keeps the rider from swinging back and forth across the
        // place.
        hold(error > 60 ? RIGHT : error < -60 ? LEFT : 0);
    }

    /** On a rail: holds left or right against the swing. */
    public static void balance() {
        int swing = world().swing;
        // A swing within 10 either side of 0 holds no key.
        hold(swing > 10 ? LEFT : swing < -10 ? RIGHT : 0);
    }

    private static void hold(int code) {
        // The key is changed only when the direction changes, so a held key stays pressed from one
        // call to the next.
        if (code != steering) {
            if (steering != 0) {
                display().keyReleased(steering);
            }
            if (code != 0) {
                display().keyPressed(code);
            }
            steering = code;
        }
    }

    /**
     * The ring slot of GameHost.sceneTable that is checked next against the rider among those
     * holding one of these object kinds, or -1.
     */
    public static int nextSlot(int... kinds) {
        int[] table = (int[]) get(ride(), "sceneTable");
        int group = ((Integer) get(ride(), "lastSceneRow")).intValue();
        for (int ahead = 0; ahead < 24; ahead++) {
            // The ring has 32 rows of 4 ints, and a slot is row << 2. The search starts 22 rows
            // behind lastSceneRow and covers 24 rows. With lastSceneRow 5, the first row is (5 -
            // 22) & 31 = 15, which is slot 60.
            int slot = ((group - 22 + ahead) & 31) << 2;
            for (int i = 0; i < kinds.length; i++) {
                if (table[slot] == kinds[i]) {
                    return slot;
                }
            }
        }
        return -1;
    }

    /** Steers towards the next object of these kinds until the check holds. */
    public static void rideTo(String what, long ms, Check done, int... kinds) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!done.ok()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out riding to " + what);
                }
                int slot = nextSlot(kinds);
                // Steers to the slot's second int, its lateral place. With none ahead, it steers
                // to 0.
                steerTo(slot < 0 ? 0 : ((int[]) get(ride(), "sceneTable"))[slot + 1]);
                sleep(20);
            }
        } finally {
            // Steering to the rider's own place is inside the dead band, so it releases any held
            // key even when the check or the timeout throws.
            steerTo(world().offsetX);
        }
    }

    /** Ends a ride through the pause menu and waits for the menus to show the results. */
    public static void endRide() {
        // Entry 3 ends the ride, and state 5 is the results page.
        pauseMenu(3);
        waitFor("results", 10000, new Check() { public boolean ok() {
            return menus() != null && state() == 5;
        }});
    }

    /** The state of MusicPlayer's player: 400 while it plays, 300 when stopped, -1 for none. */
    public static int music() {
        try {
            Field f = field(MusicPlayer.class, "player");
            Player player = (Player) f.get(null);
            return player == null ? -1 : player.getState();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Leaves the results page once it takes keys, as the player does. */
    public static void leaveResults() {
        waitFor("results page takes keys", 10000, new Check() { public boolean ok() {
            // The results page ignores keys while resultsTimer is 0 or above.
            return ((Integer) get(menus(), "resultsTimer")).intValue() < 0;
        }});
        menuKey(OK);
    }

    /** Goes back to the main menu from the menus' pages, leaving results and goal pages on. */
    public static void home() {
        // At most 10 steps. Pages 16 and 18 are left with OK and the others with BACK.
        for (int i = 0; i < 10 && state() != 0; i++) {
            if (state() == 5) {
                leaveResults();
            } else {
                menuKey(state() == 16 || state() == 18 ? OK : BACK);
            }
        }
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, long ms, Check check) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                // Reflection on screens still being built throws, for example a
                // NullPointerException or a ClassCastException. That counts as not yet and does
                // not fail the test.
                if (check.ok()) {
                    return;
                }
            } catch (RuntimeException e) {
                // the screens are still being built
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class c, String name) {
        // getDeclaredField only sees fields of the class itself, so the search walks up through
        // the superclasses.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read and set private fields.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException("no field " + name);
    }
}
