/*
 * Checks that '*' reshuffles the board once per level. Checks that '#' after picking a tile
 * exchanges it with any other tile once per level, and that a line it forms scores.
 */
package Dock;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class ShuffleExchangeTest
{
    @Test
    public void starShufflesAndHashExchangesTwoTilesAnywhereOnceALevel() {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        int[][] grid = Phone.plainGrid();
        Phone.setGrid(board, grid);
        // Key 42 is '*'.
        Phone.press(42);
        Phone.idle();
        assertFalse(Arrays.deepEquals(grid, board.grid));
        Phone.setGrid(board, grid);
        // A second '*' in the same level must leave the grid as set.
        Phone.press(42);
        Phone.idle();
        assertTrue("one shuffle a level", Arrays.deepEquals(grid, board.grid));

        // Row 0 reads 5 5 2 and (3,4) holds a 5, so exchanging the 2 at (0,2) with it forms 5 5 5.
        grid[0] = new int[] { 5, 5, 2, 1, 2, 1, 2 };
        grid[3][4] = 5;
        Phone.setGrid(board, grid);
        board.cursorRow = 0;
        board.cursorCol = 2;
        // Fire picks (0,2) and '#' (key 35) starts the exchange. Down, Down and '8' reach row 3,
        // Right and '6' reach column 4, and Fire exchanges.
        Phone.press(Phone.FIRE, 35, Phone.DOWN, Phone.DOWN, 56, Phone.RIGHT, 54, Phone.FIRE);
        Phone.waitFor(() -> board.score > 0, "the exchanged line to score");
        Phone.idle();
        // The 2 now sits where the 5 was.
        assertEquals(2, board.grid[3][4]);

        Phone.press(Phone.FIRE, 35, Phone.DOWN);
        // With the exchange used up, Down after '#' swaps the tile and leaves the board in state
        // 1.
        assertEquals("a second # takes no tile: the key swaps", 1, PuzzleCanvas.screenState);
    }
}
