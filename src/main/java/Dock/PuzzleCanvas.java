/*
 * Runs a tile-matching game on one MIDP canvas. paint branches on the static screenState and draws
 * one of these: the loading strip, a menu page, the high-score table, the congratulations screen,
 * or the board with its score, timer and overlays. keyPressed and handleKey turn key codes into
 * cursor moves, swaps, line rotations and menu actions on the int grid. In the grid, -1 is empty,
 * refills draw 1 to tileRange, codes 0 and 9 are special, and tileTypes + 2 is added to mark a
 * cell for clearing. markMatches, bumpTile, runGame and commitScore mark runs of three, clear and
 * score them, then drop and refill columns until no run remains. loadAssets must finish before any
 * non-loading paint, because it loads the images and sets cellWidth and cellHeight.
 */
package Dock;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PuzzleCanvas extends Canvas {

    // Animation loop
    private GameThread thread;

    // Images
    private Image loadingImage, loadingLogoImage, boxImage, bhlImage, bhlImageSource, bhlRotatedImage;
    /**
     * A 2x2 sheet. The left column is the star refill item and the right column is the pound swap
     * bonus; the top row shows each unused and the bottom row shows it used.
     */
    private Image itemImage;
    Image levelUpImage;
    private Image settingImage, numberImage, rightSoftImage, leftSoftImage, volumeImage, arrowImage, menuSettingImage;
    Image gameOverImage;
    private Image imageStrip, menuTitleImage;
    Image scoreBoardImage;
    private Image timeNumberImage, congratImage;

    // Row highlighted in the high score table
    private int highlightRank;

    // Set when a moved line contains a special tile (value 9)
    static boolean showMarks = false;

    // General state
    static int screenState;
    /**
     * Counts advanceLoading calls; paint shows logo frame loadingFrame % 3, so the loading logo
     * steps through three frames.
     */
    private int loadingFrame = 0;
    /**
     * When true, the level display shows digit frame 0 instead of the current level.
     */
    final boolean endless;
    /**
     * Read per level from GameSession.lineModeLevels. When set, a move with a selected cell
     * rotates the whole row or column, and the cursor is drawn as a crosshair.
     */
    private boolean lineMode = false;
    private boolean unusedFlag = false;
    /**
     * Set once the star key has refilled the board; only startLevel clears it here, so the refill
     * is available once per level.
     */
    private boolean itemUsed = false;
    /**
     * Set as soon as the pound key starts targeting a free swap partner; startLevel clears it.
     */
    private boolean bonusUsed = false;
    /**
     * True while the player steers targetRow/targetCol for the bonus swap; handleKey sends every
     * key to the targeting branch while it is set.
     */
    private boolean selecting = false;
    /**
     * Toggled by runGame during the clear animation; while true, drawBoard draws marked tiles with
     * the frame of their unmarked code.
     */
    private boolean flashing = false;
    /**
     * Menu page read by drawMenu and keyPressed: 7 is the main list, 3 the volume bars, 4 the
     * scrolling text.
     */
    private static int menuState;
    /**
     * Highlighted main-menu entry, 0 to 3, wrapping at both ends.
     */
    private int menuIndex = 0;

    // Grid constants
    int cellWidth;
    int cellHeight;
    /**
     * tileTypes + 2 (10 here) is the offset bumpTile adds to mark a tile, and any code above
     * tileTypes + 1 is treated as marked by the drawing and clearing code.
     */
    private int tileTypes = 8;
    /**
     * Rows and columns both start from GameConstants.maxCols, so the board is square unless one of
     * them is changed.
     */
    static int boardRows = GameConstants.maxCols;
    static int boardColumns = GameConstants.maxCols;

    // Display geometry
    private int screenWidth = GameConstants.screenWidth;
    private int screenHeight = GameConstants.screenHeight;
    /**
     * y of the top board row. The board's x is centred wherever it is drawn, as (screenWidth -
     * cellWidth * boardColumns) / 2.
     */
    private int boardTop = GameConstants.boardTop;

    // UI positions
    private int timeX = GameConstants.timeX;
    private int timeY = GameConstants.timeY;
    private int scoreX = GameConstants.scoreX;
    private int scoreY = GameConstants.scoreY;
    private int levelX = GameConstants.levelX;
    private int levelY = GameConstants.levelY;
    private int itemX = GameConstants.itemX;
    private int itemY = GameConstants.itemY;
    private int bestX = GameConstants.bestX;
    private int bestY = GameConstants.bestY;
    private int nameX = GameConstants.nameX;
    private int nameY = GameConstants.nameY;

    // Cursor state
    private boolean cursorSelected = false;
    /**
     * Cursor cell; moveCursor wraps it at each edge.
     */
    int cursorRow, cursorCol;
    /**
     * Swap partner. A move sets it from the cursor and then offsets it by one cell; in bonus
     * targeting the player steers it freely.
     */
    int targetRow, targetCol;
    /**
     * One entry per column: the row where the last refill step began, or -1. drawBoard stops at
     * that row, and drawStacks draws it and the cells above with the fall offset.
     */
    private int[] columnTop;
    /**
     * In runGame it counts 2, 1, 0 for the three thirds of a one-cell drop. In states 3 and 4,
     * drawBoard uses it as a pixel offset for the rotating line.
     */
    int fallFrame = 0;
    /**
     * Pixel distance from the cursor cell to the target cell, set by swapCells. State 1 draws the
     * cursor cell shifted by it and the target cell shifted by its negative.
     */
    int swapOffsetX = 0;
    int swapOffsetY = 0;
    /**
     * Keypad direction of the last line rotation: 2 up, 4 left, 6 right, 8 down.
     */
    int lastMove;

    // Game board
    int[][] grid;
    /**
     * Shared generator behind randomTile for board fills, refills and the special-tile rolls.
     */
    static Random random = new Random();

    // Scoring
    int levelClears = 0;
    /**
     * Cells counted by bumpTile since the last commitScore, which converts them to points and
     * resets the count.
     */
    private int matchCount = 0;
    /**
     * Cells cleared in the current level; startLevel resets it, while levelClears keeps
     * accumulating across levels.
     */
    int clearCount = 0;
    int score = 0;
    private int pendingScore = 0;
    int totalScore = 0;
    private int cycleCount = 0;
    /**
     * Upper bound for refill codes: randomTile(random, tileRange) yields 1 to tileRange.
     * startLevel sets it from the level table.
     */
    int tileRange = 5;
    /**
     * Points from the last commitScore, drawn as "+N" beside the score while above zero; runGame
     * sets it to 0 once the board has settled.
     */
    private int lastGain = -1;
    int spawnLimit = 10;

    // Number drawn on a special tile and that tile's position
    int hintValue = -1;
    /**
     * Position of the code-9 tile that shows hintValue; runGame's findSpecial scan updates it
     * after each gravity step.
     */
    int hintCol = -1;
    int hintRow = -1;

    // Timing
    static long startTime = 0L;
    /**
     * Both this and startTime are stamped in resetGame.
     */
    static long endTime = 0L;

    /**
     * Builds a new game. It resets level and score, makes this canvas current, allocates the grid,
     * loads the two loading images, fills the board and starts level 1. fillBoard runs while
     * session.level is still 0, so no code-9 tile is placed. thread must be assigned before
     * startLevel, which writes thread.lastTick. The canvas ends in state 33, the loading strip,
     * which paint shows until loadAssets moves it on.
     */
    public PuzzleCanvas(boolean fixed) {
        endless = fixed;
        GameMidlet.session.level = 0;
        levelClears = 0;
        score = 0;
        thread = GameMidlet.gameThread;
        Display display = GameMidlet.instance.display;
        display.setCurrent(this);
        grid = new int[boardRows][boardColumns];
        loadingImage = GameCanvas.loadImage("/loading.png");
        loadingLogoImage = GameCanvas.loadImage("/loading-logo.png");
        fillBoard();
        startLevel();
        screenState = 33;
    }

    // Restores state from GameState static fields
    public PuzzleCanvas() {
        // Delegating first runs the whole new-game setup. The saved GameState values then replace
        // the grid, scores, timer and level. Fields not restored here keep what that setup gave
        // them, such as tileRange from startLevel's level 1.
        this(GameState.endless);
        grid = GameState.grid;
        score = GameState.score;
        totalScore = GameState.totalScore;
        levelClears = GameState.levelClears;
        clearCount = GameState.clearCount;
        GameThread.timeLeft = GameState.timeLeft;
        GameMidlet.session.level = GameState.level;
        // Re-read because startLevel set lineMode for level 1, not for the restored level.
        lineMode = GameSession.lineModeLevels[GameState.level];
    }

    protected final void paint(Graphics g) {
        setFullScreenMode(true);

        // The whole screen is filled with white first, and each state draws over that blank
        // background.
        g.setColor(255, 255, 255);
        g.setFont(GameCanvas.textFont);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);

        if (screenState == 33) {
            // Loading screen
            g.setColor(-66345);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(loadingImage, (screenWidth - loadingImage.getWidth()) / 2,
                    screenHeight / 2 + loadingImage.getHeight(), 0);
            // The logo sheet holds three frames side by side. Clipping to a third of its width and
            // shifting it by (2k + 1) / 6 of its width shows frame k = loadingFrame % 3, centred.
            // Example: a 90-wide logo on a 176-wide screen clips from 88 - 15 = 73. Frame 1 is
            // drawn at 88 - 45 = 43, so sheet columns 30 to 59 appear.
            g.setClip(screenWidth / 2 - loadingLogoImage.getWidth() / 6,
                    screenHeight / 2 - loadingLogoImage.getHeight(),
                    loadingLogoImage.getWidth() / 3, loadingLogoImage.getHeight());
            g.drawImage(loadingLogoImage,
                    screenWidth / 2 - (loadingFrame % 3 * 2 + 1) * loadingLogoImage.getWidth() / 6,
                    screenHeight / 2 - loadingLogoImage.getHeight(), 0);
            return;
        }

        int rowHeight;

        if (screenState == 10) {
            // High score screen — two-column table
            rowHeight = menuTitleImage.getHeight() / 7;
            g.drawImage(menuSettingImage, 0, 0, 0);
            // menuTitleImage stacks seven title frames. Drawing it two frame heights above a
            // one-frame clip shows the third frame as the table heading.
            g.setClip((screenWidth - menuTitleImage.getWidth()) / 2, GameCanvas.menuTop,
                    menuTitleImage.getWidth(), rowHeight);
            g.drawImage(menuTitleImage, (screenWidth - menuTitleImage.getWidth()) / 2,
                    GameCanvas.menuTop - rowHeight * 2, 0);
            int tableY = GameCanvas.menuTop + rowHeight;
            int tableStartX = (screenWidth - GameCanvas.tableWidth) / 2;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(255, 0, 0);
            g.drawString("Name", tableStartX + 12, tableY, 0);
            g.drawString("Score", screenWidth / 2 + 12, tableY, 0);
            g.setColor(0x000000);
            int rowY = tableY + GameCanvas.pad;
            // Each rank with a non-zero score gets a row: drawTintedText for the highlighted rank,
            // drawOutlinedText for the rest. A zero score leaves its row blank, but rowY still
            // advances, so ranks keep their positions.
            for (int rank = 0; rank < GameSession.highScores.length; rank++) {
                int value;
                if (rank == highlightRank) {
                    value = GameSession.highScores[rank];
                    if (value != 0) {
                        drawTintedText((new StringBuffer(String.valueOf(rank + 1))).append(" . ").append(GameSession.playerNames[rank]).toString(), tableStartX, rowY, 0, g);
                        drawTintedText((new StringBuffer()).append(GameSession.highScores[rank]).toString(),
                                screenWidth / 2 + 12, rowY, 0, g);
                    }
                } else {
                    value = GameSession.highScores[rank];
                    if (value != 0) {
                        drawOutlinedText((new StringBuffer(String.valueOf(rank + 1))).append(" . ").append(GameSession.playerNames[rank]).toString(), tableStartX, rowY, 0, g);
                        drawOutlinedText((new StringBuffer()).append(GameSession.highScores[rank]).toString(), screenWidth / 2 + 12, rowY, 0, g);
                    }
                }
                rowY += GameCanvas.pad;
            }
        } else if (screenState == 7) {
            drawMenu(g);
        } else if (screenState == 11) {
            // Congrats screen
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(-660304);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(congratImage, (screenWidth - congratImage.getWidth()) / 2,
                    (screenHeight - congratImage.getHeight()) / 2, 0);
        } else {
            drawGame(g);
        }

        // Softkey labels
        rowHeight = rightSoftImage.getHeight() / 3;
        // Both softkey images hold three frames stacked vertically, each
        // rightSoftImage.getHeight() / 3 high; the left label reuses that height. A clip in the
        // bottom corner keeps one frame, and the y offset picks it: screenHeight - rowHeight shows
        // the first frame, minus two rows the second, minus three rows the third.
        int labelWidth = rightSoftImage.getWidth();
        g.setClip(screenWidth - labelWidth, screenHeight - rowHeight, labelWidth, rowHeight);
        // Right label: the third frame on the menu, game over, high-score and congratulations
        // screens; the first frame in name entry (state 9); none during play.
        if (screenState == 7 || screenState == 8 || screenState == 10 || screenState == 11) {
            g.drawImage(rightSoftImage, screenWidth - labelWidth, screenHeight - rowHeight * 3, 0);
        } else if (screenState == 9) {
            g.drawImage(rightSoftImage, screenWidth - labelWidth, screenHeight - rowHeight, 0);
        }

        g.setClip(0, screenHeight - rowHeight, labelWidth, rowHeight);
        // Left label: the first frame on the main menu list and in state 9; none on the menu
        // subpages, game over, high scores or congratulations; the second frame in every other
        // state.
        if ((screenState == 7 && menuState == 7) || screenState == 9) {
            g.drawImage(leftSoftImage, 0, screenHeight - rowHeight, 0);
        } else if (screenState != 8 && screenState != 10 && screenState != 7 && screenState != 11) {
            g.drawImage(leftSoftImage, 0, screenHeight - rowHeight * 2, 0);
        }
    }

    /**
     * Draws the menu background and then the page for menuState: the volume bars (3), the
     * four-entry list (7) or the scrolling text (4). Any other menuState leaves only the
     * background.
     */
    private void drawMenu(Graphics g) {
        int i;
        int itemWidth;
        // imageStrip is two columns by five rows. The highlighted entry is drawn from the right
        // column by shifting the image left one column width; the other entries use the left
        // column.
        itemWidth = imageStrip.getWidth() / 2;
        int imageH;
        imageH = imageStrip.getHeight() / 5;
        int titleW = menuTitleImage.getWidth();
        int titleFrameHeight = menuTitleImage.getHeight() / 7;
        int x = (screenWidth - itemWidth) / 2;
        i = screenHeight / 3 - imageH;
        int i2;

        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(menuSettingImage, 0, 0, 0);

        switch (menuState) {

            case 3: // Settings submenu
                i = volumeImage.getHeight() / 2;
                int h = volumeImage.getWidth();
                g.setClip((screenWidth - titleW) / 2, GameCanvas.menuTop, titleW, titleFrameHeight);
                g.drawImage(menuTitleImage, (screenWidth - titleW) / 2, GameCanvas.menuTop, 0);
                // arrowImage holds two arrows side by side. The left clip shows the sheet's left
                // half; the right clip starts half an arrow past where the sheet is drawn, so only
                // its right half shows.
                g.setClip(screenWidth / 2 - h * 4 - arrowImage.getWidth(), screenHeight / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
                g.drawImage(arrowImage, screenWidth / 2 - h * 4 - arrowImage.getWidth(), screenHeight / 2, 0);
                g.setClip(screenWidth / 2 + h * 4 + arrowImage.getWidth() / 2, screenHeight / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
                g.drawImage(arrowImage, screenWidth / 2 + h * 4, screenHeight / 2, 0);
                // One bar per volume step, 1.5 bar widths apart, starting 4.25 widths left of
                // centre. volumeImage stacks two frames: bars below volumeLevel show the top
                // frame, and the rest are drawn one frame higher so the lower frame shows.
                // Example: h = 8 on a 176-wide screen puts bar 0 at 54 and bar 1 at 66.
                for (int l2 = GameCanvas.levelCount - 1; l2 >= 0; l2--) {
                    g.setClip(screenWidth / 2 + l2 * 3 * h / 2 - h * 17 / 4, screenHeight / 2, h, arrowImage.getHeight());
                    if (l2 < GameConstants.volumeLevel) {   // bar below the current level
                        g.drawImage(volumeImage, screenWidth / 2 + l2 * 3 * h / 2 - h * 17 / 4, screenHeight / 2, 0);
                    } else {     // bar above the current level
                        g.drawImage(volumeImage, screenWidth / 2 + l2 * 3 * h / 2 - h * 17 / 4, screenHeight / 2 - i, 0);
                    }
                }
                break;

            case 7: // Main menu
                // Entries are spaced screenHeight / 8 apart, starting one strip row above the
                // upper third. The vertical offset picks the strip row: entries 0, 1, 2 and 3 show
                // rows 0, 1, 3 and 2.
                g.setClip(x, i, itemWidth, imageH);
                if (menuIndex == 0) {
                    g.drawImage(imageStrip, x - itemWidth, i, 0);
                } else {
                    g.drawImage(imageStrip, x, i, 0);
                }
                i2 = i + screenHeight / 8;
                g.setClip(x, i2, itemWidth, imageH);
                if (1 == menuIndex) {
                    g.drawImage(imageStrip, x - itemWidth, i2 - imageH, 0);
                } else {
                    g.drawImage(imageStrip, x, i2 - imageH, 0);
                }
                i2 += screenHeight / 8;
                g.setClip(x, i2, itemWidth, imageH);
                if (2 == menuIndex) {
                    g.drawImage(imageStrip, x - itemWidth, i2 - imageH * 3, 0);
                } else {
                    g.drawImage(imageStrip, x, i2 - imageH * 3, 0);
                }
                i2 += screenHeight / 8;
                g.setClip(x, i2, itemWidth, imageH);
                if (3 == menuIndex) {
                    g.drawImage(imageStrip, x - itemWidth, i2 - imageH * 2, 0);
                } else {
                    g.drawImage(imageStrip, x, i2 - imageH * 2, 0);
                }
                break;

            case 4: // Scrolling text submenu
                g.setClip((screenWidth - titleW) / 2, GameCanvas.menuTop, titleW, titleFrameHeight);
                // The text page shows title frame index 5 as its heading; GameCanvas.drawText then
                // renders the scrolling body.
                g.drawImage(menuTitleImage, (screenWidth - titleW) / 2, GameCanvas.menuTop - titleFrameHeight * 5, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
                GameCanvas.drawText(g, GameCanvas.textFont);
                break;
        }
    }

    /**
     * Draws the play screen: background, level, score, timer, item icons and board. It then adds
     * the overlay for the current state (swap, falling columns, cursor, level-up, game over or
     * result), the red line marks and the low-time border. Except in states 8 and 9 it first calls
     * thread.tick(), so every repaint in a play state also steps the thread.
     */
    private void drawGame(Graphics g) {
        // Advance animation each frame (not on the game over and result screens)
        if (screenState != 8 && screenState != 9) {
            thread.tick();
        }

        int t;
        int gridX;
        int gridY;
        int col;

        g.setColor(-65536);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(settingImage, 0, 0, 0);

        // Level number
        g.setClip(levelX, levelY, numberImage.getWidth() / 10, numberImage.getHeight());
        // numberImage holds ten digit frames side by side. The level digit is picked by shifting
        // the sheet left by level frames.
        if (endless) {
            g.drawImage(numberImage, levelX, levelY, 0);
        } else {
            g.drawImage(numberImage, levelX - GameMidlet.session.level * numberImage.getWidth() / 10, levelY, 0);
        }

        // Score digits
        gridX = score;
        // Five score digits, least significant on the right. For column col and digit d, the sheet
        // is drawn at scoreX + (col - d) frames, so frame d lands in the clip. Example: score 1234
        // shows 0, 1, 2, 3, 4. Scores above 99999 show only their low five digits.
        for (col = 4; col >= 0; col--) {
            g.setClip(scoreX + col * numberImage.getWidth() / 10, scoreY, numberImage.getWidth() / 10, numberImage.getHeight());
            g.drawImage(numberImage, scoreX + (col - gridX % 10) * numberImage.getWidth() / 10, scoreY, 0);
            gridX /= 10;
        }
        if (lastGain > 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawString((new StringBuffer("+")).append(lastGain).toString(), scoreX + 5 * numberImage.getWidth() / 10, 0, 0);
        }

        // Timer digits
        t = GameThread.timeLeft;
        // timeNumberImage has eleven frames: digits 0 to 9, plus a separator at index 10. Working
        // right to left, columns 4 and 1 take t % 10, columns 3 and 0 take t % 6, and column 2 is
        // the separator, giving mm:ss. Example: timeLeft 125 gives 5, then 12 % 6 = 0, then 2,
        // then 0, shown as 02:05.
        gridX = timeX + 4 * timeNumberImage.getWidth() / 11;
        gridY = timeY;
        for (col = 4; col >= 0; col--) {
            int digit = 0;
            g.setClip(gridX, gridY, timeNumberImage.getWidth() / 11, timeNumberImage.getHeight());
            if (col == 4 || col == 1) {
                digit = t % 10;
            }
            if (col == 3 || col == 0) {
                digit = t % 6;
            }
            if (col == 2) {
                g.drawImage(timeNumberImage, gridX - 10 * timeNumberImage.getWidth() / 11, gridY, 0);
            } else {
                g.drawImage(timeNumberImage, gridX - digit * timeNumberImage.getWidth() / 11, gridY, 0);
            }
            if (col == 4 || col == 1) {
                t /= 10;
            }
            if (col == 3 || col == 0) {
                t /= 6;
            }
            gridX -= timeNumberImage.getWidth() / 11;
        }
        if (thread.scoreFlash) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(-65536);
            g.drawString("+20", timeX + timeNumberImage.getWidth() * 5 / 11, timeY, 0);
        }

        // Item icons; the lower half of the image marks a used item
        g.setClip(itemX, itemY, itemImage.getWidth() / 2, itemImage.getHeight() / 2);
        // Left half of the top row is the star item; the used state draws the sheet half its
        // height higher so the lower row shows. The bonus half below works the same way.
        if (itemUsed) {
            g.drawImage(itemImage, itemX, itemY - itemImage.getHeight() / 2, 0);
        } else {
            g.drawImage(itemImage, itemX, itemY, 0);
        }
        g.setClip(itemX + itemImage.getWidth() / 2, itemY, itemImage.getWidth() / 2, itemImage.getHeight() / 2);
        if (bonusUsed) {
            g.drawImage(itemImage, itemX, itemY - itemImage.getHeight() / 2, 0);
        } else {
            g.drawImage(itemImage, itemX, itemY, 0);
        }

        // Board tiles
        drawBoard(g);

        // Swap animation overlay
        if (screenState == 1) {
            // drawBoard skips the two swapped cells in this state, and they are drawn here
            // instead: each at its own cell, moved by the swap offset in opposite directions.
            // swapCells has already exchanged the values, so each tile starts where it came from.
            // Example: cursor (2,3) and target (2,4) give swapOffsetX = cellWidth, so the cursor
            // cell's new tile is drawn over column 4.
            gridX = (screenWidth - cellWidth * boardColumns) / 2;
            gridY = boardTop;
            g.setClip(gridX + cursorCol * cellWidth + swapOffsetX, gridY + cursorRow * cellHeight + swapOffsetY, cellWidth, cellHeight);
            g.drawImage(boxImage, gridX + cursorCol * cellWidth + swapOffsetX - grid[cursorRow][cursorCol] * cellWidth,
                    gridY + cursorRow * cellHeight + swapOffsetY, 0);
            g.setClip(gridX + targetCol * cellWidth - swapOffsetX, gridY + targetRow * cellHeight - swapOffsetY, cellWidth, cellHeight);
            g.drawImage(boxImage, gridX + targetCol * cellWidth - swapOffsetX - grid[targetRow][targetCol] * cellWidth,
                    gridY + targetRow * cellHeight - swapOffsetY, 0);
        }

        // Falling tiles overlay
        if (screenState == 5) {
            drawStacks(g);
        }

        // Cursor character sprite
        if ((screenState == 6) || (screenState == 8) || (screenState == 9)) {
            // no cursor
        } else {
            gridX = (screenWidth - cellWidth * boardColumns) / 2;
            gridY = boardTop;
            g.setClip(0, 0, screenWidth, screenHeight);
            // In line mode the cursor is a crosshair: bhlImageSource along the cursor row, and its
            // 90-degree rotation down the cursor column.
            if (lineMode) {
                g.drawImage(bhlImageSource, gridX, gridY + cursorRow * cellHeight, 0);
                g.drawImage(bhlRotatedImage, gridX + cursorCol * cellWidth, gridY, 0);
            } else if (cursorSelected) {
                // During bonus targeting, the sprite marks the target and a two-pixel red frame
                // marks the selected cell. A selected cell outside targeting gets the sprite
                // shifted 2 pixels up and left, matching the raised tile drawBoard draws.
                if (selecting) {
                    g.drawImage(bhlImage, gridX + targetCol * cellWidth, gridY + targetRow * cellHeight, 0);
                    g.setColor(255, 0, 0);
                    g.drawRect(gridX - 1 + cursorCol * cellWidth, gridY - 1 + cursorRow * cellHeight, cellWidth - 1, cellHeight - 1);
                    g.drawRect(gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, cellWidth - 3, cellHeight - 3);
                } else {
                    g.drawImage(bhlImage, gridX - 2 + cursorCol * cellWidth, gridY - 2 + cursorRow * cellHeight, 0);
                }
            } else {
                g.drawImage(bhlImage, gridX + cursorCol * cellWidth, gridY + cursorRow * cellHeight, 0);
            }
        }

        // Centered overlay image for state 6
        if (screenState == 6) {
            drawStacks(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(levelUpImage, (screenWidth - levelUpImage.getWidth()) / 2, screenHeight / 2 - levelUpImage.getHeight(), 0);
        }

        // Game over message
        if (screenState == 8) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2,
                    screenHeight / 2 - gameOverImage.getHeight(), 0);
        }

        if (screenState == 9) {
            drawResult(g);
        }

        // Red marks on the moved line and its special tiles
        if (showMarks) {
            gridX = (screenWidth - cellWidth * boardColumns) / 2;
            gridY = boardTop;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(255, 0, 0);
            // In phase 0 the whole moved row or column is outlined, and execution falls through to
            // phase 1, which outlines each code-9 tile in that line; other phases draw no marks.
            // The row case is a horizontal swap in state 1, or states 3 and 4 with lastMove 4 or
            // 6; the column case is the vertical counterpart.
            switch (thread.phase) {
                case 0: // '\0'
                    if ((screenState == 1 && cursorRow == targetRow) || ((screenState == 3 || screenState == 4)
                            && (lastMove == 4 || lastMove == 6))) {
                        g.drawRect(gridX, gridY + cursorRow * cellHeight, cellWidth * boardColumns, cellHeight);
                    } else if ((screenState == 1 && cursorCol == targetCol) || ((screenState == 3 || screenState == 4)
                            && (lastMove == 2 || lastMove == 8))) {
                        g.drawRect(gridX + cursorCol * cellWidth, gridY, cellWidth, cellHeight * boardRows);
                    }
                    // fall through

                case 1: // '\001'
                    if ((screenState == 1 && cursorRow == targetRow) || ((screenState == 3 || screenState == 4)
                            && (lastMove == 4 || lastMove == 6))) {
                        for (col = boardColumns - 1; col >= 0; col--) {
                            if (grid[cursorRow][col] == 9) {
                                g.drawRect(gridX + col * cellWidth, gridY + cursorRow * cellHeight, cellWidth, cellHeight);
                            }
                        }

                    } else if ((screenState == 1 && cursorCol == targetCol) || ((screenState == 3 || screenState == 4)
                            && (lastMove == 2 || lastMove == 8))) {
                        for (int row = boardRows - 1; row >= 0; row--) {
                            if (grid[row][cursorCol] == 9) {
                                g.drawRect(gridX + cursorCol * cellWidth, gridY + row * cellHeight, cellWidth, cellHeight);
                            }
                        }
                    }
                    break;
            }
        }

        // Low-time warning — blinking red border in final seconds
        if (GameThread.timeLeft <= 20 && GameThread.timeLeft % 2 == 1) {
            // At 20 or less the border shows only on odd values, so it blinks as timeLeft counts
            // down. The loop draws four nested rectangles, giving a 4-pixel edge.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(255, 0, 0);
            for (int i = 3; i >= 0; i--) {
                g.drawRect(0 + i, 0 + i, screenWidth - i * 2, screenHeight - i * 2);
            }
        }
    }

    // Draws the tiles falling into each column
    private void drawStacks(Graphics g) {
        // For each column with columnTop >= 0, rows columnTop up to 0 are drawn raised by
        // fallFrame thirds of a cell. As runGame steps fallFrame through 2, 1, 0, the refilled
        // part slides down one cell. Row 0's clip is shortened by the same amount, so its tile
        // appears from the board's top edge. Example: cellHeight 15 gives fy = 5, so frame 2
        // raises the stack 10 pixels.
        int dx = (screenWidth - cellWidth * boardColumns) / 2;
        int dy = boardTop;

        int fy = cellHeight / 3;
        for (int col = boardColumns - 1; col >= 0; col--) {
            if (columnTop[col] >= 0) {
                int row = columnTop[col];
                while (row >= 0) {
                    if (row == 0) {
                        g.setClip(dx + col * cellWidth, dy + row * cellHeight, cellWidth, cellHeight - fy * fallFrame);
                    } else {
                        g.setClip(dx + col * cellWidth, dy + row * cellHeight - fy * fallFrame, cellWidth, cellHeight);
                    }
                    // boxImage is a row of tile frames cellWidth wide. Shifting it left by code *
                    // cellWidth puts frame code inside the clipped cell; the other tile draws use
                    // the same shift.
                    g.drawImage(boxImage, dx + col * cellWidth - grid[row][col] * cellWidth, dy + row * cellHeight - fy * fallFrame, 0);
                    if (row == hintRow && col == hintCol) {
                        g.drawString(Integer.toString(hintValue), dx + col * cellWidth, dy + row * cellHeight - fy * fallFrame, 0);
                    }
                    row--;
                }
            }
        }
    }

    // Draws entire board grid with per-cell rendering based on current phase
    private void drawBoard(Graphics g) {
        // Columns run left to right and rows bottom to top. Each column stops at columnTop[col],
        // whose cells drawStacks draws instead; a column with columnTop -1 is drawn in full. How
        // each cell is drawn depends on screenState, and states not handled below draw no tiles.
        int dx = (screenWidth - cellWidth * boardColumns) / 2;
        int dy;
        int col;
        for (col = 0; col < boardColumns; col++) {
            dy = boardTop + cellHeight * (boardRows - 1);
            for (int row = boardRows - 1; row >= 0 && columnTop[col] != row; row--) {
                // On the game over and result screens the sheet is drawn one cell higher, so tiles
                // show the second row of boxImage.
                if ((screenState == 8) || (screenState == 9)) {
                    g.setClip(dx, dy, cellWidth, cellHeight);
                    g.drawImage(boxImage, dx - grid[row][col] * cellWidth, dy - cellHeight, 0);
                } else if ((screenState == 0) || (screenState == 5) || (screenState == 6)) {
                    // A selected cell is drawn 2 pixels up and left. While flashing, a marked code
                    // is drawn with the frame of its unmarked code, code - tileTypes - 2.
                    if ((cursorRow == row) && (cursorCol == col) && cursorSelected) {
                        g.setClip(dx - 2, dy - 2, cellWidth, cellHeight);
                        g.drawImage(boxImage, dx - 2 - grid[row][col] * cellWidth, dy - 2, 0);
                    } else {
                        g.setClip(dx, dy, cellWidth, cellHeight);
                        if ((flashing) && (grid[row][col] > tileTypes + 1)) {
                            g.drawImage(boxImage, dx - (grid[row][col] - tileTypes - 2) * cellWidth, dy, 0);
                        } else {
                            g.drawImage(boxImage, dx - grid[row][col] * cellWidth, dy, 0);
                        }
                    }
                    // The hint number appears only while the hint cell still holds code 9.
                    if ((row == hintRow) && (col == hintCol) && (grid[row][col] == 9)) {
                        g.drawString(Integer.toString(hintValue), dx, dy, 0);
                    }
                } else if (screenState == 1) {
                    // Both swapped cells are left to the swap overlay in drawGame.
                    if (((cursorRow != row) || (cursorCol != col)) && ((targetRow != row) || (targetCol != col))) {
                        g.setClip(dx, dy, cellWidth, cellHeight);
                        g.drawImage(boxImage, dx - grid[row][col] * cellWidth, dy, 0);
                    }
                    if ((row == hintRow) && (col == hintCol)) {
                        g.drawString(Integer.toString(hintValue), dx, dy, 0);
                    }
                } else if (screenState == 3) {
                    // The column is already rotated, so drawing each tile fallFrame pixels off its
                    // new row animates the move. For an upward move (2), tiles sit fallFrame
                    // below; the wrapped tile, now in the bottom row, also shows in the top
                    // fallFrame pixels of row 0, leaving at the top while entering at the bottom.
                    // The bottom row's clip keeps drawing inside the board. Move 8 mirrors this.
                    if (cursorCol == col) {
                        if (lastMove == 2) {
                            if (row == 0) {
                                g.setClip(dx, dy, cellWidth, fallFrame);
                                g.drawImage(boxImage, dx - grid[boardRows - 1][col] * cellWidth, (dy - cellHeight) + fallFrame, 0);
                            }
                            if (row == boardRows - 1) {
                                g.setClip(dx, dy + fallFrame, cellWidth, cellHeight - fallFrame);
                            } else {
                                g.setClip(dx, dy + fallFrame, cellWidth, cellHeight);
                            }
                            g.drawImage(boxImage, dx - grid[row][col] * cellWidth, dy + fallFrame, 0);
                        } else if (lastMove == 8) {
                            if (row == boardRows - 1) {
                                g.setClip(dx, (dy + cellHeight) - fallFrame, cellWidth, fallFrame);
                                g.drawImage(boxImage, dx - grid[0][col] * cellWidth, (dy + cellHeight) - fallFrame, 0);
                            }
                            if (row == 0) {
                                g.setClip(dx, dy, cellWidth, cellHeight - fallFrame);
                            } else {
                                g.setClip(dx, dy - fallFrame, cellWidth, cellHeight);
                            }
                            g.drawImage(boxImage, dx - grid[row][col] * cellWidth, dy - fallFrame, 0);
                        }
                    } else {
                        g.setClip(dx, dy, cellWidth, cellHeight);
                        g.drawImage(boxImage, dx - grid[row][col] * cellWidth, dy, 0);
                    }
                    if ((row == hintRow) && (col == hintCol)) {
                        g.drawString(Integer.toString(hintValue), dx, dy, 0);
                    }
                } else if (screenState == 4) {
                    // Row rotation draws the same way horizontally. A left move (4) draws tiles
                    // fallFrame to the right, with the wrapped tile also visible at the left edge;
                    // a right move (6) mirrors it.
                    if (cursorRow == row) {
                        if (lastMove == 4) {
                            if (col == 0) {
                                g.setClip(dx, dy, fallFrame, cellHeight);
                                g.drawImage(boxImage, (dx - cellWidth) + fallFrame - grid[row][boardColumns - 1] * cellWidth, dy, 0);
                            }
                            if (col == boardColumns - 1) {
                                g.setClip(dx + fallFrame, dy, cellWidth - fallFrame, cellHeight);
                            } else {
                                g.setClip(dx + fallFrame, dy, cellWidth, cellHeight);
                            }
                            g.drawImage(boxImage, (dx + fallFrame) - grid[row][col] * cellWidth, dy, 0);
                        } else if (lastMove == 6) {
                            if (col == boardColumns - 1) {
                                g.setClip((dx + cellWidth) - fallFrame, dy, fallFrame, cellHeight);
                                g.drawImage(boxImage, (dx + cellWidth) - fallFrame - grid[row][0] * cellWidth, dy, 0);
                            }
                            if (col == 0) {
                                g.setClip(dx, dy, cellWidth - fallFrame, cellHeight);
                            } else {
                                g.setClip(dx - fallFrame, dy, cellWidth, cellHeight);
                            }
                            g.drawImage(boxImage, (dx - fallFrame) - grid[row][col] * cellWidth, dy, 0);
                        }
                    } else {
                        g.setClip(dx, dy, cellWidth, cellHeight);
                        g.drawImage(boxImage, dx - grid[row][col] * cellWidth, dy, 0);
                    }
                    // Here the hint number also requires hintValue to be set.
                    if ((row == hintRow) && (col == hintCol) && (hintValue != -1)) {
                        g.drawString(Integer.toString(hintValue), dx, dy, 0);
                    }
                }
                dy -= cellHeight;
            }

            dx += cellWidth;
        }
    }

    // Result screen
    private void drawResult(Graphics g) {
        // The score board image is centred horizontally with three quarters of its height above
        // the middle. The score is drawn as five digits at bestX, the same way as the in-game
        // score, and the typed name goes at nameX/nameY.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(scoreBoardImage, (screenWidth - scoreBoardImage.getWidth()) / 2, screenHeight / 2 - scoreBoardImage.getHeight() * 3 / 4, 0);

        int i1 = score;
        for (int j = 4; j >= 0; j--) {
            g.setClip(bestX + j * numberImage.getWidth() / 10, bestY, numberImage.getWidth() / 10, numberImage.getHeight());
            g.drawImage(numberImage, bestX + (j - i1 % 10) * numberImage.getWidth() / 10, bestY, 0);
            i1 /= 10;
        }

        g.setClip(0, 0, screenWidth, screenHeight);

        // Blink the cursor in the name field each second
        String s;
        // On even seconds, while the name is under six characters and NameEntry.visible is false,
        // one extra character of NameEntry.chars past the entered length is drawn, so that
        // position blinks once per second.
        int i = (int) (System.currentTimeMillis() / 1000L);
        if (i % 2 == 1 || NameEntry.length == 6 || NameEntry.visible) {
            s = new String(NameEntry.chars, 0, NameEntry.length);
        } else {
            s = new String(NameEntry.chars, 0, NameEntry.length + 1);
        }

        g.drawString(s, nameX, nameY, 0);
    }

    /**
     * Auto-repeat only acts on the menu's text page. Up and down move the scroll by 6 pixels per
     * repeat, within 0 and the same limit keyPressed uses, and each step pauses 50 ms.
     */
    protected final void keyRepeated(int keyCode) {
        if (screenState == 7 && menuState == 4) {
            switch (keyCode) {
                case -2:
                case KEY_NUM8:
                    repaint();
                    if (GameCanvas.scrollOffset < (GameCanvas.maxScroll - 5) * (GameCanvas.textFont.getHeight() + 2)) {
                        GameCanvas.scrollOffset += 6;
                    }
                    GameThread.pause(50);
                    return;

                case -1:
                case KEY_NUM2:
                    repaint();
                    if (GameCanvas.scrollOffset > 0) {
                        GameCanvas.scrollOffset -= 6;
                    }
                    GameThread.pause(50);
                    return;
            }
        }
    }

    /**
     * Routes a key by screenState. Play states 0 and 5 go to handleKey, and the menu handles its
     * pages. Game over, high-score and congratulations screens leave through resetGame on -7, and
     * state 9 edits the name or saves the score. Negative codes are device key codes, each paired
     * with the keypad digit for the same direction or action.
     */
    protected final void keyPressed(int key) {
        switch (screenState) {
            case 0: // '\0'
            case 5: // '\005'
                handleKey(key);
                break;

            case 7: // '\007'
                switch (key) {

                    case -1:
                    case KEY_NUM2:
                        if (menuState == 7) {
                            // Cycle main menu up
                            menuIndex = menuIndex == 0 ? 3 : menuIndex - 1;
                        } else if (menuState == 4 && GameCanvas.scrollOffset > 0) {
                            // Scroll up by one line
                            GameCanvas.scrollOffset -= GameCanvas.textFont.getHeight() + 2;
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                        if (menuState == 7) {
                            // Cycle main menu down
                            menuIndex = menuIndex == 3 ? 0 : menuIndex + 1;
                        } else if (menuState == 4 && GameCanvas.scrollOffset < (GameCanvas.maxScroll - 5) * (GameCanvas.textFont.getHeight() + 2)) {
                            // Scroll down by one line
                            GameCanvas.scrollOffset += GameCanvas.textFont.getHeight() + 2;
                        }
                        break;

                    case -6:
                    case -5:
                    case KEY_NUM5:
                        if (menuState == 7) {
                            // Entry 0 starts over. Level is set to 0 so startLevel raises it to 1
                            // and loads level 1's time, tile range and mode. fillBoard then draws
                            // tiles in that range and leaves state 5, which is set again here.
                            if (menuIndex == 0) {
                                score = 0;
                                GameMidlet.session.level = 0;
                                startLevel();
                                fillBoard();
                                screenState = 5;
                            } else if (menuIndex == 1) {
                                GameMidlet.session.start();
                                screenState = 7;
                                resetGame();
                            } else if (menuIndex == 2) {
                                menuState = 3;
                            } else if (menuIndex == 3) {
                                menuState = 4;
                            }
                        }
                        break;

                    case -4:
                    case KEY_NUM6:
                        // Volume is kept between 0 and GameCanvas.levelCount.
                        if (menuState == 3 && GameConstants.volumeLevel != GameCanvas.levelCount) {
                            GameConstants.volumeLevel++;
                        }
                        break;

                    case -3:
                    case KEY_NUM4:
                        if (menuState == 3 && GameConstants.volumeLevel != 0) {
                            GameConstants.volumeLevel--;
                        }
                        break;

                    // -7 leaves a subpage for the main list, resetting the text scroll when
                    // leaving the text page. From the main list it returns to play in state 5.
                    case -7:
                        // Back/cancel
                        if (menuState != 7) {
                            if (menuState == 4) {
                                GameCanvas.scrollOffset = 0;
                                GameCanvas.maxScroll = 0;
                            }
                            menuState = 7; // return to main menu
                        } else {
                            screenState = 5; // return to game
                        }
                        break;
                }
                // After any menu key the music volume is rescaled to a percentage. Example:
                // volumeLevel 3 with levelCount 5 gives 3 * 100 / 5 = 60.
                GameConstants.music.setVolume(GameConstants.volumeLevel * 100 / GameCanvas.levelCount);
                // The menu repaints here only while thread.mode is 1.
                if (thread.mode == 1) {
                    repaint();
                }
                break;

            case 8: // '\b'
            case 10: // '\n'
            case 11:
                if (key == -7) {
                    resetGame();
                }
                break;

            case 9: // '\t'
                switch (key) {
                    case -7:
                        NameEntry.backspace();
                        break;

                    case -6:
                        // Inserts the score into the descending table from the bottom up. Each
                        // slot whose upper neighbour is lower than score takes that neighbour's
                        // entry. The first slot that stops the shift, or slot 0, gets the score,
                        // the typed name and the highlight. Example: table 50, 40, 30 with score
                        // 45 makes slot 2 take 40 and slot 1 take 45. The last slot is written in
                        // every case, so a score below all entries replaces it.
                        for (int j = GameSession.highScores.length - 1; j >= 0; j--) {
                            if (j > 0 && GameSession.highScores[j - 1] < score) {
                                GameSession.highScores[j] = GameSession.highScores[j - 1];
                                GameSession.playerNames[j] = GameSession.playerNames[j - 1];
                            } else {
                                System.out.println("p1");
                                GameSession.highScores[j] = score;
                                GameSession.playerNames[j] = new String(NameEntry.chars, 0, NameEntry.length);
                                highlightRank = j;
                                break;
                            }
                        }
                        // The high-score screen (state 10) draws both of these images, so they are
                        // loaded before switching to it.
                        GameCanvas.saveScores();
                        menuTitleImage = GameCanvas.loadImage("/MenuTitle.png");
                        menuSettingImage = GameCanvas.loadImage("/MenuSetting.png");
                        screenState = 10;
                        break;

                    case KEY_NUM0: // '0'
                    case KEY_NUM1: // '1'
                    case KEY_NUM2: // '2'
                    case KEY_NUM3: // '3'
                    case KEY_NUM4: // '4'
                    case KEY_NUM5: // '5'
                    case KEY_NUM6: // '6'
                    case KEY_NUM7: // '7'
                    case KEY_NUM8: // '8'
                    case KEY_NUM9: // '9'
                        NameEntry.input(key);
                        break;
                }
                break;
        }
    }

    /**
     * Play-state keys. While selecting, keys steer the bonus target. In state 0 they move or
     * select the cursor, swap or rotate through handleMove, and use the star and pound items; in
     * state 5 only cursor moves work. Keypad 1, 3, 7 and 9 are diagonals built from two recursive
     * calls, one per direction.
     */
    private void handleKey(int keyCode) {
        if (selecting) {  // choosing the cell to swap with
            switch (keyCode) {
                case -6:
                    screenState = 7;
                    menuState = 7;
                    break;

                // Confirming swaps the two chosen cells, which need not be adjacent, and ends the
                // selection.
                case KEY_NUM5:
                case -5:
                    swapCells(cursorCol, cursorRow, targetCol, targetRow);
                    cursorSelected = false;
                    selecting = false;
                    bonusUsed = true;
                    break;

                // Moving the target right wraps from the last column to 0 and hops over the
                // selected cell when it is in the same row; the wrap test runs again after the
                // hop. Example: 8 columns, selected cell at column 7, target at 6. The hop makes
                // 7, the second test makes -1, and the increment lands on 0. The other three
                // directions follow the same pattern.
                case -4:
                case KEY_NUM6:
                    if (targetCol == boardColumns - 1) {
                        targetCol = -1;
                    }
                    if (targetCol + 1 == cursorCol && targetRow == cursorRow) {
                        targetCol++;
                    }
                    if (targetCol == boardColumns - 1) {
                        targetCol = -1;      // wrap around
                    }
                    targetCol++;
                    break;

                case -3:
                case KEY_NUM4:
                    if (targetCol == 0) {
                        targetCol = boardColumns;
                    }
                    if (targetCol - 1 == cursorCol && targetRow == cursorRow) {
                        targetCol--;
                    }
                    if (targetCol == 0) {
                        targetCol = boardColumns;      // wrap around
                    }
                    targetCol--;
                    break;

                case -2:
                case KEY_NUM8:
                    if (targetRow == boardRows - 1) {
                        targetRow = -1;
                    }
                    if (targetRow + 1 == cursorRow && targetCol == cursorCol) {
                        targetRow++;
                    }
                    if (targetRow == boardRows - 1) {
                        targetRow = -1;      // wrap around
                    }
                    targetRow++;
                    break;

                case -1:
                case KEY_NUM2:
                    if (targetRow == 0) {
                        targetRow = boardRows;
                    }
                    if (targetRow - 1 == cursorRow && targetCol == cursorCol) {
                        targetRow--;
                    }
                    if (targetRow == 0) {
                        targetRow = boardRows;      // wrap around
                    }
                    targetRow--;
                    break;
            }
            return;
        }
        if (screenState == 0) {
            switch (keyCode) {
                case -6:
                    if (screenState != 7) {
                        screenState = 7;
                        menuState = 7;
                        repaint();
                    }
                    return;

                case -5:
                case KEY_NUM5:
                    if (cursorSelected) {
                        cursorSelected = false;
                    } else {
                        cursorSelected = true;
                    }
                    return;

                case -4:
                case KEY_NUM6:
                    handleMove(6);
                    return;

                case -3:
                case KEY_NUM4:
                    handleMove(4);
                    return;

                case -2:
                case KEY_NUM8:
                    handleMove(8);
                    return;

                case -1:
                case KEY_NUM2:
                    handleMove(2);
                    return;

                // The pound bonus needs a selected cell, is used up as soon as targeting begins,
                // and starts the target on the cursor cell.
                case KEY_POUND:
                    if (!bonusUsed) {
                        if (cursorSelected) {
                            selecting = true;
                            targetRow = cursorRow;
                            targetCol = cursorCol;
                            bonusUsed = true;
                        }
                    }
                    return;

                // The star item refills the whole board through fillBoard, which also puts the
                // canvas in state 5.
                case KEY_STAR:
                    if (!itemUsed) {
                        fillBoard();
                        itemUsed = true;
                    }
                    return;

                case KEY_NUM0:

                    return;

                // Diagonals act only without a selection, since with one each half would become a
                // swap or rotation.
                case KEY_NUM1:
                    if (!cursorSelected) {
                        handleKey(KEY_NUM2);
                        handleKey(KEY_NUM4);
                    }
                    return;

                case KEY_NUM3:
                    if (!cursorSelected) {
                        handleKey(KEY_NUM2);
                        handleKey(KEY_NUM6);
                    }
                    return;

                case KEY_NUM7:
                    if (!cursorSelected) {
                        handleKey(KEY_NUM4);
                        handleKey(KEY_NUM8);
                    }
                    return;

                case KEY_NUM9:
                    if (!cursorSelected) {
                        handleKey(KEY_NUM6);
                        handleKey(KEY_NUM8);
                    }
                    return;
            }
            return;
        }
        // In state 5 the cursor moves directly, leaving screenState and the selection unchanged.
        if (screenState == 5) {
            switch (keyCode) {
                case -4:
                case KEY_NUM6:
                    moveCursor(6);
                    return;

                case -3:
                case KEY_NUM4:
                    moveCursor(4);
                    return;

                case -2:
                case KEY_NUM8:
                    moveCursor(8);
                    return;

                case -1:
                case KEY_NUM2:
                    moveCursor(2);
                    return;

                case KEY_NUM1:
                    handleKey(KEY_NUM2);
                    handleKey(KEY_NUM4);
                    return;

                case KEY_NUM3:
                    handleKey(KEY_NUM2);
                    handleKey(KEY_NUM6);
                    return;

                case KEY_NUM7:
                    handleKey(KEY_NUM4);
                    handleKey(KEY_NUM8);
                    return;

                case KEY_NUM9:
                    handleKey(KEY_NUM6);
                    handleKey(KEY_NUM8);
                    return;
            }
        }
    }

    /**
     * Advances session.level and loads that level's line mode, tile range and time from the
     * GameSession tables, indexed by the new level. Item flags, clearCount, totalScore and the
     * hint value reset. A fresh columnTop filled with -1 means no column is drawn as falling.
     */
    protected final void startLevel() {
        GameMidlet.session.level++;
        int i = GameMidlet.session.level;
        thread.lastTick = System.currentTimeMillis();
        unusedFlag = false;
        itemUsed = false;
        bonusUsed = false;
        lineMode = GameSession.lineModeLevels[i];
        tileRange = GameSession.tileRanges[i];
        GameThread.timeLeft = GameSession.levelTimes[i];
        clearCount = 0;
        totalScore = 0;
        hintValue = -1;
        columnTop = new int[boardColumns];

        for (int k = boardColumns - 1; k >= 0; k--) {
            columnTop[k] = -1;
        }
    }

    // Main gameplay loop — handles tile falling and match resolution after landing
    protected final void runGame() {
        // Repeats clear, score, drop and rescan until a full-board rescan finds no run or the game
        // reaches state 8 or 9. matched starts true, so the body runs at least once unless the
        // state is already 8 or 9. The clearing block runs only while screenState is 5.
        boolean matched = true;
        cycleCount = 0;
        while (matched && (screenState != 8) && (screenState != 9)) {

            // Marked tiles set off neighbouring 0 tiles (3x3 area) and mark neighbouring special tiles
            if (screenState == 5) {
                cycleCount++;
                for (int col = boardColumns - 1; col >= 0; col--) {
                    for (int row = boardRows - 1; row >= 0; row--) {
                        if (grid[row][col] > tileTypes + 1) {
                            int scanRow = row;
                            int scanCol = col - 1;
                            // The four steps visit the left, upper, lower and right neighbours.
                            // Starting at (row, col - 1): after step 4 the scan moves to (row - 1,
                            // col), after step 3 it jumps two rows down to (row + 1, col), and
                            // after step 2 it moves to (row, col + 1). A code-9 neighbour is
                            // marked. A code-0 neighbour marks the 3x3 block around it, itself
                            // included, and ends the scan for this cell.
                            for (int step = 4; step > 0; step--) {
                                if ((scanRow >= boardRows) || (scanRow < 0) || (scanCol < 0) || (scanCol >= boardColumns)) {
                                    // out of bounds, skip to next
                                } else if (grid[scanRow][scanCol] == 0) {
                                    int centerRow = scanRow;
                                    int centerCol = scanCol;
                                    screenState = 5;
                                    // Marks that land on cells the outer loops have not reached
                                    // yet are scanned later in this same pass, so blasts can chain
                                    // through 0 and 9 tiles.
                                    for (int nearRow = centerRow - 1; nearRow < boardRows && nearRow <= centerRow + 1; nearRow++) {
                                        if (nearRow >= 0) {
                                            for (int nearCol = centerCol - 1; nearCol < boardColumns
                                                    && nearCol <= centerCol + 1; nearCol++) {
                                                if (nearCol >= 0) {
                                                    bumpTile(nearRow, nearCol);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                } else if (grid[scanRow][scanCol] == 9) {
                                    bumpTile(scanRow, scanCol);
                                }
                                if (step == 3) {
                                    scanRow += 2;
                                } else {
                                    scanRow--;
                                    scanCol++;
                                }
                            }
                        }
                    }
                }

                // Flash cleared tiles
                flashing = false;
                // The flash shows marked tiles alternately in their marked and plain frames over
                // 300 ms. Every marked cell then becomes code 10, shown for 200 ms, before the
                // cells are emptied below.
                repaint();
                GameThread.pause(100);
                flashing = true;
                repaint();
                GameThread.pause(100);
                flashing = false;
                repaint();
                GameThread.pause(100);
                for (int col = boardColumns - 1; col >= 0; col--) {
                    for (int row = boardRows - 1; row >= 0; row--) {
                        if (grid[row][col] > tileTypes + 1) {
                            grid[row][col] = 10;
                        }
                    }
                }
                repaint();
                GameThread.pause(200);

                // Clear all flagged tiles
                for (int row = 0; row < boardRows; row++) {
                    // Emptying sets marked cells to -1, the code the drop loop searches for.
                    for (int col = 0; col < boardColumns; col++) {
                        if (grid[row][col] > tileTypes + 1) {
                            grid[row][col] = -1;
                        }
                    }
                }
            }

            // commitScore runs even when nothing was marked; with matchCount 0 it adds 0 points.
            commitScore();

            // Drop tiles and refill until no gaps remain
            repaint();
            boolean pending = true;
            settle:
            while (pending) {
                // Each refill round is three frames. Gravity is applied once, on the first frame
                // (fallFrame 2), and the next two frames redraw the raised stacks lower.
                for (fallFrame = 2; fallFrame >= 0; fallFrame--) {
                    long frameStart = System.currentTimeMillis();

                    // Apply gravity at start of fall animation
                    if (fallFrame == 2) {
                        // Per column, scanning from the bottom, the first empty cell with a tile
                        // directly above triggers a shift. Everything above moves down one row,
                        // and a new tile is drawn into row 0, re-rolled while it would complete a
                        // run. columnTop records where the shift began for drawStacks. A column
                        // whose only gap is row 0 gets its new tile there, and deeper gaps close
                        // one row per round.
                        for (int col = boardColumns - 1; col >= 0; col--) {
                            for (int row = boardRows - 1; row >= 0; row--) {
                                if (row == 0) {
                                    if (grid[row][col] == -1) {
                                        grid[row][col] = randomTile(random, tileRange);
                                        // screenState is parked at 0 so markMatches only reports a
                                        // run: bumpTile changes nothing in state 0.
                                        int savedState = screenState;
                                        screenState = 0;
                                        while (markMatches(row, col)) {
                                            grid[row][col] = randomTile(random, tileRange);
                                        }
                                        screenState = savedState;
                                        columnTop[col] = row;
                                        break;
                                    }
                                    columnTop[col] = -1;
                                } else if (grid[row][col] == -1 && grid[row - 1][col] >= 0) {
                                    columnTop[col] = row;
                                    for (; row > 0; row--) {
                                        grid[row][col] = grid[row - 1][col];
                                    }
                                    int savedState = screenState;
                                    screenState = 0;
                                    do {
                                        grid[row][col] = randomTile(random, tileRange);
                                    } while (markMatches(row, col));
                                    screenState = savedState;
                                    // After the re-roll, the new tile has a 1 in 100 chance to
                                    // become code 0. From level 3, while a hint value is set,
                                    // there is another 1 in 100 chance for code 9. Neither
                                    // override is tested for runs.
                                    if (randomTile(random, 100) == 1) {
                                        grid[row][col] = 0;
                                    }
                                    if (hintValue != -1 && randomTile(random, 100) == 1
                                            && GameMidlet.session.level > 2) {
                                        grid[row][col] = 9;
                                    }
                                    break;
                                }
                            }
                        }
                        // Finds the code-9 tile nearest the bottom right to carry hintValue.
                        // Reaching cell (0,0) without a break clears the hint position and value.
                        findSpecial:
                        for (int row = boardRows - 1; row >= 0; row--) {
                            for (int col = boardColumns - 1; col >= 0; col--) {
                                if (grid[row][col] == 9 && hintValue != -1) {
                                    hintCol = col;
                                    hintRow = row;
                                    break findSpecial;
                                }
                                if (row == 0 && col == 0) {
                                    hintCol = -1;
                                    hintRow = -1;
                                    hintValue = -1;
                                }
                            }
                        }
                    }

                    repaint();
                    // Waits until the frame has lasted 70 ms on level 1, 46 ms on level 2 or 35 ms
                    // from level 3, polling in 5 ms pauses.
                    for (long elapsed = 0L; elapsed < 70L && GameMidlet.session.level == 1
                            || elapsed < 46L && GameMidlet.session.level == 2
                            || elapsed < 35L && GameMidlet.session.level > 2; elapsed = System.currentTimeMillis() - frameStart) {
                        GameThread.pause(5);
                    }
                }

                // Any empty cell left over starts another round through continue settle.
                pending = false;
                for (int row = 0; row < boardRows; row++) {
                    for (int col = 0; col < boardColumns; col++) {
                        if (grid[row][col] == -1) {
                            pending = true;
                            continue settle;
                        }
                    }
                }

            }
            // lastGain drops to 0 once the board is full again, removing the "+N" next to the
            // score.
            lastGain = 0;
            // Resetting columnTop lets drawBoard draw whole columns again.
            for (int col = boardColumns - 1; col >= 0; col--) {
                columnTop[col] = -1;
            }

            // The rescan runs markMatches on every cell in the current state, so runs formed by
            // the refill are marked and counted for the next pass.
            matched = false;
            for (int row = 0; row < boardRows; row++) {
                for (int col = 0; col < boardColumns; col++) {
                    if (markMatches(row, col)) {
                        matched = true;
                    }
                }
            }
        }
        cycleCount = 0;
    }

    /**
     * Points grow faster than the count: ((m - 3) / 2 + 1) * m * 10, with integer division. m = 3
     * gives 30, 4 gives 40, 5 gives 100 and 7 gives 210. m = 0 gives 0, because -3 / 2 truncates
     * to -1. The running totals and lastGain are updated, then matchCount and pendingScore are
     * reset.
     */
    protected final void commitScore() {
        pendingScore = ((matchCount - 3) / 2 + 1) * matchCount * 10;
        lastGain = pendingScore;
        totalScore += pendingScore;
        clearCount += matchCount;
        score += pendingScore;
        levelClears += matchCount;
        matchCount = 0;
        pendingScore = 0;
    }

    /**
     * Fills every cell bottom row first, right to left. A cell is re-rolled while markMatches
     * reports a run through it, because col++ cancels the loop's col--. The state is parked at 0
     * meanwhile, so nothing is marked. Afterwards, from level 3 one random cell becomes code 9,
     * and one random cell becomes code 0. The board ends in state 5 with matchCount cleared.
     */
    private void fillBoard() {
        int i = screenState;
        screenState = 0;

        // Fill grid bottom-up, redrawing a cell while it forms a match
        int row = boardRows - 1;
        while (row >= 0) {
            for (int col = boardColumns - 1; col >= 0; col--) {
                grid[row][col] = randomTile(random, tileRange);
                if (markMatches(row, col)) {
                    col++;
                }
            }
            row--;
        }

        screenState = i;
        if (GameMidlet.session.level > 2) {
            // randomTile returns 1 to n, so subtracting 1 gives an index from 0 to n - 1. Both
            // placements can pick the same cell, and neither is tested for runs.
            grid[randomTile(random, boardRows) - 1][randomTile(random, boardColumns) - 1] = 9;
        }
        grid[randomTile(random, boardRows) - 1][randomTile(random, boardColumns) - 1] = 0;
        matchCount = 0;
        screenState = 5;
    }

    /**
     * Maps nextInt to 1..spawnLimit by taking the absolute value, the remainder and adding 1.
     * Example: nextInt -17 with spawnLimit 5 gives 17 % 5 = 2, returned as 3. The parameter
     * shadows the field of the same name.
     */
    protected static int randomTile(Random random, int spawnLimit) {
        int i = random.nextInt();
        if (i < 0) {
            i = -i;
        }
        int j = i % spawnLimit;
        j++;
        return j;
    }

    /**
     * Reports whether (i, j) lies in a run of three or more matching codes in its column or row,
     * looking up to two cells each way. Each cell of a run it finds is passed to bumpTile, which
     * does nothing in state 0, the test-only mode. Example: equal codes at rows 4, 5 and 6 of a
     * column, checked at row 5. matchUp and matchDown both hold, so row 6, then row 4, then row 5
     * are bumped, and matchCount rises by 3 outside states 0 and 6.
     */
    protected final boolean markMatches(int i, int j) {
        boolean flag = false;
        // Vertical bumps
        if (matchUp(i, j)) {
            if ((matchUp(i - 1, j)) || (matchDown(i, j))) {
                if (matchUp(i - 1, j)) {
                    bumpTile(i - 2, j);
                }
                if (matchDown(i, j)) {
                    if (matchDown(i + 1, j)) {
                        bumpTile(i + 2, j);
                    }
                    bumpTile(i + 1, j);
                }
                bumpTile(i - 1, j);
                flag = true;
            }
        } else if (matchDown(i, j) && matchDown(i + 1, j)) {
            bumpTile(i + 1, j);
            bumpTile(i + 2, j);
            flag = true;
        }

        // Horizontal bumps
        if (matchLeft(i, j)) {
            if ((matchLeft(i, j - 1)) || (matchRight(i, j))) {
                if (matchLeft(i, j - 1)) {
                    bumpTile(i, j - 2);
                }
                if (matchRight(i, j)) {
                    if (matchRight(i, j + 1)) {
                        bumpTile(i, j + 2);
                    }
                    bumpTile(i, j + 1);
                }
                bumpTile(i, j - 1);
                flag = true;
            }
        } else if (matchRight(i, j) && matchRight(i, j + 1)) {
            bumpTile(i, j + 1);
            bumpTile(i, j + 2);
            flag = true;
        }

        // Bump center tile
        if (flag) {
            bumpTile(i, j);
        }
        return flag;
    }

    /**
     * A neighbour matches if its code equals this one or differs by exactly tileTypes + 2, so a
     * marked tile still matches its plain kind. The bound check keeps row 0 from reading above the
     * board. The other three helpers apply the same rule in their direction.
     */
    private boolean matchUp(int i, int j) {
        if (i > 0 && (grid[i][j] == grid[i - 1][j]
                || grid[i][j] == grid[i - 1][j] - tileTypes - 2
                || grid[i][j] == grid[i - 1][j] + tileTypes + 2)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean matchDown(int i, int j) {
        if (i < boardRows - 1 && (grid[i][j] == grid[i + 1][j]
                || grid[i][j] == grid[i + 1][j] - tileTypes - 2
                || grid[i][j] == grid[i + 1][j] + tileTypes + 2)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean matchLeft(int i, int j) {
        if (j > 0 && (grid[i][j] == grid[i][j - 1] || grid[i][j] == grid[i][j - 1] - tileTypes - 2
                || grid[i][j] == grid[i][j - 1] + tileTypes + 2)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean matchRight(int i, int j) {
        if (j < boardColumns - 1 && (grid[i][j] == grid[i][j + 1]
                || grid[i][j] == grid[i][j + 1] - tileTypes - 2
                || grid[i][j] == grid[i][j + 1] + tileTypes + 2)) {
            return true;
        } else {
            return false;
        }
    }

    // Adds tileTypes+2 to flag a tile as bumped-for-clearing, increments match count
    protected final void bumpTile(int iIndex, int jIndex) {
        // Only codes 0 to tileTypes + 1 are marked, so empty and already-marked cells are skipped
        // and a cell is counted once. In state 0 nothing changes; in state 6 cells are marked
        // without adding to matchCount.
        if (grid[iIndex][jIndex] < tileTypes + 2 && grid[iIndex][jIndex] >= 0
                && screenState != 0) {
            grid[iIndex][jIndex] += tileTypes + 2;
            if (screenState != 6) {
                matchCount++;
            }
        }
    }

    /**
     * Rotates the cursor's column (2 up, 8 down) or row (4 left, 6 right) by one cell with
     * wrap-around. Example: a column 3, 1, 4, 1, 5 moved up becomes 1, 4, 1, 5, 3. The state
     * becomes 3 for a column or 4 for a row, so drawBoard animates it. The selection is dropped,
     * and showMarks is turned on if the moved line holds a code-9 tile.
     */
    protected final void shiftLine(int move) {
        lastMove = move;
        switch (lastMove) {
            case 2: // '\002'
                int top = grid[0][cursorCol];
                for (int i = 0; i < boardRows - 1; i++) {
                    grid[i][cursorCol] = grid[i + 1][cursorCol];
                }
                grid[boardRows - 1][cursorCol] = top;
                screenState = 3;
                break;

            case 4: // '\004'
                int left = grid[cursorRow][0];
                for (int j = 0; j < boardColumns - 1; j++) {
                    grid[cursorRow][j] = grid[cursorRow][j + 1];
                }
                grid[cursorRow][boardColumns - 1] = left;
                screenState = 4;
                break;

            case 6: // '\006'
                int right = grid[cursorRow][boardColumns - 1];
                for (int k = boardColumns - 1; k > 0; k--) {
                    grid[cursorRow][k] = grid[cursorRow][k - 1];
                }
                grid[cursorRow][0] = right;
                screenState = 4;
                break;

            case 8: // '\b'
                int bottom = grid[boardRows - 1][cursorCol];
                for (int i = boardRows - 1; i > 0; i--) {
                    grid[i][cursorCol] = grid[i - 1][cursorCol];
                }
                grid[0][cursorCol] = bottom;
                screenState = 3;
                break;
        }
        cursorSelected = false;
        if (!showMarks && (lastMove == 2 || lastMove == 8)) {
            for (int row = boardRows - 1; row >= 0; row--) {
                if (grid[row][cursorCol] == 9) {
                    showMarks = true;
                }
            }
        }

        if (!showMarks && (lastMove == 6 || lastMove == 4)) {
            for (int col = boardColumns - 1; col >= 0; col--) {
                if (grid[cursorRow][col] == 9) {
                    showMarks = true;
                }
            }
        }
    }

    /**
     * Exchanges the cursor and target cells and starts the swap animation in state 1. The
     * parameters, in (column, row) order, set only the animation offsets; the cells exchanged come
     * from the cursor and target fields. Example: from (col 3, row 2) to (col 3, row 3) gives
     * swapOffsetX 0 and swapOffsetY = cellHeight.
     */
    protected final void swapCells(int i, int j, int k, int l) {
        swapOffsetX = k - i;
        swapOffsetY = l - j;
        swapOffsetX *= cellWidth;
        swapOffsetY *= cellHeight;
        int fromRow = cursorRow;
        int fromCol = cursorCol;
        int toRow = targetRow;
        int toCol = targetCol;
        int swapped = grid[fromRow][fromCol];
        grid[fromRow][fromCol] = grid[toRow][toCol];
        grid[toRow][toCol] = swapped;
        screenState = 1;
    }

    /**
     * With a cell selected, a direction rotates the line in line mode; otherwise it swaps with the
     * neighbour that way. At the board edge no swap happens and the selection stays. Vertical
     * moves then set showMarks if the cursor column holds a code-9 tile, and horizontal moves if
     * the cursor row does. Without a selection the cursor moves with wrap and the state returns to
     * 0.
     */
    private void handleMove(int i) {
        if (cursorSelected) {
            targetRow = cursorRow;
            targetCol = cursorCol;
            if (lineMode) {
                shiftLine(i);
                return;
            }
            boolean flag = false;
            if (i == 2 && cursorRow > 0) {
                targetRow--;
                flag = true;
            } else if (i == 8 && cursorRow < boardRows - 1) {
                targetRow++;
                flag = true;
            } else if (i == 4 && cursorCol > 0) {
                targetCol--;
                flag = true;
            } else if (i == 6 && cursorCol < boardColumns - 1) {
                targetCol++;
                flag = true;
            }
            if (flag) {
                swapCells(cursorCol, cursorRow, targetCol, targetRow);
                cursorSelected = false;
            }
            if (i == 2 || i == 8) {
                for (int row = boardRows - 1; row >= 0; row--) {
                    if (grid[row][cursorCol] == 9) {
                        showMarks = true;
                    }
                }
            }

            if (i == 6 || i == 4) {
                for (int col = boardColumns - 1; col >= 0; col--) {
                    if (grid[cursorRow][col] == 9) {
                        showMarks = true;
                    }
                }
            }
        } else {
            moveCursor(i);
            screenState = 0;
        }
    }

    /**
     * Steps the cursor one cell in the keypad direction, wrapping to the opposite edge; other
     * values do nothing.
     */
    private void moveCursor(int i) {
        switch (i) {

            case 8: // '\b'
                if (cursorRow < boardRows - 1) {
                    cursorRow++;
                    return;
                }
                cursorRow = 0;
                return;

            case 4: // '\004'
                if (cursorCol > 0) {
                    cursorCol--;
                    return;
                }
                cursorCol = boardColumns - 1;
                return;

            case 2: // '\002'
                if (cursorRow > 0) {
                    cursorRow--;
                    return;
                }
                cursorRow = boardRows - 1;
                return;

            case 6: // '\006'
                if (cursorCol < boardColumns - 1) {
                    cursorCol++;
                    return;
                }
                cursorCol = 0;
                return;

        }
    }

    /**
     * Ends this game. It stamps startTime and endTime and drops the loaded image references. It
     * then installs a new GameCanvas as GameMidlet.menu, points the thread at it with phase and
     * mode 0, and clears GameMidlet.board and thread.board.
     */
    private void resetGame() {
        startTime = System.currentTimeMillis();
        loadingImage = null;
        loadingLogoImage = null;
        boxImage = null;
        bhlImage = null;
        bhlImageSource = null;
        bhlRotatedImage = null;
        itemImage = null;
        levelUpImage = null;
        settingImage = null;
        numberImage = null;
        rightSoftImage = null;
        leftSoftImage = null;
        volumeImage = null;
        arrowImage = null;
        menuSettingImage = null;
        gameOverImage = null;
        imageStrip = null;
        menuTitleImage = null;
        scoreBoardImage = null;
        timeNumberImage = null;
        endTime = System.currentTimeMillis();
        GameMidlet.menu = new GameCanvas(GameMidlet.instance);
        thread.screen = GameMidlet.menu;
        thread.phase = 0;
        thread.mode = 0;
        GameMidlet.board = null;
        thread.board = null;
    }

    /**
     * Draws the text four times, offset one pixel up, down, left and right, in the outline colour,
     * then once on top in the fill colour. (dx * 2 + 1) / 2 equals dx for non-negative dx; for
     * example, 10 gives 21 / 2 = 10.
     */
    private static void drawOutlinedText(String s, int dx, int dy, int anchor, Graphics g) {
        g.setColor(-65536);
        for (int pass = 1; pass > 0; pass--) {
            g.drawString(s, (dx * 2 - -1) / 2, dy + 1, 0);
            g.drawString(s, (dx * 2 - -1) / 2, dy - 1, 0);
            g.drawString(s, dx + 1, (dy * 2 - -1) / 2, 0);
            g.drawString(s, dx - 1, (dy * 2 - -1) / 2, 0);
        }

        g.setColor(-1);
        g.drawString(s, dx, dy, 0);
    }

    /**
     * Same outline-then-fill drawing as drawOutlinedText, but the outline colour follows
     * thread.phase: red in phase 0, blue in phase 1, the current colour otherwise. paint uses it
     * for the highlighted high-score row.
     */
    private void drawTintedText(String s, int dx, int dy, int anchor, Graphics g) {
        switch (thread.phase) {
            case 0: // '\0'
                g.setColor(255, 0, 0);
                break;

            case 1: // '\001'
                g.setColor(0, 0, 255);
                break;
        }
        for (int pass = 1; pass > 0; pass--) {
            g.drawString(s, (dx * 2 - -1) / 2, dy + 1, 0);
            g.drawString(s, (dx * 2 - -1) / 2, dy - 1, 0);
            g.drawString(s, dx + 1, (dy * 2 - -1) / 2, 0);
            g.drawString(s, dx - 1, (dy * 2 - -1) / 2, 0);
        }

        g.setColor(-1);
        g.drawString(s, dx, dy, 0);
    }

    /**
     * Shows the loading screen (state 33) and loads images in four groups, calling advanceLoading
     * after each so the logo steps and the screen repaints. cellWidth and cellHeight come from
     * boxImage, divided as 11 frames across and 2 rows, so codes 0 to 10 each have a frame. The
     * board needs these sizes before it is drawn. The method ends in state 5.
     */
    protected final void loadAssets() {
        screenState = 33;
        loadingFrame = 0;
        advanceLoading();

        // Phase 1 — character sprite and menu background
        bhlImage = GameCanvas.loadImage("/bhl-1.png");
        bhlImageSource = GameCanvas.loadImage("/bhl-2.png");
        // Rotating bhl-2 by 90 degrees gives the vertical arm of the line-mode crosshair drawn in
        // drawGame.
        bhlRotatedImage = Image.createImage(bhlImageSource, 0, 0, bhlImageSource.getWidth(),
                bhlImageSource.getHeight(), Sprite.TRANS_ROT90);
        menuSettingImage = GameCanvas.loadImage("/MenuSetting.png");
        advanceLoading();

        // Phase 2 — menu assets
        settingImage = GameCanvas.loadImage("/GameSetting.png");
        menuTitleImage = GameCanvas.loadImage("/MenuTitle.png");
        volumeImage = GameCanvas.loadImage("/VolumeIm.png");
        advanceLoading();

        // Phase 3 — board and UI
        boxImage = GameCanvas.loadImage("/box.png");
        numberImage = GameCanvas.loadImage("/Num.png");
        itemImage = GameCanvas.loadImage("/item2.png");
        congratImage = GameCanvas.loadImage("/congrat.png");
        advanceLoading();

        // Phase 4 — softkeys and cell dimensions
        rightSoftImage = GameCanvas.loadImage("/RightSoftIm.png");
        leftSoftImage = GameCanvas.loadImage("/LeftSoftIm.png");
        timeNumberImage = GameCanvas.loadImage("/timenum.png");
        imageStrip = GameCanvas.loadImage("/ImageStr.png");
        arrowImage = GameCanvas.loadImage("/Arrowhead_Small.png");

        cellWidth = boxImage.getWidth() / 11;
        cellHeight = boxImage.getHeight() / 2;

        advanceLoading();
        repaint();
        screenState = 5;
        loadingFrame = 0;
    }

    /**
     * Steps the logo frame, repaints and pauses 50 ms, so each loading group is followed by a
     * visible frame change.
     */
    private void advanceLoading() {
        loadingFrame++;
        repaint();
        GameThread.pause(50);
    }
}
