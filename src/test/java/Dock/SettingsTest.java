/*
 * Opens Settings from the main menu, sets the volume bar and checks its upper limit of 6. Then it
 * steps through the help topics of the items with wrapping and scrolls one.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest
{
    @Test
    public void settingsSetTheVolumeBarsAndStepThroughTheItemsHelp() throws Exception {
        Phone.start();
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(2, GameCanvas.screenState);
        // Fire opens Volume (state 6); from 0, Right, '6' and Left leave 1.
        Phone.press(Phone.FIRE, Phone.RIGHT, 54, Phone.LEFT);
        assertEquals(6, GameCanvas.screenState);
        assertEquals(1, GameConstants.volumeLevel);
        // Seven Rights from 1 would reach 8, but the bar stops at 6.
        for (int i = 0; i < 7; i++)
            Phone.press(Phone.RIGHT);
        assertEquals(6, GameConstants.volumeLevel);
        // Down and Fire open the items' help, state 7.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals(7, GameCanvas.screenState);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.field(GameCanvas.class, null, "helpTopic"));
        // Left goes back to topic 0 and '4' wraps to topic 3.
        Phone.press(Phone.LEFT, 52);
        assertEquals(3, Phone.field(GameCanvas.class, null, "helpTopic"));
        Phone.press(Phone.DOWN);
        assertTrue(GameCanvas.scrollOffset > 0);
        // The first Right soft returns from help to Settings and the second from Settings to the
        // main menu.
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(8, GameCanvas.screenState);
    }
}
