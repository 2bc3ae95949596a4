/*
 * Checks that the clock counts down in play and stands still while the in-game menu is open. It
 * also checks that a red frame blinks near the end and that reaching zero ends the game and
 * returns to the main menu.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class ClockTest
{
    @Test
    public void theClockCountsDownHoldsInTheMenuAndEndsTheGameAtZero() {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        int time = GameThread.timeLeft;
        // Over 2.2 s at least two whole seconds must be taken off.
        GameThread.pause(2200);
        assertTrue(GameThread.timeLeft <= time - 2);

        // Left soft opens the in-game menu, so the clock must not move for the next 2.2 s.
        Phone.press(Phone.LEFT_SOFT);
        time = GameThread.timeLeft;
        GameThread.pause(2200);
        assertEquals(time, GameThread.timeLeft);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.idle();

        int[] corner = new int[1];
        // An odd second must show a red corner pixel and an even one must not, so 16 and 15 cover
        // both halves of the blink.
        for (int shown = 16; shown >= 15; shown--) {
            GameThread.timeLeft = shown;
            Phone.paint().getRGB(corner, 0, 1, 1, 1, 1, 1);
            assertEquals("a red frame blinks in the last 20 s", GameThread.timeLeft % 2 == 1, (corner[0] & 0xFFFFFF) == 0xFF0000);
        }
        // From 2 s the loop runs the clock to zero and shows the game-over picture in board state
        // 8.
        GameThread.timeLeft = 2;
        Phone.waitFor(() -> PuzzleCanvas.screenState == 8 && board.gameOverImage != null, "game over");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenState == 8, "the main menu");
        // Once the main menu shows, the loop's mode is expected back at 0.
        assertEquals(0, GameMidlet.gameThread.mode);
    }
}
