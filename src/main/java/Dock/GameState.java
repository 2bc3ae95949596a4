package Dock;

/**
 * Each construction overwrites the static fields, so only the latest saved game is held.
 */
public final class GameState
{
    static int[][] grid = new int[PuzzleCanvas.boardRows][PuzzleCanvas.boardColumns]; // saved board
    static int score; // saved score
    static int totalScore; // saved score towards the next time bonus
    static int levelClears; // saved tiles cleared
    static int clearCount; // saved tiles cleared in the level
    static int timeLeft; // saved clock
    static int level; // saved level
    static int hintValue; // saved virus countdown
    static boolean endless; // saved endless mode flag

    public GameState(int[][] grid, int score, int totalScore, int levelClears, int clearCount,
            int timeLeft, int level, int hintValue, boolean endless)
    {
        // Stores the caller's array itself, not a copy, so later writes to that array change the
        // saved board.
        GameState.grid = grid;
        GameState.score = score;
        GameState.totalScore = totalScore;
        GameState.levelClears = levelClears;
        GameState.clearCount = clearCount;
        GameState.timeLeft = timeLeft;
        GameState.level = level;
        GameState.hintValue = hintValue;
        GameState.endless = endless;
    }
}
