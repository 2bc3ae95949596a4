/*
 * Checks that the music player is prefetched at start, is started once a volume screen raises the
 * level above zero, and returns to prefetched at zero. It covers both the Settings volume screen
 * and the in-game one.
 */
package Dock;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest
{
    @Test
    public void theMusicPlaysAboveZeroInEitherVolumeScreenAndIsSilentAtZero() {
        Phone.start();
        assertEquals(Player.PREFETCHED, GameConstants.music.player.getState());
        // Three Rights reach Settings, Fire opens it, Fire again opens Volume, and Right raises
        // the level to 1.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.RIGHT);
        assertEquals(Player.STARTED, GameConstants.music.player.getState());
        Phone.press(Phone.LEFT);
        assertEquals(Player.PREFETCHED, GameConstants.music.player.getState());

        // Two Right softs back out, and three Lefts go from Settings back to New game.
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        Phone.play();
        // Down, Down and Fire open the in-game volume screen.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.RIGHT);
        assertEquals(Player.STARTED, GameConstants.music.player.getState());
        Phone.press(Phone.LEFT);
        assertEquals(Player.PREFETCHED, GameConstants.music.player.getState());
    }
}
