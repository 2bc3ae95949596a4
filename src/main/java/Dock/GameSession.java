/*
 * Holds the per-level tables and the state of one play session. The static block fills goals,
 * clock times, tile ranges and line-mode flags indexed by level number, plus a four-slot
 * high-score list. start() copies the board, the clock and the level into a shared snapshot, and
 * end() discards it.
 */
package Dock;

public final class GameSession
{
    boolean active = false; // active game flag
    static GameState snapshot; // saved game state
    int level = 1; // current level
    /**
     * Holds the score needed to finish each level, indexed by level 1 to 6, with slot 0 left at 0.
     * GameThread compares the board score against the entry for the current session level.
     */
    static int[] levelGoals = new int[7];
    static int[] levelTimes;

    static {
        GameSession.levelGoals[1] = 1500;
        GameSession.levelGoals[2] = 3500;
        GameSession.levelGoals[3] = 5500;
        GameSession.levelGoals[4] = 8000;
        GameSession.levelGoals[5] = 11000;
        GameSession.levelGoals[6] = 14000;
        GameSession.levelTimes = new int[] {
            100, 300, 300, 300, 300, 240, 240, 240 };
        GameSession.tileRanges = new int[] {
            0, 5, 6, 6, 7, 7, 8, 8 };
        GameSession.lineModeLevels = new boolean[7];
        GameSession.lineModeLevels[2] = true;
        GameSession.lineModeLevels[4] = true;
        GameSession.lineModeLevels[6] = true;
        GameSession.playerNames = new String[] {
            "Sam", "Ken", "Jim", " " };
        // As built here, the last slot holds score 0 with a blank name. GameThread compares a
        // finished score against this last slot.
        GameSession.highScores = new int[4];
        GameSession.highScores[0] = 20000;
        GameSession.highScores[1] = 18000;
        GameSession.highScores[2] = 16000;
    }
    static int[] tileRanges;
    static boolean[] lineModeLevels;
    static String[] playerNames;
    static int[] highScores;

    public GameSession()
    {
        // these tables are built but not stored
        String[] labels = new String[] {
            "NAME", "SCORE" };



        int[][] row = new int[7][];
        row[0] = new int[] { 2, 5, 5, 2, 2, 5, 5 };
        row[1] = new int[] { 5, 4, 4, 5, 5, 4, 4 };
        row[2] = new int[] { 4, 1, 1, 4, 4, 1, 1 };
        row[3] = new int[] { 4, 1, 0, 1, 1, 9, 1 };
        row[4] = new int[] { 5, 4, 1, 3, 3, 1, 4 };
        row[5] = new int[] { 3, 5, 4, 1, 1, 4, 5 };
        row[6] = new int[] { 2, 3, 5, 4, 4, 5, 3 };
    }

    /**
     * Marks the session active and records a GameState from the board grid, scores, clear counts,
     * hint countdown, endless flag, the static clock and this level. The snapshot is static, so a
     * later start() overwrites it.
     */
    final void start() {
        this.active = true;
        GameSession.snapshot = new GameState(
            GameMidlet.board.grid,
            GameMidlet.board.score,
            GameMidlet.board.totalScore,
            GameMidlet.board.levelClears,
            GameMidlet.board.clearCount,
            GameThread.timeLeft,
            this.level,
            GameMidlet.board.hintValue,
            GameMidlet.board.endless);
    }

    final void end() {
        this.active = false;
        GameSession.snapshot = null;
    }
}
