package Dock;

import javax.microedition.lcdui.Font;

/**
 * All fields are static and mutable. Coordinates are pixels for the 128 by 160 screen given below.
 */
public final class GameConstants
{
    static int volumeLevel = 0; // music volume, 0..GameCanvas.levelCount
    static MusicTrack music = new MusicTrack("/Music.mid"); // background music track
    /**
     * The arguments 0, 0, 8 are the system face, plain style and small size of the MIDP Font
     * class.
     */
    static Font font = Font.getFont(0, 0, 8); // game font
    static int screenWidth = 128; // screen width
    static int screenHeight = 160; // screen height
    static int menuTop = 12; // menu title y
    static int eyeX = 47; // main menu eye x
    static int eyeY = 68; // main menu eye y
    static int optionsY = 140; // main menu options y
    static int helpItemY = 33; // help topic picture y
    static int textWidth = 90; // text and score table width
    static int pad = 16; // padding
    static int gridCols = 10; // intro fade grid columns
    static int gridRows = 14; // intro fade grid rows
    static int textY = 33; // text y
    static int textHeight = 90; // text height
    static int visibleLines = 3; // lines kept in view at the end of the about and rules text
    static int visibleLinesVirus = 1; // lines kept in view at the end of a help topic
    /**
     * This flag is static, so one pause flag covers the whole program.
     */
    static boolean paused = false; // paused state
    static int maxCols = 7; // max columns
    static int boardTop = 17; // board y
    static int scoreX = 38; // score x
    static int scoreY = 6; // score y
    static int levelX = 117; // level number x
    static int levelY = 6; // level number y
    static int timeX = 47; // clock x
    static int timeY = 135; // clock y
    static int itemX = 98; // shuffle and exchange icons x
    static int itemY = 134; // shuffle and exchange icons y
    static int bestX = 55; // name entry score x
    static int bestY = 70; // name entry score y
    static int nameX = 55; // name entry name x
    static int nameY = 49; // name entry name y
}
