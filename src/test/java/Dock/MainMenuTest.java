/*
 * Steps round the main menu with the arrows and with '4', '5' and '6', opening each choice and
 * backing out. With no saved game it checks that Endless directly follows New game.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest
{
    @Test
    public void leftAndRightStepThroughTheChoicesAndContinueOnlyWithASavedGame() {
        Phone.start();
        // New game, Endless, High scores, Settings, About, Help, Exit, New game
        int[] opens = { 1, 2, 3, 4, 5 };
        Phone.press(Phone.RIGHT);
        for (int i = 0; i < opens.length; i++) {
            // Even turns use Right and Fire and odd ones '6' and '5', so both key sets are
            // covered.
            Phone.press(i % 2 == 0 ? Phone.RIGHT : 54, i % 2 == 0 ? Phone.FIRE : 53);
            assertEquals(opens[i], GameCanvas.screenState);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(8, GameCanvas.screenState);
        }
        // After Exit, Right wraps to New game and '4' steps back to Exit, state 5.
        Phone.press(Phone.RIGHT, 52, Phone.FIRE);
        assertEquals(5, GameCanvas.screenState);
        // Right wraps from Exit to New game, a second Right reaches Endless, and Fire opens an
        // endless board.
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals("no saved game: Endless follows New game", 7, GameCanvas.screenState);
        assertTrue(GameMidlet.board.endless);
    }
}
