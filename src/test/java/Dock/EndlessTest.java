/*
 * Checks that Endless stays on level 1 and adds 40 seconds each time the running total passes
 * 1000. It also checks that a tile kind is added at 2000, 4000 and 8000 points.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class EndlessTest
{
    @Test
    public void endlessStaysOnLevelOneAddsFortySecondsEachThousandAndMoreTileKinds() {
        Phone.start();
        Phone.press(Phone.RIGHT);
        PuzzleCanvas board = Phone.play();
        assertTrue(board.endless);
        board.score = 1490;
        // 990 plus the 30 for a line of three passes 1000, so the bonus fires and the total drops
        // back under 1000.
        board.totalScore = 990;
        int time = GameThread.timeLeft;
        Phone.swapIntoLine(board, Phone.plainGrid());
        Phone.waitFor(() -> GameMidlet.gameThread.scoreFlash, "+20 to flash");
        Phone.idle();
        // Up to 10 s may go by before this check, hence the margin.
        assertTrue(GameThread.timeLeft >= time + 40 - 10);
        assertTrue(board.totalScore < 1000);
        assertEquals(1, GameMidlet.session.level);

        int[] scores = { 2010, 4010, 8010 };
        for (int i = 0; i < scores.length; i++) {
            board.score = scores[i];
            // A score of 2010 must give 6 kinds, 4010 must give 7 and 8010 must give 8.
            int kinds = 6 + i;
            Phone.waitFor(() -> board.tileRange == kinds, kinds + " tile kinds");
        }
    }
}
