package Dock;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet entry point. Its static fields hold the one running game, so every class reaches the
 * same loop, session and canvases.
 */
public final class GameMidlet extends MIDlet
{
    static GameMidlet instance; // the running MIDlet
    Display display; // the phone's display
    static GameSession session; // the game session and its saved game
    static GameThread gameThread; // the game loop
    static GameCanvas menu; // the menu canvas
    static PuzzleCanvas board; // the board canvas while a game runs
    static boolean introRequested = false; // play the logo fades
    static boolean skipLoad = false; // skip the saved-game store on the next menu

    /**
     * This runs again when the phone resumes the same instance. The early return keeps a second
     * game loop from being started.
     */
    protected void startApp()
    {
        if (instance == this)
        {
            return; // resumed after pauseApp: the game loop still runs
        }
        instance = this;
        display = Display.getDisplay(this);
        session = new GameSession();
        gameThread = new GameThread();
        menu = new GameCanvas(this);
        // Set before start(), so the loop thread sees the menu from its first pass.
        gameThread.screen = menu;
        introRequested = true;
        gameThread.start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        notifyDestroyed();
    }
}
