/*
 * Checks that Left wraps from New game round to Exit, that Right soft backs out, and that
 * confirming Exit ends the MIDlet.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitEndsTheMidletAndRightSoftGoesBack() {
        Phone.start();
        Phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals(5, GameCanvas.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameCanvas.screenState);
        assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
        // Left soft then '5' (key 53) confirms Exit, after which the emulator's current MIDlet
        // must no longer be this one.
        Phone.press(Phone.LEFT_SOFT, 53);
        assertNotSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
