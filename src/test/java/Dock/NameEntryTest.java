/*
 * Feeds key characters straight into the multi-tap name entry without the emulator.
 */
package Dock;

import static org.junit.Assert.*;

import org.junit.Test;

public class NameEntryTest
{
    private static String name() {
        return new String(NameEntry.chars, 0, NameEntry.length);
    }

    @Test
    public void multiTapStepsAKeysLettersWhileOpenAndTheNameStopsAtSixLetters() {
        // '7' holds PQRS: the first tap adds P, three more step to S, and the fifth wraps back to
        // P.
        for (int i = 0; i < 5; i++)
            NameEntry.input('7');
        assertEquals("P", name());
        NameEntry.input('7');
        assertEquals("Q", name());
        NameEntry.input('2');
        assertEquals("another key adds a letter", "QA", name());
        NameEntry.visible = false; // the game loop closes the letter a second after its key
        // With the letter closed, '2' adds a new A instead of stepping the last one.
        NameEntry.input('2');
        assertEquals("QAA", name());
        NameEntry.backspace();
        // Backspace closes the letter, so this '2' adds an A instead of turning the previous A
        // into B.
        NameEntry.input('2');
        assertEquals("a deleted letter is not reopened", "QAA", name());
        // Only three of six places are left, so D, G and J go in and the other keys are dropped.
        for (int key = '3'; key <= '9'; key++)
            NameEntry.input(key);
        assertEquals("QAADGJ", name());
        NameEntry.backspace();
        NameEntry.backspace();
        assertEquals("QAAD", name());
        assertEquals('_', NameEntry.chars[4]);
    }
}
