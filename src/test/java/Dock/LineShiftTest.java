/*
 * Reaches level 2, where a direction after Fire shifts a whole row or column round by one. Checks
 * that a shifted row scores its line and that a column wraps.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class LineShiftTest
{
    @Test
    public void onLevelTwoADirectionShiftsTheWholeLineRoundAndItsLineClears() {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        board.score = 1490;
        Phone.swapIntoLine(board, Phone.plainGrid());
        Phone.idle();
        assertEquals(2, GameMidlet.session.level);

        int score = board.score;
        Phone.shiftIntoLine(board, Phone.plainGrid());
        Phone.idle();
        assertTrue(board.score >= score + 30);
        // Row 3 was 5 3 4 3 4 5 5; shifted left it reads 3 4 3 4 5 5 5, so the three 5s clear and
        // the first four stay.
        assertArrayEquals(new int[] { 3, 4, 3, 4 }, java.util.Arrays.copyOf(board.grid[3], 4));

        int[][] grid = Phone.plainGrid();
        Phone.setGrid(board, grid);
        board.cursorCol = 5;
        Phone.press(Phone.FIRE, Phone.DOWN);
        Phone.idle();
        // Down moves each tile one row lower and the bottom one to the top, so row r takes old row
        // (r + 6) % 7 and row 0 gets old row 6.
        for (int row = 0; row < 7; row++)
            assertEquals(grid[(row + 6) % 7][5], board.grid[row][5]);
    }
}
