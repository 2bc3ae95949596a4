/*
 * Checks that New game opens level 1 on a 7 by 7 board with about 300 s. Checks that the cursor
 * wraps on every edge, by arrows and by diagonal number keys.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest
{
    @Test
    public void newGameStartsLevelOneWithThreeHundredSecondsAndAWrappingCursor() {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        assertEquals(1, GameMidlet.session.level);
        assertEquals(7, board.grid.length);
        assertEquals(7, board.grid[0].length);
        assertFalse(board.endless);
        assertTrue(GameThread.timeLeft > 290 && GameThread.timeLeft <= 300);

        // '4' moves left and wraps from column 0 to column 6.
        Phone.press(52);
        assertEquals(0, board.cursorRow);
        assertEquals(6, board.cursorCol);
        Phone.press(Phone.UP);
        assertEquals(6, board.cursorRow);
        // '9' moves down and right, wrapping from corner 6,6 to 0,0.
        Phone.press(57);
        assertEquals(0, board.cursorRow);
        assertEquals(0, board.cursorCol);
        // Right gives column 1, '8' row 1, and '3' moves up and right to 0,2.
        Phone.press(Phone.RIGHT, 56, 51);
        assertEquals(0, board.cursorRow);
        assertEquals(2, board.cursorCol);
    }
}
