package Dock;

import javax.microedition.lcdui.Font;

public final class GameConstants
{
    static int counter = 0;
    static MusicTrack music = new MusicTrack("/Music.mid"); // background music track
    static Font font = Font.getFont(0, 0, 8); // game font
    static int screenWidth = 128; // screen width
    static int screenHeight = 160; // screen height
    static int cellSize = 12; // cell size
    static int gridX = 47; // grid x position
    static int gridY = 68; // grid y position
    static int panelX = 140; // panel x position
    static int cellW = 33; // cell width
    static int boardH = 90; // board height
    static int pad = 16; // padding
    static int gap = 10; // gap
    static int rowH = 14; // row height
    static int cellH = 33; // cell height
    static int boardW = 90; // board width
    static int speed = 3; // move speed
    static int step = 1; // move step
    static boolean paused = false; // paused state
    static int maxCols = 7; // max columns
    static int marginX = 17; // margin x
    static int marginY = 38; // margin y
    static int lives = 6;
    static int timeInit = 6 * 19 + 3;
    static int dropRate = 6;
    static int startX = 47; // time bar start x
    static int startY = 135; // time bar start y
    static int endX = 98; // time bar end x
    static int endY = 134; // time bar end y
    static int labelX = 55; // time bar label x
    static int labelY = 70; // time bar label y
    static int scoreX = 55; // score x label
    static int scoreY = 49; // score y label
}
