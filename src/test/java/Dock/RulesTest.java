/*
 * Runs its tests on one shared emulator start, so the board and the high-score table carry over
 * between them. It checks the scoring of line lengths called straight on the board, the insertion
 * order of high scores, a virus countdown that ends a game, and row reads and writes in the record
 * store.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest
{
    /**
     * Starts once for the whole class, on a fresh record store with the default high-score table.
     */
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void linesOfThreeFourAndFiveOnEitherAxisClearAndScoreByTheirLength() {
        PuzzleCanvas board = Phone.play();
        Phone.press(Phone.LEFT_SOFT); // the game loop waits while the menu is open
        // Indexed by line length: 3 scores 30, 4 scores 40 and 5 scores 100.
        int[] scores = { 0, 0, 0, 30, 40, 100 };
        for (int length = 3; length <= 5; length++) {
            for (int axis = 0; axis < 2; axis++) {
                int[][] grid = Phone.plainGrid();
                // Axis 0 lays the 5s along row 3 from column 0, and axis 1 down column 3 from row
                // 0; the plain grid holds no 5, so only this line can match.
                for (int i = 0; i < length; i++)
                    grid[axis == 0 ? 3 : i][axis == 0 ? i : 3] = 5;
                Phone.setGrid(board, grid);
                int score = board.score;
                // The checked cell, (3,2) or (2,3), lies inside the line for each length tested.
                assertTrue(board.markMatches(axis == 0 ? 3 : 2, axis == 0 ? 2 : 3));
                board.commitScore();
                assertEquals(scores[length], board.score - score);
                for (int i = 0; i < 7; i++)
                    assertEquals(i < length, board.grid[axis == 0 ? 3 : i][axis == 0 ? i : 3] > 9);
            }
        }
        Phone.setGrid(board, Phone.plainGrid());
        // Down then Fire in the in-game menu saves and quits to the main menu.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.screenState == 8, "the main menu");
    }

    @Test
    public void highScoresGoInByOrderAndAVirusAtZeroEndsTheGame() {
        PuzzleCanvas board = Phone.play();
        // 25000 beats the whole default table, so it goes in first and Sam, who was first, moves
        // to second.
        board.score = 25000;
        GameThread.timeLeft = 1;
        Phone.waitFor(() -> PuzzleCanvas.screenState == 9, "name entry");
        Phone.press(Phone.LEFT_SOFT);
        assertArrayEquals(new int[] { 25000, 20000, 18000, 16000 }, GameSession.highScores);
        assertEquals("Sam", GameSession.playerNames[1]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenState == 8, "the main menu");

        PuzzleCanvas virusBoard = Phone.play();
        int[][] grid = Phone.plainGrid();
        // A virus (tile 9) in the bottom corner, away from the line in row 0.
        grid[6][6] = 9;
        Phone.swapIntoLine(virusBoard, grid);
        Phone.idle();
        // After a line that leaves it standing the virus shows 10, and from 1 the next line takes
        // it to 0 and ends the game.
        assertEquals(10, virusBoard.hintValue);
        virusBoard.hintValue = 1;
        Phone.swapIntoLine(virusBoard, grid);
        Phone.waitFor(() -> PuzzleCanvas.screenState == 8, "game over");
        assertEquals(0, virusBoard.hintValue);
        GameThread.pause(500);
        // The score is below the table, so the game over stays in state 8 without name entry.
        assertEquals("below the table: no name entry", 8, PuzzleCanvas.screenState);
        Phone.paint();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenState == 8, "the main menu");
    }

    @Test
    public void aRowWrittenIntIntoIntIsReadBackWhole() {
        // Works on a record store directly: one-argument writeInt appends a record, so 0 becomes
        // record 1 and 7 record 2.
        RmsStore store = new RmsStore("Rows");
        store.store = store.open();
        assertFalse(store.exists());
        store.writeInt(0);
        store.writeInt(7);
        assertTrue(store.exists());
        // Columns go in from 6 down to 0, so the first write lands past the single int that record
        // 1 holds.
        for (int col = 6; col >= 0; col--)
            store.writeInt(10 + col, 1, col);
        for (int col = 0; col < 7; col++)
            assertEquals(10 + col, store.readInt(1, col));
        // Overwriting column 3 must leave column 6 at 16 and record 2 at 7.
        store.writeInt(99, 1, 3);
        assertEquals(99, store.readInt(1, 3));
        assertEquals(16, store.readInt(1, 6));
        assertEquals(7, store.readInt(2));
    }
}
