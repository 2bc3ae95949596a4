/*
 * Checks that the About and Help text screens scroll down by a press and by a held repeat, step
 * back with Up, return to the top on Right soft, and stop scrolling at the text's end.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class AboutHelpTest
{
    @Test
    public void aboutAndHelpScrollWithUpDownAndAHeldKey() {
        Phone.start();
        int line = GameCanvas.textFont.getHeight() + 2;
        // Four Rights from New game reach About, which opens as menu state 3.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(3, GameCanvas.screenState);
        Phone.press(Phone.DOWN);
        Phone.hold(Phone.DOWN);
        // A press scrolls one text line and a held repeat 6 pixels more, so Up takes the line back
        // and leaves 6.
        assertEquals(line + 6, GameCanvas.scrollOffset);
        Phone.press(Phone.UP);
        assertEquals(6, GameCanvas.scrollOffset);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.scrollOffset);

        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(4, GameCanvas.screenState);
        // From an offset far past the end, the held '8' (key 56) has to settle at maxScroll minus
        // 3 lines.
        GameCanvas.scrollOffset = 100000;
        Phone.hold(56);
        assertTrue(GameCanvas.maxScroll > 3);
        Phone.waitFor(() -> GameCanvas.scrollOffset == (GameCanvas.maxScroll - 3) * line, "the text's end to stop the scroll");
        Phone.press(Phone.RIGHT_SOFT);
        // Right soft from Help goes straight back to the main menu, state 8.
        assertEquals(8, GameCanvas.screenState);
    }
}
