/*
 * Watches the menu's screen states from launch to the main menu to check the logo fades and the
 * load. It then checks the game store written at start and the eye blink, and that pause then
 * resume keeps the one game loop.
 */
package Dock;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest
{
    @Test
    public void startPlaysTheLogoFadesLoadsAndShowsTheMenuWithABlinkingEye() throws Exception {
        Vector states = new Vector();
        // Polls every 5 ms and records each change of state until the main menu, state 8, appears.
        Thread watch = new Thread(() -> {
            while (GameMidlet.menu == null || GameCanvas.screenState != 8) {
                if (GameMidlet.menu != null && (states.isEmpty() || !states.lastElement().equals(GameCanvas.screenState)))
                    states.addElement(GameCanvas.screenState);
                GameThread.pause(5);
            }
        });
        watch.start();
        Phone.start();
        watch.join();
        // From the first logo state on, the start must pass through 21, 22 and 33 only, in that
        // order.
        assertEquals("[21, 22, 33]", states.subList(states.indexOf(21), states.size()).toString());

        RmsStore gameStore = new RmsStore("GameData");
        gameStore.store = gameStore.open();
        // 58 records, of which 49 is one per cell of the 7 by 7 board.
        assertEquals(2 + 7 + 49, gameStore.store.getNumRecords());
        // Record 1 reads false while no game is saved.
        assertFalse(gameStore.readBoolean(1));

        int phase = GameMidlet.gameThread.phase;
        Phone.waitFor(() -> GameMidlet.gameThread.phase != phase, "the eye to blink");

        GameThread loop = GameMidlet.gameThread;
        MIDletAccess phone = MIDletBridge.getMIDletAccess(GameMidlet.instance);
        // startApp returns at once when this MIDlet is already the instance, so resuming starts no
        // second loop.
        phone.pauseApp();
        phone.startApp();
        assertSame("the phone resumes the one game loop", loop, GameMidlet.gameThread);
    }
}
