/*
 * Checks a bomb (tile 0) and a virus (tile 9). A line clears the bomb's square for extra points. A
 * line through the virus is marked but undone without score, and a line beside the virus removes
 * it.
 */
package Dock;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SpecialTilesTest
{
    @Test
    public void aBombClearsItsSquareAndAVirusBlocksItsLineCountsDownAndDiesBesideALine() {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        int[][] grid = Phone.plainGrid();
        grid[1][1] = 0;
        grid[6][6] = 9;
        Phone.swapIntoLine(board, grid);
        Phone.idle();
        // 30 for the line plus 120 for the bomb's six extra tiles gives at least 150.
        assertTrue("3 tiles and the bomb's 6 more", board.score >= 30 + 120);
        assertEquals(10, board.hintValue);

        int score = board.score;
        grid = Phone.plainGrid();
        grid[6][6] = 9;
        Phone.setGrid(board, grid);
        board.cursorRow = 6;
        board.cursorCol = 3;
        // This swap beside the virus marks a line, yet once play resumes the grid and score must
        // be as set.
        Phone.press(Phone.FIRE, Phone.RIGHT);
        assertTrue("the virus's line is marked", PuzzleCanvas.showMarks);
        Phone.idle();
        assertTrue(Arrays.deepEquals(grid, board.grid));
        assertEquals(score, board.score);
        assertFalse(PuzzleCanvas.showMarks);

        grid = Phone.plainGrid();
        // The virus at (1,0) sits just below the top row's line, and clearing that line must
        // remove it.
        grid[1][0] = 9;
        Phone.swapIntoLine(board, grid);
        Phone.idle();
        for (int row = 0; row < 7; row++)
            for (int col = 0; col < 7; col++)
                assertNotEquals(9, board.grid[row][col]);
        // With no virus left the count reads -1.
        assertEquals(-1, board.hintValue);
    }
}
