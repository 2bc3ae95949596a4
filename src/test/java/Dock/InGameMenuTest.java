/*
 * Checks the in-game menu that Left soft opens. Rules scrolls like the About text, the volume bar
 * moves, and Restart resets score, level and clock.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class InGameMenuTest
{
    @Test
    public void leftSoftOpensRulesVolumeAndRestartAndRightSoftGoesBackToTheGame() {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        // Up then Fire opens Rules, board state 7.
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        assertEquals(7, PuzzleCanvas.screenState);
        Phone.press(Phone.DOWN);
        assertEquals("Rules scroll", GameCanvas.textFont.getHeight() + 2, GameCanvas.scrollOffset);
        Phone.hold(Phone.DOWN);
        // Key 50 ('2') acts as Up: it takes back one line and leaves the 6 pixels of the held
        // repeat.
        Phone.press(50);
        assertEquals(6, GameCanvas.scrollOffset);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.scrollOffset);

        Phone.press(Phone.UP, Phone.FIRE, Phone.RIGHT);
        assertEquals("Volume", 1, GameConstants.volumeLevel);
        // From 1, '6' raises the volume to 2 and Left drops it back to 1.
        Phone.press(54, Phone.LEFT, Phone.RIGHT_SOFT);
        assertEquals(1, GameConstants.volumeLevel);

        board.score = 500;
        GameThread.timeLeft = 100;
        // Down and '8' step twice to Restart, which must give score 0, level 1 and a fresh clock
        // of about 300 s.
        Phone.press(Phone.DOWN, 56, Phone.FIRE);
        Phone.idle();
        assertEquals("Restart", 0, board.score);
        assertEquals(1, GameMidlet.session.level);
        assertTrue(GameThread.timeLeft > 290);

        Phone.press(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        Phone.idle();
    }
}
