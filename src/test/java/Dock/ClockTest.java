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
        GameThread.pause(2200);
        assertTrue(GameThread.timeLeft <= time - 2);

        Phone.press(Phone.LEFT_SOFT);
        time = GameThread.timeLeft;
        GameThread.pause(2200);
        assertEquals(time, GameThread.timeLeft);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.idle();

        GameThread.timeLeft = 2;
        Phone.waitFor(() -> PuzzleCanvas.screenState == 8, "game over");
        assertNotNull(board.gameOverImage);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenState == 8, "the main menu");
        assertEquals(0, GameMidlet.gameThread.mode);
    }
}
