/*
 * Starts clean, expects game-screen state 1, then chooses menu item 4 and expects MIDletBridge to
 * report another current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startsAtMainMenuAndExitEndsIt() {
        Phone.startClean();
        assertEquals(1, PairsApp.gameScreen.state);

        Phone.choose(4);
        assertNotSame(PairsApp.instance, MIDletBridge.getCurrentMIDlet());
    }
}
