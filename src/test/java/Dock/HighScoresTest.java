/*
 * Ends a game with a score that ranks third and types a name by multi-tap. It then checks the
 * high-score table in memory, and again after a restart that has to reload it from the record
 * store.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoresTest
{
    @Test
    public void aHighScoreTakesANameIntoTheSavedTableThatTheMenuShowsAfterARestart() throws Exception {
        Phone.start();
        PuzzleCanvas board = Phone.play();
        board.score = 17000;
        GameThread.timeLeft = 1;
        Phone.waitFor(() -> PuzzleCanvas.screenState == 9, "name entry");
        // Key 50 is '2': two taps give B, and once the loop closes the letter a further '2' adds a
        // new A.
        Phone.press(50, 50);
        Phone.waitFor(() -> !NameEntry.visible, "the game loop to close the letter a second after its key");
        Phone.press(50);
        assertEquals("a second after its key the letter is closed", "BA", new String(NameEntry.chars, 0, NameEntry.length));
        // Right soft deletes the A, then '4' adds G.
        Phone.press(Phone.RIGHT_SOFT, 52);
        assertEquals("BG", new String(NameEntry.chars, 0, NameEntry.length));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(10, PuzzleCanvas.screenState);
        Phone.paint();
        // 17000 goes in third, between 18000 and 16000, and 16000 moves down to fourth.
        assertArrayEquals(new int[] { 20000, 18000, 17000, 16000 }, GameSession.highScores);
        assertEquals("BG", GameSession.playerNames[2]);
        int phase = GameMidlet.gameThread.phase;
        // The new row blinks, which moves the loop's phase.
        Phone.waitFor(() -> GameMidlet.gameThread.phase != phase, "the new row to blink");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenState == 8, "the main menu");

        // Overwriting the table in memory makes the checks below pass only if the restart reads
        // the saved table back.
        GameSession.highScores = new int[] { 20000, 18000, 16000, 0 };
        GameSession.playerNames = new String[] { "Sam", "Ken", "Jim", " " };
        Phone.restart();
        // With no saved game, two Rights reach High scores, state 1.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(17000, GameSession.highScores[2]);
        assertEquals("BG", GameSession.playerNames[2]);
        assertEquals(16000, GameSession.highScores[3]);
    }
}
