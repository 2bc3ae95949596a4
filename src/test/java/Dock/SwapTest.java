/*
 * Checks through the Phone helper that a swap forming a line leaves a score of at least 30 in
 * steps of ten, while a swap forming none briefly sets screen state 1, then restores grid and
 * score.
 */
package Dock;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SwapTest
{
    @Test
    public void aSwapIntoALineClearsAndScoresAndOneWithoutALineSwapsBack() {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        Phone.swapIntoLine(board, Phone.plainGrid());
        Phone.idle();
        assertTrue(board.score >= 30);
        assertEquals(0, board.score % 10);
        assertEquals(2, board.grid[0][3]);
        assertEquals(0, PuzzleCanvas.screenState);

        // The score is kept so the second swap can be shown to leave it unchanged.
        int score = board.score;
        int[][] grid = Phone.plainGrid();
        Phone.setGrid(board, grid);
        board.cursorRow = 2;
        board.cursorCol = 2;
        // Fire then right swaps the cell at row 2, column 2.
        Phone.press(Phone.FIRE, Phone.RIGHT);
        assertEquals(1, PuzzleCanvas.screenState);
        Phone.idle();
        assertTrue(Arrays.deepEquals(grid, board.grid));
        assertEquals(score, board.score);
    }
}
