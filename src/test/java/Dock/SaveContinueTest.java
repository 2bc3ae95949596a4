/*
 * Checks that Save and quit keeps an endless game that Continue brings back, with its score,
 * clock, level and grid holding a 0 tile. Also checks that the saved game comes back from the
 * record store after a restart.
 */
package Dock;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SaveContinueTest
{
    private static void saveAndQuit(PuzzleCanvas board, int[][] grid) {
        Phone.setGrid(board, grid);
        board.score = 700;
        GameThread.timeLeft = 123;
        // Left soft, Down and Fire choose Save and quit.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.screenState == 8, "the main menu");
        assertTrue(GameMidlet.session.active);
    }

    private static PuzzleCanvas continueGame(int[][] grid) {
        // With a saved game, Continue stands one Right after New game.
        Phone.press(Phone.RIGHT);
        PuzzleCanvas board = Phone.play();
        assertFalse("starting a game drops the saved one", GameMidlet.session.active);
        assertTrue(board.endless);
        assertEquals(700, board.score);
        assertEquals(1, GameMidlet.session.level);
        // The clock may lose up to 8 s between saving and this check.
        assertTrue(GameThread.timeLeft <= 123 && GameThread.timeLeft > 115);
        assertTrue(Arrays.deepEquals(grid, board.grid));
        return board;
    }

    @Test
    public void saveAndQuitKeepsTheGameThatContinueBringsBackAlsoAfterARestart() throws Exception {
        Phone.start();
        Phone.press(Phone.RIGHT);
        PuzzleCanvas board = Phone.play();
        int[][] grid = Phone.plainGrid();
        grid[2][3] = 0;
        saveAndQuit(board, grid);
        board = continueGame(grid);
        saveAndQuit(board, grid);

        // Wiping GameState means only the store can give back the saved game after the restart.
        GameState.grid = new int[7][7];
        GameState.score = GameState.timeLeft = GameState.level = 0;
        GameState.endless = false;
        Phone.restart();
        assertTrue(GameMidlet.session.active);
        continueGame(grid);
    }
}
