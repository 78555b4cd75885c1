/*
 * Plays one WAV resource through MMAPI at the set volume and vibrates the phone. Sound is gated by
 * GameCanvas.soundOn and vibration by vibrationEnabled. Only one player exists at a time, because
 * play closes the previous one first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's sound through MMAPI and vibrates the phone; a phone without audio skips the
 * sound.
 */
public final class SoundManager {

    static boolean vibrationEnabled = true;
    static int volume = 50;
    /**
     * Null when nothing plays or creation failed.
     */
    private static Player player = null;

    static void play() {
        if (!GameCanvas.soundOn) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer(SoundManager.class.getResourceAsStream("/sound.wav"), "audio/x-wav");
            player.realize();
            setVolume(volume);
            player.start();
        } catch (Throwable ex) {
            GameCanvas.log("no sound: " + ex);
            player = null;
        }
    }

    static void setVolume(final int p_volume) {
        if (player != null) {
            final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                // The level runs from 0 to 100 in VolumeControl; without a player or control the
                // call has no effect.
                control.setLevel(p_volume);
            }
        }
    }

    static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    static void vibrate(final int p_ms) {
        if (vibrationEnabled) {
            Display.getDisplay(PairsApp.instance).vibrate(p_ms);
        }
    }
}
