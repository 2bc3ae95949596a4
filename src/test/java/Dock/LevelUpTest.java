/*
 * Plays levels 1 to 6 by setting the score just under each goal and making one line. Odd levels
 * move by a swap and even ones by a row shift. For each level it checks the clock and tile kinds,
 * and after level 6 it waits for the congratulations.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelUpTest
{
    @Test
    public void eachGoalStartsTheNextLevelWithItsOwnTimeTilesAndModeAndLevelSixCongratulates() {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        // Indexed by level: level 1 needs 1500, starts with 300 s and 5 tile kinds, while levels 5
        // and 6 start with 240 s.
        int[] goals = { 0, 1500, 3500, 5500, 8000, 11000, 14000 };
        int[] times = { 0, 300, 300, 300, 300, 240, 240 };
        int[] kinds = { 0, 5, 6, 6, 7, 7, 8 };
        for (int level = 1; level <= 6; level++) {
            assertEquals(level, GameMidlet.session.level);
            assertTrue(GameThread.timeLeft <= times[level] && GameThread.timeLeft > times[level] - 10);
            assertEquals(kinds[level], board.tileRange);
            // Ten under the goal, so the 30 for a line of three crosses it.
            board.score = goals[level] - 10;
            GameThread.timeLeft = 50;
            if (level % 2 == 1)
                Phone.swapIntoLine(board, Phone.plainGrid());
            else
                Phone.shiftIntoLine(board, Phone.plainGrid());
            // The sixth goal shows state 11 instead of a level-up picture.
            if (level < 6) {
                Phone.waitFor(() -> PuzzleCanvas.screenState == 6 && board.levelUpImage != null, "the level-up picture");
                Phone.idle();
            }
        }
        Phone.waitFor(() -> PuzzleCanvas.screenState == 11, "the congratulations");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenState == 8, "the main menu");
    }
}
