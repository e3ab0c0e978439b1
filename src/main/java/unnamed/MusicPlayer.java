/*
 * Holds one MIDI player shared by the whole game; it is loaded from the UrbanPunk.mid resource,
 * prefetched and set to loop without end. play starts it only if it loaded, music is enabled and
 * it is not already playing; stop halts it. Failures are printed, and the game carries on without
 * music.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class MusicPlayer {
    private static Player player;
    private static boolean enabled = true;

    /**
     * Only gates later play calls; it does not stop a track that is already playing.
     */
    public static void setEnabled(final boolean enabled) {
        MusicPlayer.enabled = enabled;
    }

    public static void loadTrack(final MIDlet midlet) {
        try {
            MusicPlayer.player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/UrbanPunk.mid"), "audio/midi");
            MusicPlayer.player.prefetch();
            MusicPlayer.player.setLoopCount(-1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void play() {
        // Start is not called again on a player that is already playing.
        if (MusicPlayer.player != null && MusicPlayer.enabled && MusicPlayer.player.getState() != Player.STARTED) {
            try {
                MusicPlayer.player.start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void stop() {
        if (MusicPlayer.player != null) {
            try {
                MusicPlayer.player.stop();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
