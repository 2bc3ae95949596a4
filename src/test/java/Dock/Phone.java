package Dock;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs Dock.GameMidlet in MicroEmulator without a window and presses its keys as the phone does. */
final class Phone
{
    /**
     * Number keys use their characters' codes, as MIDP defines them: '2' is 50, '*' is 42, '#' is
     * 35.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A board with no line: rows 1 2 1 2 1 2 1 and 3 4 3 4 3 4 3 in turn. */
    static int[][] plainGrid()
    {
        int[][] grid = new int[7][7];
        for (int row = 0; row < 7; row++)
            for (int col = 0; col < 7; col++)
                grid[row][col] = (row % 2) * 2 + col % 2 + 1;
        return grid;
    }

    /** Starts the MIDlet on an empty file record store of the test's own, and waits for the main menu. */
    static void start()
    {
        // Removing the emulator's store folder starts each test with no saved game and no
        // high-score entries.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        run();
    }

    /** Ends the running game loop, as switching the phone off would, and starts the MIDlet again. */
    static void restart() throws Exception
    {
        // running is private, so it is cleared by reflection.
        Field running = GameThread.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(GameMidlet.gameThread, false);
        GameMidlet.gameThread.mode = 2;
        // Waits up to 5 s for the old loop to end before a second MIDlet starts.
        GameMidlet.gameThread.join(5000);
        run();
    }

    private static void run()
    {
        // The same id and file store as before, so a restart reads what the last run wrote.
        Headless.main(new String[] { "--usesystemclassloader", "--id", "dock-test", "--rms", "file", "Dock.GameMidlet" });
        waitFor(() -> GameCanvas.screenState == 8, "the main menu");
    }

    private static void deleteTree(File file)
    {
        File[] files = file.listFiles();
        // Depth first, so a folder is deleted after its contents. A plain file or missing path
        // lists null and is skipped.
        for (int i = 0; files != null && i < files.length; i++)
            deleteTree(files[i]);
        file.delete();
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
    }

    /** Presses and releases each key in turn. */
    static void press(int... keys)
    {
        for (int key : keys) {
            DisplayAccess access = display();
            access.keyPressed(key);
            access.keyReleased(key);
            // The 150 ms pause after each key lets the game loop handle it before the next.
            GameThread.pause(150);
        }
    }

    /** Holds a key down for one repeat. */
    static void hold(int key)
    {
        display().keyRepeated(key);
        GameThread.pause(150);
    }

    /** Paints the current screen as the phone would, so that a fault in its paint fails the test. */
    static Image paint()
    {
        // Paints at 176 x 220 pixels.
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        Displayable current = display().getCurrent();
        if (current instanceof PuzzleCanvas)
            ((PuzzleCanvas) current).paint(g);
        else
            ((GameCanvas) current).paint(g);
        return screen;
    }

    static void waitFor(BooleanSupplier condition, String what)
    {
        // Gives up after 20 s, naming what was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            GameThread.pause(10);
        }
    }

    /** Waits until the board is back at play (state 0) and stays there. */
    static void idle()
    {
        long quiet = 0;
        // Needs 400 ms of unbroken play. Any other state resets the count, so chained clears
        // finish first.
        while (quiet < 400) {
            waitFor(() -> PuzzleCanvas.screenState == 0, "play");
            GameThread.pause(50);
            quiet = PuzzleCanvas.screenState == 0 ? quiet + 50 : 0;
        }
    }

    /** Fire on the main menu's current choice, then waits for play on a board with a known draw of tiles. */
    static PuzzleCanvas play()
    {
        press(FIRE);
        waitFor(() -> GameMidlet.gameThread.board != null, "the board");
        idle();
        // Seeded only after play starts, so tiles drawn from here on repeat from run to run; the
        // first board is still drawn by the game.
        PuzzleCanvas.random = new Random(7);
        return GameMidlet.board;
    }

    /** Sets the grid with its top row 5 5 2 5 1 2 1, and swaps the 2 right into a line of three: waits for the score. */
    static void swapIntoLine(PuzzleCanvas board, int[][] grid)
    {
        moveIntoLine(board, grid, 0, new int[] { 5, 5, 2, 5, 1, 2, 1 }, 2, RIGHT);
    }

    /** Sets the grid with row 3 reading 5 3 4 3 4 5 5, and shifts that row left into a line of three: waits for the score. */
    static void shiftIntoLine(PuzzleCanvas board, int[][] grid)
    {
        moveIntoLine(board, grid, 3, new int[] { 5, 3, 4, 3, 4, 5, 5 }, 1, LEFT);
    }

    private static void moveIntoLine(PuzzleCanvas board, int[][] grid, int row, int[] line, int col, int key)
    {
        // Replaces the row in the caller's grid too.
        grid[row] = line;
        setGrid(board, grid);
        board.cursorRow = row;
        board.cursorCol = col;
        int score = board.score;
        press(FIRE, key);
        // Returns once the score rises above its value before the move.
        waitFor(() -> board.score > score, "the line to score");
    }

    static void setGrid(PuzzleCanvas board, int[][] grid)
    {
        for (int row = 0; row < 7; row++)
            System.arraycopy(grid[row], 0, board.grid[row], 0, 7);
    }

    /**
     * Reads a private field; pass null as of for a static one.
     */
    static Object field(Class<?> owner, Object of, String name) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }
}
