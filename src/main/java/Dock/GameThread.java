/*
 * Runs the game's timing loop on its own thread and drives both the menu and play. The run loop
 * branches on mode: mode 0 repaints the menu with a timed blink until the menu screen state
 * becomes 0, and mode 1 steps PuzzleCanvas.screenState through swap animation, match checks, line
 * shifts, clearing, level-up, game over and name entry, sleeping between frames and repainting the
 * board. State is shared through static fields of PuzzleCanvas, GameCanvas, GameSession and
 * GameMidlet. timeLeft is static so the session snapshot can read it, and tick() counts it down
 * and forces game over at zero.
 */
package Dock;

public final class GameThread extends Thread {
    private boolean running;
    PuzzleCanvas board;
    GameCanvas screen;
    /**
     * Selects the run-loop branch, 0 for the menu and 1 for play. Several waits poll this field,
     * so changing it from another thread ends them.
     */
    int mode;
    /**
     * Serves as the time base for tick() and only moves forward in whole seconds.
     */
    long lastTick;
    boolean scoreFlash; // score bonus flash flag
    /**
     * Records when the last endless-mode time bonus was granted; the flash clears once more than
     * 1000 ms have passed since then.
     */
    private long lastScoreTime;
    /**
     * Toggled between 0 and 1 on timers in several states, with a repaint after each change.
     */
    int phase;
    static int timeLeft; // time left in the game

    public GameThread() {
        this.mode = 0;
        this.running = true;
        GameThread.timeLeft = 0;
        this.board = null;
        this.scoreFlash = false;
        this.lastScoreTime = 0L;
        this.phase = 0;
        this.screen = null;
    }

    /**
     * Decreases the time each second
     *
     */
    final void tick() {
        // Acts only once more than a second has passed. n is the whole number of seconds elapsed,
        // and lastTick moves by exactly n seconds so the leftover fraction counts toward the next
        // check; for example, 1400 ms elapsed gives n = 1 and carries 400 ms over.
        if (System.currentTimeMillis() - 1000L > this.lastTick) {
            final int n = (int)(System.currentTimeMillis() - this.lastTick) / 1000;
            // The clock does not run during states 6 and 7.
            if (PuzzleCanvas.screenState != 6 && PuzzleCanvas.screenState != 7) {
                --GameThread.timeLeft;
            }
            this.lastTick += n * 1000;
        }
        // Checked on every call, so once the clock reaches 0 each tick sets state 8 again and
        // reloads the game-over image.
        if (GameThread.timeLeft <= 0) {
            PuzzleCanvas.screenState = 8; // go to the game over state
            this.board.gameOverImage = GameCanvas.loadImage("/GAME-OVER.png");
        }
    }

    @Override
    public final void run() {
        // Each pass plays any pending intro first, then waits 50 ms before handling the current
        // mode.
        while (this.running) {
            // screen transition
            if (GameMidlet.introRequested) {
                this.screen.runIntro();
                GameMidlet.introRequested = false;
            }
            pause(50);
            switch (this.mode) {
                case 0:
                    // Menu branch: repaints until the menu screen state reaches 0 or mode leaves
                    // 0. It alternates phase 1 for up to 10 × 170 ms = 1.7 s, cut short if mode
                    // changes, with phase 0 for 250 ms.
                    PuzzleCanvas.startTime = System.currentTimeMillis();
                    if (GameCanvas.screenState == 33) {
                        this.screen.enterMenu();
                    }
                    while (GameCanvas.screenState != 0 && this.mode == 0) {
                        if (this.phase != 1) {
                            this.phase = 1;
                            for (int i = 10; i > 0 && this.mode == 0; --i) {
                                pause(170);
                            }
                        } else {
                            --this.phase;
                            pause(250);
                        }
                        this.screen.repaint();
                    }
                    break;
                case 1:
                    // game playing
                    boolean swappingBack = false;
                    // The play loop runs until state 7 or until board becomes null, after which
                    // the outer loop reads mode again.
                    while (PuzzleCanvas.screenState != 7 && this.board != null) {
                        // every 1000 points add 40 to the time left
                        if (this.board.endless) {
                            // Converts accumulated points into clock time while totalScore is
                            // above 1000. For example, totalScore 2300 gives two passes, leaving
                            // 300 and adding 80 seconds; exactly 1000 is kept until it grows past
                            // it.
                            while (this.board.totalScore > 1000) {
                                this.board.totalScore -= 1000;
                                GameThread.timeLeft += 40;
                                this.scoreFlash = true;
                                this.lastScoreTime = System.currentTimeMillis();
                            }
                            // While the flash is on, the board repaints on every pass, and the
                            // flag drops once more than a second has passed since the last bonus.
                            if (this.scoreFlash) {
                                this.board.repaint();
                                // display the message for at least 1 second
                                if (System.currentTimeMillis() - this.lastScoreTime > 1000L) {
                                    this.scoreFlash = false;
                                }
                            }
                            // widen the tile range as the score grows
                            if (this.board.score > 2000) {
                                this.board.tileRange = 6;
                            }
                            // The checks run in rising order so the highest passed threshold wins;
                            // for example, score 5000 leaves tileRange at 7. Nothing here lowers
                            // it.
                            if (this.board.score > 4000) {
                                this.board.tileRange = 7;
                            }
                            if (this.board.score > 8000) {
                                this.board.tileRange = 8;
                            }
                        }
                        switch (PuzzleCanvas.screenState) {
                            case 0:
                                // Idle: sleeps 50 ms and repaints only if no other thread changed
                                // the state in the meantime.
                                pause(50);
                                if (PuzzleCanvas.screenState == 0) {
                                    this.board.repaint();
                                    break;
                                }
                                break;
                            case 1:
                                // animating a swap of two cells
                                if (PuzzleCanvas.showMarks && !swappingBack) {
                                    this.phase = 0;
                                }
                                int distX;
                                if (this.board.swapOffsetX > 0) {
                                    distX = this.board.swapOffsetX;
                                } else {
                                    distX = -this.board.swapOffsetX;
                                }
                                int distY;
                                if (this.board.swapOffsetY > 0) {
                                    distY = this.board.swapOffsetY;
                                } else {
                                    distY = -this.board.swapOffsetY;
                                }
                                // The larger absolute offset picks the axis, and steps is four per
                                // full cell of distance; for example, an offset of one cellWidth
                                // gives 4 frames.
                                final boolean horizontal = distX > distY;
                                int steps;
                                if (horizontal) {
                                    steps = (distX << 2) / this.board.cellWidth;
                                } else {
                                    steps = (distY << 2) / this.board.cellHeight;
                                }
                                int i = steps;
                                // Each frame scales the offset by (i-1)/i, which shrinks it in
                                // equal amounts and lands on 0 at i = 1: with 4 steps, 20 goes to
                                // 15, 10, 5 and 0. The frames share about 350 ms. If steps is 0,
                                // the loop is skipped and no division by it happens.
                                while (i > 0) {
                                    this.board.swapOffsetX = this.board.swapOffsetX * (i - 1) / i;
                                    this.board.swapOffsetY = this.board.swapOffsetY * (i - 1) / i;
                                    this.board.repaint();
                                    pause(350 / steps);
                                    // With showMarks set, phase flips on every frame.
                                    if (PuzzleCanvas.showMarks) {
                                        if (this.phase == 0) {
                                            ++this.phase;
                                        } else {
                                            --this.phase;
                                        }
                                    }
                                    --i;
                                }
                                // A swap that was itself the undo returns to idle and clears
                                // showMarks; a forward swap goes on to the match check in state 2.
                                if (swappingBack) {
                                    PuzzleCanvas.screenState = 0;
                                    swappingBack = false;
                                    PuzzleCanvas.showMarks = false;
                                    break;
                                }
                                PuzzleCanvas.screenState = 2;    // next screen to match check state
                                break;
                            case 2:
                                // checks matching or moved back
                                if (PuzzleCanvas.showMarks) {
                                    // With showMarks set, no match is checked. The cells are
                                    // swapped straight back, and swappingBack makes the next
                                    // finished swap animation in state 1 end at state 0.
                                    this.board.swapCells(this.board.cursorCol, this.board.cursorRow, this.board.targetCol, this.board.targetRow);
                                    swappingBack = true;
                                    break;
                                }
                                boolean matched = false;
                                // Both cells are tested with separate ifs so that matches around
                                // each one are marked, even when the first one already matched.
                                if (this.board.markMatches(this.board.cursorRow, this.board.cursorCol)) {
                                    matched = true;
                                }
                                if (this.board.markMatches(this.board.targetRow, this.board.targetCol)) {
                                    matched = true;
                                }
                                // With no match, a 200 ms pause keeps the failed swap visible
                                // before the cells are swapped back.
                                if (!matched) {
                                    pause(200);
                                    this.board.swapCells(this.board.cursorCol, this.board.cursorRow, this.board.targetCol, this.board.targetRow);
                                    swappingBack = true;
                                    break;
                                }
                                // The score is committed before state 5 runs the clearing step.
                                this.board.commitScore();
                                PuzzleCanvas.screenState = 5;
                                break;
                            case 3:
                            case 4:
                                // line shift
                                if (PuzzleCanvas.showMarks) {
                                    // Maps lastMove to its paired value, 2 with 8 and 4 with 6,
                                    // before shifting the line.
                                    switch (this.board.lastMove) {
                                        case 2:
                                            this.board.shiftLine(8);
                                            break;
                                        case 6:
                                            this.board.shiftLine(4);
                                            break;
                                        case 4:
                                            this.board.shiftLine(6);
                                            break;
                                        case 8:
                                            this.board.shiftLine(2);
                                            break;
                                    }
                                    this.phase = 0;
                                    // Four 250 ms frames flip phase, about one second in all,
                                    // before returning to idle without any match check.
                                    int j = 4;
                                    while (j > 0) {
                                        if (this.phase == 0) {
                                            ++this.phase;
                                        } else {
                                            --this.phase;
                                        }
                                        pause(250);
                                        this.board.repaint();
                                        --j;
                                    }
                                    PuzzleCanvas.showMarks = false;
                                    PuzzleCanvas.screenState = 0;
                                    break;
                                }
                                int k = 5;
                                // Runs a slide animation in five 80 ms frames: state 3 steps
                                // fallFrame by cellHeight and state 4 by cellWidth, so cellHeight
                                // 20 gives 20, 16, 12, 8, 4. Afterwards fallFrame is set to
                                // cellHeight in both states.
                                while (k > 0) {
                                    if (PuzzleCanvas.screenState == 3) {
                                        this.board.fallFrame = this.board.cellHeight * k / 5;
                                    }
                                    if (PuzzleCanvas.screenState == 4) {
                                        this.board.fallFrame = this.board.cellWidth * k / 5;
                                    }
                                    pause(80);
                                    this.board.repaint();
                                    --k;
                                }
                                this.board.fallFrame = this.board.cellHeight;
                                int matchFound = 0;
                                System.out.println();
                                // State 3 checks every row of the two affected columns, and state
                                // 4 every column of the two affected rows. Any match commits the
                                // score and goes to state 5; no match returns to idle.
                                if (PuzzleCanvas.screenState == 3) {
                                    for (int l = 0; l < PuzzleCanvas.boardRows; ++l) {
                                        if (this.board.markMatches(l, this.board.cursorCol)) {
                                            matchFound = 1;
                                        }
                                        if (this.board.markMatches(l, this.board.targetCol)) {
                                            matchFound = 1;
                                        }
                                    }
                                } else if (PuzzleCanvas.screenState == 4) {
                                    for (int col = 0; col < PuzzleCanvas.boardColumns; ++col) {
                                        if (this.board.markMatches(this.board.cursorRow, col)) {
                                            matchFound = 1;
                                        }
                                        if (this.board.markMatches(this.board.targetRow, col)) {
                                            matchFound = 1;
                                        }
                                    }
                                }
                                if (matchFound == 0) {
                                    PuzzleCanvas.screenState = 0;
                                } else {
                                    this.board.commitScore();
                                    PuzzleCanvas.screenState = 5;
                                }
                                this.board.repaint();
                                break;
                            case 5:
                                // clear up the cells and tallies
                                this.board.runGame();
                                // Outside endless mode, reaching the current level's goal ends the
                                // level. Level 6 goes to state 11, while other levels start the
                                // next level and show the level-up picture in state 6.
                                if (this.board.score >= GameSession.levelGoals[GameMidlet.session.level] && !this.board.endless) {
                                    if (GameMidlet.session.level == 6) {
                                        PuzzleCanvas.screenState = 11;
                                        this.board.gameOverImage = GameCanvas.loadImage("/GAME-OVER.png");
                                        break;
                                    }
                                    // level complete on reaching the required score
                                    this.board.startLevel();
                                    this.board.levelUpImage = GameCanvas.loadImage("/upLevel.png");
                                    PuzzleCanvas.screenState = 6;
                                    break;
                                } else {
                                    // Scans backwards from the bottom-right cell, and the first
                                    // cell holding 9 becomes the hint position. The inner
                                    // while(true) covers one row and always exits after it.
                                    int row = PuzzleCanvas.boardRows - 1;
                                    search:
                                    while (row >= 0) {
                                        int col = PuzzleCanvas.boardColumns - 1;
                                        while (true) {
                                            while (col >= 0) {
                                                if (this.board.grid[row][col] == 9) {
                                                    this.board.hintCol = col;
                                                    this.board.hintRow = row;
                                                    // A hintValue of -1 means no countdown is running.
                                                    // The first pass that finds a 9 starts it at
                                                    // spawnLimit, each later pass lowers it, and
                                                    // reaching 0 ends the game; for example, spawnLimit
                                                    // 3 runs 3, 2, 1, 0 and forces state 8 on the fourth
                                                    // such pass.
                                                    if (this.board.hintValue == -1) {
                                                        this.board.hintValue = this.board.spawnLimit;
                                                    } else {
                                                        --this.board.hintValue;
                                                    }
                                                    if (this.board.hintValue == 0) {
                                                        this.board.gameOverImage = GameCanvas.loadImage("/GAME-OVER.png");
                                                        PuzzleCanvas.screenState = 8;
                                                        break search;
                                                    }
                                                    break search;
                                                } else {
                                                    // Reaching cell (0,0) without finding a 9 resets the
                                                    // hint position and countdown to -1. The break
                                                    // leaves the row scan, and the row decrement to -1
                                                    // ends the search.
                                                    if (row == 0 && col == 0) {
                                                        this.board.hintCol = (this.board.hintRow = -1);
                                                        this.board.hintValue = -1;
                                                        break;
                                                    }
                                                    --col;
                                                }
                                            }
                                            --row;
                                            break;
                                        }
                                    }
                                    this.board.repaint();
                                    // Unless game over was set above, play returns to idle.
                                    if (PuzzleCanvas.screenState != 8) {
                                        PuzzleCanvas.screenState = 0;
                                        break;
                                    }
                                    break;
                                }
                            case 6:
                                // load new level cells
                                this.board.repaint();
                                // Walks every cell from bottom-right to top-left, showing value 10
                                // for 20 ms and then leaving it at -1, before runGame and the
                                // return to idle.
                                for (int row = PuzzleCanvas.boardRows - 1; row >= 0; --row) {
                                    for (int col = PuzzleCanvas.boardColumns - 1; col >= 0; --col) {
                                        this.board.bumpTile(row, col);
                                        this.board.grid[row][col] = 10;
                                        this.board.repaint();
                                        pause(20);
                                        this.board.grid[row][col] = -1;
                                    }
                                }
                                this.board.runGame();
                                PuzzleCanvas.screenState = 0;
                                this.board.repaint();
                                this.board.levelUpImage = null;
                                break;
                            case 8:
                                // entering the high scores
                                this.board.repaint();
                                GameCanvas.loadScores();
                                // Only a score strictly above the last high-score slot leads to
                                // name entry, after a 1.5 s pause. Otherwise the thread waits
                                // until mode is set back to 0.
                                if (this.board.score > GameSession.highScores[GameSession.highScores.length - 1]) {
                                    this.board.scoreBoardImage = GameCanvas.loadImage("/ChooseSetting.png");
                                    PuzzleCanvas.screenState = 9;
                                    this.board.gameOverImage = null;
                                    pause(1500);
                                    break;
                                } else {
                                    while (this.mode != 0) {
                                        pause(100);
                                    }
                                    break;
                                }
                            case 9:
                                // Repaints every 70 ms during name entry and hides NameEntry once
                                // more than a second has passed since NameEntry.lastTime.
                                while (PuzzleCanvas.screenState == 9) {
                                    this.board.repaint();
                                    if (System.currentTimeMillis() - NameEntry.lastTime > 1000L) {
                                        NameEntry.visible = false;
                                    }
                                    pause(70);
                                }
                                break;
                            case 10:
                                // Starts at 1 so the first toggle gives 0, after which phase flips
                                // every 500 ms. Mode is checked both before and after the sleep,
                                // so leaving for the menu skips the last repaint.
                                this.phase = 1;
                                while (PuzzleCanvas.screenState == 10) {
                                    ++this.phase;
                                    this.phase %= 2;
                                    if (this.mode == 0) {
                                        break;
                                    }
                                    pause(500);
                                    if (this.mode == 0) {
                                        break;
                                    }
                                    this.board.repaint();
                                }
                                break;
                            case 11:
                                // Final screen after level 6: one repaint, then the thread waits
                                // while mode stays 1.
                                this.board.repaint();
                                while (this.mode == 1) {
                                    pause(100);
                                }
                                break;
                            case 33:
                                // Loads assets; this case changes no state itself.
                                this.board.loadAssets();
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sleeps the current thread for the given number of milliseconds
     *
     */
    public static void pause(final int n) {
        // An interrupt ends the sleep early and is only printed, not rethrown, so the caller
        // carries on.
        try {
            Thread.sleep(n);
        } catch (InterruptedException ex) {
            System.out.println("thread sleeping exception");
        }
    }
}
