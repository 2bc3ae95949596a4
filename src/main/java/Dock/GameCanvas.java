/*
 * Runs the game's front end on a full-screen canvas: the two-logo intro fade, the loading
 * animation, the main menu, the volume and help-topic settings, the high-score table, the
 * scrolling rules and credits text, and an exit prompt. A static integer, screenState, selects
 * what paint draws and how keyPressed reacts, and keyPressed changes it. runIntro plays the logo
 * fades and restores any saved session from a record store. enterMenu saves an active session,
 * loads the menu images while stepping the loading animation, and then enters the main menu. Text
 * screens share scrollOffset and maxScroll, which drawText clamps and recomputes on each paint.
 */
package Dock;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Menu images are loaded by enterMenu and set to null when a game starts, so paint may only reach
 * states 1 to 8 after enterMenu has finished.
 */
public final class GameCanvas extends Canvas
{
	/**
	 * Owning MIDlet: its display gets this canvas at construction, and the exit prompt calls its
	 * destroyApp.
	 */
	private GameMidlet midlet;

	/**
	 * Drawn centred horizontally, just below the middle of the screen, while screenState is 33.
	 */
	private Image loadingImage;

	/**
	 * Holds three animation frames side by side, each a third of the width; paint shows frame
	 * loadStep % 3.
	 */
	private Image loadingLogoImage;
	
	/**
	 * Holds two arrow halves side by side. paint clips to half the width, showing the left half
	 * beside an option's left edge and the right half beside its right edge.
	 */
	private Image arrowImage;

	/**
	 * Background of the main menu, state 8.
	 */
	private Image mainMenuImage;

	/**
	 * Background shared by states 1 to 7.
	 */
	private Image menuSettingImage;

	/**
	 * Holds eight option labels stacked vertically; paint shows row menuSelection.
	 */
	private Image menuStrImage;

	/**
	 * Holds seven title rows stacked vertically; paint clips to one row and picks it from
	 * screenState.
	 */
	private Image menuTitleImage;

	/**
	 * Holds two frames stacked vertically; gameThread.phase picks the one shown on the main menu.
	 */
	private Image eyeImage;

	/**
	 * A grid of two columns by five rows used for the settings submenu labels; the right column
	 * marks the highlighted entry.
	 */
	private Image imageStrImage;

	/**
	 * Holds three rows stacked vertically. Its third row is drawn in the bottom-right corner, and
	 * a third of its height also sizes the left soft label.
	 */
	private Image rightSoftImage;

	/**
	 * Only its top strip is drawn, one third of rightSoftImage's height tall, and only on the exit
	 * prompt.
	 */
	private Image leftSoftImage;

	private Image exitImage;

	/**
	 * Holds four help-topic icons side by side; helpTopic picks the visible column.
	 */
	private static Image itemImage;

	/**
	 * Holds two halves stacked vertically for the volume bars: bars whose index is below
	 * volumeLevel show the top half, and the rest show the bottom half.
	 */
	private Image volumeImage;

	/**
	 * Counts the loading steps taken by enterMenu; it is reset to 0 when enterMenu starts.
	 */
	private int loadStep = 0;

	/**
	 * Intro logos for states 21 and 22; runIntro sets both to null when it finishes.
	 */
	private Image logo1Image;

	private Image logo2Image;

	static final Font textFont = GameConstants.font;

	private static int screenWidth = GameConstants.screenWidth;

	private static int screenHeight = GameConstants.screenHeight;

	/**
	 * Top y of the title row that paint draws for states 1 to 7.
	 */
	final static int menuTop = GameConstants.menuTop;

	private static int eyeX = GameConstants.eyeX;

	private static int eyeY = GameConstants.eyeY;

	private static int optionsY = GameConstants.optionsY;

	/**
	 * Top y of the help-topic icon row in state 7.
	 */
	private static int itemY = GameConstants.helpItemY;

	final static int tableWidth = GameConstants.textWidth;

	/**
	 * Vertical step between high-score rows.
	 */
	final static int pad = GameConstants.pad;

	/**
	 * Number of cells across and down in the fade grid laid over each intro logo.
	 */
	private int gridCols = GameConstants.gridCols;

	private int gridRows = GameConstants.gridRows;

	private static int textY = GameConstants.textY;

	private static int textWidth = tableWidth;

	private static int textHeight = GameConstants.textHeight;

	/**
	 * wrapText splits this into lines at each newline. The final ~ending~ line becomes the last
	 * element, which drawText never draws.
	 */
	private static String creditsText = "Copyright, 2009"
		+ "\nBluefield Games Ltd"
		+ "\nwww.bluefield.example"
		+ "\nAll rights reserved."
		+ "\nThe game is a Brightleaf Mobile collection. Looma is a character of the Brightleaf Brand."
		+ "\nwww.brightleaf.example" + "\n\n*Looma*"
		+ "\nLooma, happy simple Outer Space baby making Earth its new home. " + "\n~ending~";

	/**
	 * Shown in state 4 and whenever gameThread.mode is 1; as with creditsText, its closing marker
	 * line is not drawn.
	 */
	private static String rulesText = "Score points and level up by lining 3 or more blox of same design together. Such blox will disappear from the game board."
		+ "\nThe game provides 2 modes to arrange the blox. One is per blox mode. In this mode, you can move each blox in any direction. The other is blox in a line. "
		+ "In this mode, you can only move the blox in a line. The game will alternate between the 2 modes between the levels."
		+ "\nIn the game 2 special blox may appear. One is the Bomb, the other the Virus. The Bomb can blow up the blox around it to bring new blox into the game. The Virus will "
		+ "stop you from moving the blox in the same line. The Virus can be killed by making the blox beside it disappear."
		+ "\nAt any time during the game, you can press the * and # keys for 2 special moves. The * key allows you to Shuffle the blox. The # key allows 2 blox anywhere on the blox to Exchange "
		+ "places. Just go to a blox, press # key, and move to the other blox you want to change places with. These special moves are available only once in each level."
		+ "\n~ending~";

	/**
	 * One help text for each of the four topics. Each ends with a ~end~ line that drawText leaves
	 * undrawn because it is the last wrapped element.
	 */
	private static String bombHelp = "Bomb is a special blox that may appear in the game. Any time a blox in a 3x3 grid around the Bomb disappears,"
		+ " the Bomb will blow up the rest of the blox in the 3x3 grid." + "\n~end~";

	private static String exchangeHelp = "Exchange (# key) is a special move that can be used once in each level of the game. This move allows you to cause 2 blox to exchange places. "
		+ "Go to a blox, press # key, and move to the other blox you want to change places with." + "\n~end~";

	private static String shuffleHelp = "Shuffle (* key) is a special move that can be used once in each level of the game. "
		+ "Activate Shuffle by pressing * key, and the blox on the board will be shuffled." + "\n~end~";

	private static String virusHelp = "Virus is a special blox that may appear in the game. When it appears, it will stop the blox in the same line from moving. "
		+ "To neutralize the Virus, get any one of the blox beside it to disappear." + "\n~end~";

	/**
	 * Number of lines that fit in the text area for credits and rules; drawText uses it to cap
	 * scrolling.
	 */
	private static int visibleLines = GameConstants.visibleLines;

	/**
	 * Same cap for the help topics, whose text starts below the icon row.
	 */
	private static int visibleLinesVirus = GameConstants.visibleLinesVirus;

	/**
	 * Current screen: 1 high scores, 2 settings submenu, 3 credits, 4 rules, 5 exit prompt, 6
	 * volume, 7 help topics, 8 main menu, 21 and 22 intro logos, 33 loading. It is static so that
	 * the static drawText can read it.
	 */
	static int screenState;

	/**
	 * Highlighted main-menu row. On select it becomes the new screenState, so row numbers and
	 * state numbers must match. Rows 0, 6 and 7 start a game.
	 */
	private int menuSelection;

	/**
	 * Either 6 or 7, the state entered from the settings submenu; it starts at 6.
	 */
	private int subMenuSelection;

	/**
	 * 0 is virus, 1 bomb, 2 shuffle and 3 exchange; it wraps at both ends.
	 */
	private static int helpTopic;

	/**
	 * Number of volume bars and the highest volumeLevel; the volume percent is volumeLevel * 100 /
	 * levelCount.
	 */
	static int levelCount = 6;

	/**
	 * Index of the last drawn text line, written by drawText during paint. A value of 0 means not
	 * yet measured and turns off the upper scroll clamp. It is reset to 0 whenever the text
	 * changes.
	 */
	static int maxScroll = 0;

	/**
	 * Credits lines, wrapped once on first draw and then kept.
	 */
	private static Vector helpLines = null;

	/**
	 * Rules lines, wrapped once on first draw and then kept.
	 */
	private static Vector modeLines = null;

	/**
	 * Help-topic lines, wrapped again on every draw because the topic can change.
	 */
	private static Vector topicLines = null;

	/**
	 * Pixel distance the text is shifted upwards; the key handlers change it and drawText clamps
	 * it.
	 */
	static int scrollOffset = 0;

	/**
	 * Store named MyGameRMS, created on first use, holding scores and names interleaved.
	 */
	private static RmsStore scoreStore;

	/**
	 * Store named GameData, created on first use, holding the saved session.
	 */
	private static RmsStore gameStore;

	/**
	 * Per-cell threshold for the intro fade: a cell stays covered while its value is at most
	 * fadeStep.
	 */
	private int[][] fadeLevels;

	/**
	 * Current fade threshold, which runIntro sweeps up and down.
	 */
	private int fadeStep;


	/**
	 * Puts the canvas in the loading state, 33, and makes it current. Menu images stay null until
	 * enterMenu runs, so until then paint draws only the loading screen.
	 */
	public GameCanvas(GameMidlet midlet)
	{
		// fadeLevels is indexed [row][column], matching the loops in paint.
		fadeLevels = new int[gridRows][gridCols];
		fadeStep = 0;
		setFullScreenMode(true);
		logo1Image = loadImage("/logo1.png");
		logo2Image = loadImage("/logo2.png");
		menuSelection = 0;
		subMenuSelection = 6;
		helpTopic = 0;
		this.midlet = midlet;
		this.loadingImage = loadImage("/loading.png");
		this.loadingLogoImage = loadImage("/loading-logo.png");
		screenState = 33;
		this.midlet.display.setCurrent(this);
	}

   /**
    * Clears to white, draws the background and title row for menu states, then the state's own
    * content, then the soft-key labels. Each image strip shows one frame at a time: paint clips to
    * the frame and shifts the image so the wanted frame lands inside the clip.
    */
   final protected void paint(Graphics g)
    {
		g.setColor(0xff, 0xff, 0xff);
		g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(textFont);
		g.setColor(0x000000);
		// States 21, 22 and 33 skip the menu background because the menu images are not loaded
		// then.
		switch(screenState)
		{
		case 21:
		case 22:
		case 33:
			break;
			
        default:
            g.setClip(0, 0, screenWidth, screenHeight);
            switch(screenState)
			{
			case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                g.drawImage(menuSettingImage, 0, 0, 0);
				break;
				
			case 8:
                g.drawImage(mainMenuImage, 0, 0, 0);
				break;
				
            }
            // The title strip has seven rows of height j. Example: a 140-pixel strip gives j = 20,
            // and state 3 draws the image 80 pixels above menuTop, so its fifth row fills the
            // clip.
            int i = menuTitleImage.getHeight();
            int j = i / 7;
            int k = (screenWidth - menuTitleImage.getWidth()) / 2;
            int l1 = menuTop;
            g.setClip(k, l1, menuTitleImage.getWidth(), j);
            switch(screenState)
            {
                case 1:
                    g.drawImage(menuTitleImage, k, l1 - 2 * j, 0);
                    break;

                case 2:
                    g.drawImage(menuTitleImage, k, l1 - 3 * j, 0);
                    break;

                case 3:
                    g.drawImage(menuTitleImage, k, l1 - 4 * j, 0);
                    break;

                case 4:
                    g.drawImage(menuTitleImage, k, l1 - 5 * j, 0);
                    break;

                case 6:
                    g.drawImage(menuTitleImage, k, l1, 0);
                    break;

                case 7:
                    g.drawImage(menuTitleImage, k, l1 - 1 * j, 0);
                    break;
            }
				break;
		}

        if(screenState == 33)
        {
			// setColor(int) ignores the high byte, so only the low 24 bits set the colour.
			g.setColor(0xfffefcd7);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(loadingImage, (screenWidth - loadingImage.getWidth()) / 2, (screenHeight / 2) + loadingImage.getHeight(), 0);
			// The clip is one frame wide and centred. Shifting the image by (2f + 1) sixths of its
			// width puts frame f = loadStep % 3 inside it. Example: width 90 and loadStep 4 give f
			// = 1 and an offset of 45, so image pixels 30 to 60 show.
			g.setClip(screenWidth / 2 - loadingLogoImage.getWidth() / 6, screenHeight / 2 - loadingLogoImage.getHeight(), loadingLogoImage.getWidth() / 3 , loadingLogoImage.getHeight() );
			g.drawImage(loadingLogoImage, screenWidth / 2 - ((loadStep % 3 * 2 + 1) * loadingLogoImage.getWidth() / 6), screenHeight / 2 - loadingLogoImage.getHeight(), 0);
        }
		
        g.setClip(0, 0, screenWidth, screenHeight);
        switch(screenState)
        {
		case 1:
			// The header sits one title row below menuTop, and each score row steps down by pad.
			int j1 = menuTop + menuTitleImage.getHeight() / 7;
			int xpos = (screenWidth - textWidth) / 2;
			g.setColor(255, 0, 0);
			g.drawString("Name", xpos, j1, 0);
			g.drawString("Score", screenWidth / 2 + 20, j1, 0);
			g.setColor(0x0);
			int ypos = j1 += pad;
			for(int j2 = 0; j2 < GameSession.highScores.length; j2++)
			{
				// Zero scores are left blank but still advance ypos, so each rank keeps its own
				// row.
				if(GameSession.highScores[j2] != 0)
				{
					drawOutlinedText((new StringBuffer(String.valueOf(j2 + 1))).append(" . ").append(GameSession.playerNames[j2]).toString(), xpos, ypos, 0, g);
					drawOutlinedText((new StringBuffer()).append(GameSession.highScores[j2]).toString(), screenWidth / 2 + 20, ypos, 0, g);
				}
				ypos += pad;
			}
			break;

		case 2:
			// Strip cells are i3 wide and k2 tall. The two labels use strip rows three and four
			// and are drawn at j3 and two rows lower.
			int k1 = imageStrImage.getHeight();
			int k2 = k1 / 5;
			int l2 = imageStrImage.getWidth();
			int i3 = l2 / 2;
			int j3 = screenHeight / 2 - 2 * k2;
			// When 6 is selected, the first label comes from the right column (shifted left by i3)
			// and the second from the left column; selecting 7 swaps them.
			if(subMenuSelection == 6)
			{
				g.setClip((screenWidth - i3) / 2, j3, i3, k2);
				g.drawImage(imageStrImage, (screenWidth - i3) / 2 - i3, j3 - 3 * k2, 0);
				int k3 = j3 + 2 * k2;
				g.setClip((screenWidth - i3) / 2, k3, i3, k2);
				g.drawImage(imageStrImage, (screenWidth - i3) / 2, k3 - 4 * k2, 0);
				break;
			}
			if(subMenuSelection == 7)
			{
				g.setClip((screenWidth - i3) / 2, j3, i3, k2);
				g.drawImage(imageStrImage, (screenWidth - i3) / 2, j3 - 3 * k2, 0);
				int l3 = j3 + 2 * k2;
				g.setClip((screenWidth - i3) / 2, l3, i3, k2);
				g.drawImage(imageStrImage, (screenWidth - i3) / 2 - i3, l3 - 4 * k2, 0);
			}
			break;

		case 3:
			g.setClip(0, 0, screenWidth, screenHeight);
			drawText(g, textFont);
			break;
			
		case 4:
			g.setClip(0, 0, screenWidth, screenHeight);
			drawText(g, textFont);
			break;
			
		case 5:
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(exitImage, (screenWidth - exitImage.getWidth()) / 2, (screenHeight - exitImage.getHeight()) / 2, 0);
			break;
			
		case 6:
			int i4 = volumeImage.getHeight();
			int j4 = i4 / 2;
			int k4 = volumeImage.getWidth();
			// The arrows sit four bar widths either side of the centre.
			g.setClip(screenWidth / 2 - k4 * 4 - arrowImage.getWidth(), screenHeight / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
			g.drawImage(arrowImage, screenWidth / 2 - k4 * 4 - arrowImage.getWidth(), screenHeight / 2, 0);
			g.setClip(screenWidth / 2 + k4 * 4 + arrowImage.getWidth() / 2, screenHeight / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
			g.drawImage(arrowImage, screenWidth / 2 + k4 * 4, screenHeight / 2, 0);
			// one volume bar per level; bars below the current volume use the lower half of the image
			for(int l4 = levelCount - 1; l4 >= 0; l4--)
			{
				// Bar l4 starts at centre + 1.5 * l4 * k4 - 4.25 * k4. Example: k4 = 8 puts bar 0
				// at centre - 34 and bar 5 at centre + 26.
				g.setClip((screenWidth / 2 + l4 * 3 * k4 / 2) - k4 * 17 / 4, screenHeight / 2, k4, arrowImage.getHeight());
				if(l4 < GameConstants.volumeLevel)
				{
					g.drawImage(volumeImage, (screenWidth / 2 + l4 * 3 * k4 / 2) - k4 * 17 / 4, screenHeight / 2, 0);
					continue;
				}
				g.drawImage(volumeImage, (screenWidth / 2 + l4 * 3 * k4 / 2) - k4 * 17 / 4, screenHeight / 2 - j4, 0);
			}
			break;
			
		case 7:
			// Icons are l wide. The HCENTER anchor at centre - (2 * helpTopic - 3) * l / 2 puts
			// icon helpTopic inside the centred clip. Example: topic 2 anchors at centre - l/2, so
			// the image spans centre - 2.5l to centre + 1.5l and its third icon covers centre -
			// l/2 to centre + l/2.
			int k = 4;
			int l = itemImage.getWidth() / k;
			int i1 = itemImage.getHeight();
			int j5 = i1;
			g.setClip(screenWidth / 2 - l - arrowImage.getWidth(), itemY + (j5 - arrowImage.getHeight()) / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
			g.drawImage(arrowImage, screenWidth / 2 - l - arrowImage.getWidth(), itemY + (j5 - arrowImage.getHeight()) / 2, 0);
			g.setClip(screenWidth / 2 + l + arrowImage.getWidth() / 2, itemY + (j5 - arrowImage.getHeight()) / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
			g.drawImage(arrowImage, screenWidth / 2 + l, itemY + (j5 - arrowImage.getHeight()) / 2, 0);
			g.setClip((screenWidth - l) / 2, itemY, l , j5 );
			g.drawImage(itemImage, screenWidth / 2 - (helpTopic * 2 - 3) * (l) / 2, itemY, Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, 0, screenWidth, screenHeight);
			// The help text is drawn after the clip is reset; drawText then sets its own clip.
			drawText(g, textFont);
			break;
			
		case 8:
			// menuStrImage is cut into eight rows of height j2.
			int i2 = menuStrImage.getWidth();
			int j2 = menuStrImage.getHeight() / 8;
			int j5a = eyeImage.getHeight();
			int k5 = j5a / 2;
			g.setClip(eyeX, eyeY, eyeImage.getWidth(), k5);
			// Shifting the image up by phase half-heights selects the eye frame.
			g.drawImage(eyeImage, eyeX, eyeY - k5 * GameMidlet.gameThread.phase, 0);
			g.setClip((screenWidth - i2) / 2, optionsY, i2, j2);
			g.drawImage(menuStrImage, (screenWidth - i2) / 2, optionsY - j2 * menuSelection, 0);
			// Both arrows are centred vertically on the option row.
			g.setClip((screenWidth - i2) / 2 - arrowImage.getWidth(), optionsY + (j2 - arrowImage.getHeight()) / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
			g.drawImage(arrowImage, (screenWidth - i2) / 2 - arrowImage.getWidth(), optionsY + (j2 - arrowImage.getHeight()) / 2, 0);
			g.setClip((screenWidth + i2) / 2 + arrowImage.getWidth() / 2, optionsY + (j2 - arrowImage.getHeight()) / 2, arrowImage.getWidth() / 2, arrowImage.getHeight());
			g.drawImage(arrowImage, (screenWidth + i2) / 2, optionsY + (j2 - arrowImage.getHeight()) / 2, 0);
			break;

		case 21:
			g.setColor(0xff, 0xff, 0xff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The logo is centred, and then the fadeLevels cells are painted over in white.
            int l6 = (screenWidth - logo1Image.getWidth()) / 2;
            int i7 = (screenHeight - logo1Image.getHeight()) / 2;
            g.drawImage(logo1Image, l6, i7, 0);
            // cover every grid cell whose fade level has not been passed yet
            for(int j7 = gridCols - 1; j7 >= 0; j7--)
            {
                // Cell edges use j * width / gridCols, and each rectangle is one pixel larger so
                // that integer rounding leaves no gaps. Example: width 100 and gridCols 7 give a
                // cell at 42 of width 14 ending at 56, while the next cell starts at 57.
                for(int k7 = gridRows - 1; k7 >= 0; k7--)
                    if(fadeLevels[k7][j7] <= fadeStep)
                        g.fillRect(l6 + (j7 * logo1Image.getWidth()) / gridCols, i7 + (k7 * logo1Image.getHeight()) / gridRows, 1 + logo1Image.getWidth() / gridCols, 1 + logo1Image.getHeight() / gridRows);

            }
			break;
			
		case 22:
			g.setColor(0xff, 0xff, 0xff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int l5 = (screenWidth - logo2Image.getWidth()) / 2;
            int i6 = (screenHeight - logo2Image.getHeight()) / 2;
            g.drawImage(logo2Image, l5, i6, 0);
            // Same covering as in state 21, applied to the second logo.
            for(int j6 = gridCols - 1; j6 >= 0; j6--)
            {
                for(int k6 = gridRows - 1; k6 >= 0; k6--)
                    if(fadeLevels[k6][j6] <= fadeStep)
                        g.fillRect(l5 + (j6 * logo2Image.getWidth()) / gridCols, i6 + (k6 * logo2Image.getHeight()) / gridRows, 1 + logo2Image.getWidth() / gridCols, 1 + logo2Image.getHeight() / gridRows);

            }
			break;
        }
		
		// Soft-key labels are skipped for the intro and loading states.
		if(screenState != 21  && screenState != 22  && screenState != 33)
		{
			// Label rows are a third of rightSoftImage's height; in states 1 to 7 its third row is
			// drawn in the bottom-right corner.
			int i5 = rightSoftImage.getHeight();
			int l2 = i5 / 3;
			int k3 = rightSoftImage.getWidth();
			g.setClip(screenWidth - k3, screenHeight - l2, k3, l2);
			switch(screenState)
			{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				g.drawImage(rightSoftImage, screenWidth - k3, screenHeight - l2 * 3, 0);
				break;
				
			default:
				break;
			}
			g.setClip(0, screenHeight - l2, k3, l2);
			// The left label is drawn only on the exit prompt; for the other listed states the
			// return ends paint here.
			switch(screenState)
			{
			default:
				break;
				
			case 0:
			case 2:
			case 6:
			case 7:
			case 8:
				return;
				
			case 5:
				g.drawImage(leftSoftImage, 0, screenHeight - l2, 0);
				break;
			}
		}
	}

	/**
	 * While a key is held on a text screen, scrolls 6 pixels per repeat: down for keypad 8 or code
	 * -2, up for keypad 2 or code -1. drawText clamps the result on the next paint, and
	 * GameThread.pause(50) follows each scroll step.
	 */
	final protected void keyRepeated(int i)
	{
		if(screenState == 4 || screenState == 3 || screenState == 7)
		{
			switch(i)
			{
			case -2: 
			case 56: 
				repaint();
				if(screenState == 4 || screenState == 3)
					scrollOffset += 6;
				
				if(screenState == 7)
					scrollOffset += 6;
				break;

			case -1: 
			case 50: 
				repaint();
				scrollOffset -= 6;
				break;
				
			default:
				// Other keys return without the pause.
				return;
			}
			GameThread.pause(50);
		}
	}

    /**
     * Dispatches on screenState. Keys come in pairs of a negative device code and a keypad number
     * (50 is 2, 52 is 4, 53 is 5, 54 is 6, 56 is 8). Code -7 alone acts as back, and -5, -6 and 53
     * select. The method ends with a repaint only while gameThread.mode is 0.
     */
    final protected void keyPressed(int i)
    {
        if(screenState == 8)
        {
            switch(i)
            {
                case -6: 
                case -5: 
                case 53:
                    // The menu row becomes the state; rows 0, 6 and 7 leave the menu for a game.
                    screenState = menuSelection;
                    switch(menuSelection)
                    {
                        case 0:
                        case 6:
                        case 7:
							// Row 0 builds the board with false, row 7 with true, and row 6 with
							// the no-argument constructor. Setting mode to 1 stops the final
							// repaint in this method.
							PuzzleCanvas.screenState = 0;
                            GameMidlet.gameThread.mode = 1;
                            if(screenState == 0)
                                GameMidlet.board = new PuzzleCanvas(false);
                            else
                            if(screenState == 7)
                                GameMidlet.board = new PuzzleCanvas(true);
                            else
							if(screenState == 6)
                                GameMidlet.board = new PuzzleCanvas();
							GameMidlet.session.end();
							GameMidlet.gameThread.board = GameMidlet.board;
							GameMidlet.menu = null;
                            // Menu images are released for the game; enterMenu reloads all of them
                            // before state 8 is painted again.
                            eyeImage = null;
                            arrowImage = null;
                            menuStrImage = null;
                            menuTitleImage = null;
                            imageStrImage = null;
                            itemImage = null;
							volumeImage = null;
                            rightSoftImage = null;
                            leftSoftImage = null;
                            mainMenuImage = null;
                            menuSettingImage = null;
                            exitImage = null;
                            break;

                        case 1:
                            // Scores are read from storage each time the table is opened.
                            loadScores();
                            break;
                    }
                    break;

                case -4: 
                case 54: 
                    // Right moves through the rows in the order 0, 6, 7, 1, 2, 3, 4, 5 and back to
                    // 0, skipping row 6 when no session is active. Example: from 0 with no active
                    // session, the next row is 7.
                    switch(menuSelection)
                    {
                        case 0:
                            if(GameMidlet.session.active)
                                menuSelection = 6;
                            else
                                menuSelection = 7;
                            break;

                        case 5:
                            menuSelection = 0;
                            break;

                        case 6:
                            menuSelection = 7;
                            break;


                        case 7:
                            menuSelection = 1;
                            break;

                        default:
                            menuSelection++;
                            break;
                    }
                    break;

                case -3: 
                case 52:
                    // Left walks the same cycle backwards: 0 goes to 5, 1 to 7, and 7 to 6, or to
                    // 0 when no session is active.
                    switch(menuSelection)
                    {
                        case 0:
                            menuSelection = 5;
                            break;

                        case 1:
                            menuSelection = 7;
                            break;

                        case 6:
                            menuSelection = 0;
                            break;

                        case 7:
                            if(GameMidlet.session.active)
                                menuSelection = 6;
                            else
                                menuSelection = 0;
                            break;

                        default:
                            menuSelection--;
                            break;
                    }
                    break;
            }
        } else
        if(screenState == 2)
        {
            switch(i)
            {
                case -7: 
                    screenState = 8;
                    break;

                case -6: 
                case -5: 
                case 53:
                    // Enters volume (6) or help topics (7).
                    screenState = subMenuSelection;
                    break;

                case -1: 
                case 50:
                    if(subMenuSelection == 7)
                        subMenuSelection = 6;
                    break;

                case -2: 
                case 56:
                    if(subMenuSelection == 6)
                        subMenuSelection = 7;
                    break;

            }
        } else
        if(screenState == 7)
        {
            switch(i)
            {
                case -4: 
                case 54:
                    // Changing topic resets scrolling so that drawText measures the new text from
                    // the top.
                    if(helpTopic == 3)
                        helpTopic = 0;
                    else
                        helpTopic++;
                    scrollOffset = 0;
                    maxScroll = 0;
                    break;

                case -3: 
                case 52:
                    if(helpTopic == 0)
                        helpTopic = 3;
                    else
                        helpTopic--;
                    scrollOffset = 0;
                    maxScroll = 0;
                    break;

                case -7: 
                    screenState = 2;
                    scrollOffset = 0;
                    maxScroll = 0;
                    break;

                case -1: 
                case 50:
                    // One press scrolls one line: the font height plus the 2-pixel gap that
                    // drawText uses between lines.
                    scrollOffset -= textFont.getHeight() + 2;
                    break;

                case -2: 
                case 56:
                    scrollOffset += textFont.getHeight() + 2;
                    break;
            }
        } else
        if(screenState == 6)
        {
            switch(i)
            {
                case -4: 
                case 54:
                    // Keeps volumeLevel within 0 to levelCount.
                    if(GameConstants.volumeLevel != levelCount)
                        GameConstants.volumeLevel++;
                    break;

                case -3: 
                case 52:
                    if(GameConstants.volumeLevel != 0)
                        GameConstants.volumeLevel--;
                    break;

                case -7: 
                    screenState = 2;
                    break;
            }
			// Runs after every key in this state, including back. Example: level 4 gives 400 / 6 =
			// 66 percent after integer division.
			GameConstants.music.setVolume((GameConstants.volumeLevel * 100) / levelCount);
        } else
        if(screenState == 1)
        {
            switch(i)
            {
                case -7: 
                    screenState = 8;
                    break;
            }
        } else
        if(screenState == 3 || screenState == 4)
        {
            switch(i)
            {
                case -7: 
                    screenState = 8;
                    scrollOffset = 0;
                    maxScroll = 0;
                    break;

                case -1: 
                case 50:
                    scrollOffset -= textFont.getHeight() + 2;
                    break;

                case -2: 
                case 56:
                    scrollOffset += textFont.getHeight() + 2;
                    break;
            }
        } else
        if(screenState == 5)
        {
            switch(i)
            {
                case -7: 
                    screenState = 8;
                    break;

                case -6: 
                case -5: 
                case 53:
                    try
                    {
                        // Calls destroyApp(true) directly; a MIDletStateChangeException is
                        // ignored.
                        midlet.destroyApp(true);
                    }
                    catch(MIDletStateChangeException ex) { }
                    break;
            }
        }

        // Once a game starts, mode is 1, so the menu is not repainted here.
        if(GameMidlet.gameThread.mode == 0)
            repaint();
    }
	
    /**
     * Draws the current screen's text inside a clip, shifted up by scrollOffset. It first clamps
     * scrollOffset to at least zero and, once maxScroll is known, to at most (maxScroll - visible
     * lines) line heights. Example: a font height of 14 gives 16-pixel lines, so maxScroll 20 with
     * 8 visible lines caps the offset at 192.
     */
    public static void drawText(Graphics g, Font font)
    {
        String str = "";
        if(scrollOffset < 0)
            scrollOffset = 0;
        if((screenState == 4 || screenState == 3) && scrollOffset > (maxScroll - visibleLines) * (font.getHeight() + 2) && maxScroll != 0)
            scrollOffset = (maxScroll - visibleLines) * (font.getHeight() + 2);
        if(screenState == 7 && scrollOffset > (maxScroll - visibleLinesVirus) * (font.getHeight() + 2) && maxScroll != 0)
            scrollOffset = (maxScroll - visibleLinesVirus) * (font.getHeight() + 2);
        g.setClip((screenWidth - textWidth) / 2, textY, textWidth, textHeight);
        // Rules are drawn whenever gameThread.mode is 1, whatever screenState holds.
        if(screenState == 4 || GameMidlet.gameThread.mode == 1)
        {
            if(modeLines == null)
                modeLines = wrapText(rulesText, font, textWidth, " ");
            // The loop stops at the element that is the same object as the last one, so the
            // closing marker line is never drawn. maxScroll ends as the index of the final drawn
            // line, and that value only affects the next paint's clamp.
            for(int k = 0; modeLines.elementAt(k) != modeLines.lastElement(); k++)
            {
                str = (String)modeLines.elementAt(k);
                g.drawString(str, (screenWidth - textWidth) / 2, textY + k * (font.getHeight() + 2) - scrollOffset, 0);
                if(modeLines.elementAt(k + 1) == modeLines.lastElement())
                    maxScroll = k;
            }

        }
		else
        if(screenState == 3)
        {
            if(helpLines == null)
                helpLines = wrapText(creditsText, font, textWidth, " ");
            for(int l = 0; helpLines.elementAt(l) != helpLines.lastElement(); l++)
            {
                str = (String)helpLines.elementAt(l);
                g.drawString(str, (screenWidth - textWidth) / 2, textY + l * (font.getHeight() + 2) - scrollOffset, 0);
                if(helpLines.elementAt(l + 1) == helpLines.lastElement())
                    maxScroll = l;
            }

        }
		else
        if(screenState == 7)
        {
            // The help text area starts one font height below the icon row and ends where the
            // credits area ends.
            g.setClip((screenWidth - textWidth) / 2, itemY + itemImage.getHeight() + font.getHeight(), textWidth, (textHeight + textY) - itemY - itemImage.getHeight() - font.getHeight());
            if(helpTopic == 0)
                topicLines = wrapText(virusHelp, font, textWidth, " ");
            else if(helpTopic == 1)
                topicLines = wrapText(bombHelp, font, textWidth, " ");
            else if(helpTopic == 2)
                topicLines = wrapText(shuffleHelp, font, textWidth, " ");
            else if(helpTopic == 3)
                topicLines = wrapText(exchangeHelp, font, textWidth, " ");
            for(int i1 = 0; topicLines.elementAt(i1) != topicLines.lastElement(); i1++)
            {
                str = (String)topicLines.elementAt(i1);
                g.drawString(str, (screenWidth - textWidth) / 2, itemY + itemImage.getHeight() + font.getHeight() + i1 * (font.getHeight() + 2) - scrollOffset, 0);
                if(topicLines.elementAt(i1 + 1) == topicLines.lastElement())
                    maxScroll = i1;
            }

        }
    }

    /**
     * Splits text into lines no wider than maxWidth pixels. It breaks at newlines and, when a line
     * must be cut, just after the last character found in breakAtChar. Each line keeps its
     * trailing break character, and newlines are removed. On an error it prints the exception and
     * returns the lines found so far.
     */
    private static Vector wrapText(String text, Font font, int maxWidth, String breakAtChar)
    {
        // i holds the previous line's length and serves as the first guess for the next cut.
        int i = 1;
        int j = 0;
        Vector vector = new Vector();
        try
        {
            for(String s = text; !s.equals("");)
            {
                // A newline is kept as the break when the text before it, minus its last
                // character, fits; otherwise, or when there is no newline, the width search below
                // runs. A newline at index 0 leaves j at 0 and adds an empty line, which is how
                // the blank line in creditsText appears.
                if((j = s.indexOf("\n")) > 0 && font.stringWidth(s.substring(0, j - 1)) >= maxWidth)
                    j = -1;
                if(j == -1)
                {
                    // A remainder that has fewer characters than the previous line is taken whole,
                    // without measuring.
                    if(i > s.length())
                        j = s.length();
                    else
                    {
                        j = i;
                        // k moves j up while the prefix fits and down while it does not. The
                        // search stops when prefix j fits and one more character would not, or
                        // when the text ends.
                        int k = font.stringWidth(s.substring(0, j)) <= maxWidth ? 1 : -1;
                        if(j < s.length())
                            do
                                if(font.stringWidth(s.substring(0, j)) <= maxWidth && font.stringWidth(s.substring(0, j + 1)) > maxWidth || (j += k) == s.length())
                                    break;
                            while(true);
                    }
                    if(!breakAtChar.equals(""))
                    {
                        // Example: for "ab cd" where four characters fit, the search stops at 4
                        // and the step back finds the space at index 2, so the line is "ab " and
                        // "cd" remains.
                        int l = j;
                        if(j < s.length())
                        {
                            // step back to the last break character; keep the full width if there is none
                            do
                                if(breakAtChar.indexOf(s.substring(j - 1, j)) != -1)
                                    break;
                            while(--j != 0);
                            if(j == 0)
                                j = l;
                        }
                    }
                }
                // The next search starts from this line's length.
                i = j;
                vector.addElement(s.substring(0, j));
                if(j == s.length())
                    s = "";
                else
                {
                    s = s.substring(j);
                    // Drops the newline that ended this line.
                    if(s.substring(0, 1).equals("\n"))
                        s = s.substring(1);
                }
            }

        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer("getSubsection:")).append(exception).toString());
        }
        return vector;
    }

    /**
     * Writes each high score and name to MyGameRMS, the score at record 1 + 2i and the name at 2 +
     * 2i. An existing store is overwritten by record number; otherwise the values are appended in
     * the same interleaved order.
     */
    public static void saveScores()
    {
        // The store object is created once, but it is opened again on every call.
        if(scoreStore == null)
            scoreStore = new RmsStore("MyGameRMS");
        scoreStore.store = scoreStore.open();
        if(scoreStore.exists())
        {
            for(int i = 0; i < GameSession.highScores.length; i++)
            {
                scoreStore.writeInt(GameSession.highScores[i], 1 + (i << 1));
                scoreStore.writeString(GameSession.playerNames[i], 2 + (i << 1));
            }

        } else
        {
            for(int j = 0; j < GameSession.highScores.length; j++)
            {
                scoreStore.writeInt(GameSession.highScores[j]);
                scoreStore.writeString(GameSession.playerNames[j]);
            }

        }
    }

    /**
     * Reads back the layout that saveScores writes. When the store does not exist, the arrays keep
     * their current contents.
     */
    public static void loadScores()
    {
        if(scoreStore == null)
            scoreStore = new RmsStore("MyGameRMS");
        scoreStore.store = scoreStore.open();
        if(scoreStore.exists())
        {
            for(int i = 0; i < GameSession.highScores.length; i++)
            {
                GameSession.highScores[i] = scoreStore.readInt(1 + (i << 1));
                GameSession.playerNames[i] = scoreStore.readString(2 + (i << 1));
            }

        }
    }

    /**
     * Returns null, after printing the stack trace, when the resource cannot be read.
     */
    protected static Image loadImage(String filename)
    {
        Image image = null;
        try
        {
            image = Image.createImage(filename);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return image;
    }

    /**
     * Draws s in white over four red copies offset one pixel up, down, left and right, which forms
     * an outline. The loop body runs once because l starts at 1. For non-negative coordinates, (v
     * * 2 + 1) / 2 equals v; for example, 10 gives 21 / 2 = 10.
     */
    private static void drawOutlinedText(String s, int i, int j, int k, Graphics graphics)
    {
        // The high byte is ignored, so this sets red; the later setColor call switches to white.
        graphics.setColor(0xffff0000);
        int l = 1;
        do
        {
            if(l <= 0)
                break;
            graphics.drawString(s, (i * 2 + 1) / 2, j + 1, 0);
            graphics.drawString(s, (i * 2 + 1) / 2, j - 1, 0);
            graphics.drawString(s, i + 1, (j * 2 + 1) / 2, 0);
            graphics.drawString(s, i - 1, (j * 2 + 1) / 2, 0);
            l--;
        } while(true);
        graphics.setColor(0xffffffff);
        graphics.drawString(s, i, j, 0);
    }

    /**
     * Saves an active session to GameData unless skipLoad is set. It then loads the menu images in
     * stages, calling advanceLoading between them so the loading animation moves, and finally
     * shows the main menu.
     */
    public final void enterMenu()
    {
		loadStep = 0;
        // skipLoad suppresses the save once and is then cleared.
        if(!GameMidlet.skipLoad)
        {
            if(gameStore == null)
                gameStore = new RmsStore("GameData");
            
            gameStore.store = gameStore.open();
            
            // Record 1 holds the active flag. Records 2 to 8 hold endless, score, totalScore,
            // levelClears, clearCount, timeLeft and level, and the grid follows, starting with row
            // boardRows - 1.
            if(GameMidlet.session.active)
            {
                // An existing store is overwritten by record number; a new one is appended in the
                // same order.
                if(gameStore.exists())
                {
					repaint();
                    gameStore.writeBoolean(true, 1);
                    gameStore.writeBoolean(GameState.endless, 2);
                    gameStore.writeInt(GameState.score, 3);
                    gameStore.writeInt(GameState.totalScore, 4);
                    gameStore.writeInt(GameState.levelClears, 5);
                    gameStore.writeInt(GameState.clearCount, 6);
                    gameStore.writeInt(GameState.timeLeft, 7);
                    gameStore.writeInt(GameState.level, 8);
					repaint();
                    // Grid cell (i, j) is written with 8 + boardRows - i and boardColumns - 1 - j,
                    // the same pair that runIntro reads back.
                    for(int i = PuzzleCanvas.boardRows - 1; i >= 0; i--)
                    {
                        for(int j = PuzzleCanvas.boardColumns - 1; j >= 0; j--)
                        {
                            repaint();
                            gameStore.writeInt(GameState.grid[i][j], 8 + PuzzleCanvas.boardRows - i, PuzzleCanvas.boardColumns - 1 - j);
                        }

                    }

                } else
                {
					repaint();
                    gameStore.writeBoolean(true);
                    gameStore.writeBoolean(GameState.endless);
                    gameStore.writeInt(GameState.score);
                    gameStore.writeInt(GameState.totalScore);
                    gameStore.writeInt(GameState.levelClears);
                    gameStore.writeInt(GameState.clearCount);
                    gameStore.writeInt(GameState.timeLeft);
                    gameStore.writeInt(GameState.level);
					repaint();
                    // k counts cells starting from 9. The loading animation advances when k
                    // reaches 20, 35 and 52, that is, after 11, 26 and 43 cells.
                    int k = 9;
                    for(int l = PuzzleCanvas.boardRows - 1; l >= 0; l--)
                    {
                        for(int i1 = PuzzleCanvas.boardColumns - 1; i1 >= 0; i1--)
                        {
                            repaint();
                            gameStore.writeInt(GameState.grid[l][i1], 8 + PuzzleCanvas.boardRows - l, PuzzleCanvas.boardColumns - 1 - i1);
                            k++;
                            if(k == 20 || k == 35 || k == 52)
							{
								advanceLoading();
                            }
                        }
                    }

                }
            } else
            {
                // Clearing record 1 stops runIntro from restoring a session.
                gameStore.writeBoolean(false, 1);
            }
        } else
        {
            GameMidlet.skipLoad = false;
        }
		// Loading 1
		rightSoftImage = loadImage("/RightSoftIm.png");		
		volumeImage = loadImage("/VolumeIm.png");	
		eyeImage = loadImage("/eye.png");
		// The loadStep guards cap the total. Without the save branch the steps run 1 to 5. After a
		// save that already took three steps, only the second guard and the unconditional calls
		// fire, ending at 6.
		if(loadStep < 3)
		{
			advanceLoading();
		}
		// Loading 2
        menuSettingImage = loadImage("/MenuSetting.png");
        arrowImage = loadImage("/Arrowhead_Small.png");
		if(loadStep < 5)
		{
			advanceLoading();
		}
		// Loading 3
        menuStrImage = loadImage("/MenuStr.png");
        itemImage = loadImage("/item.png");
		advanceLoading();
        leftSoftImage = loadImage("/LeftSoftIm.png");
        mainMenuImage = loadImage("/MainMenu.png");
		if(loadStep < 5)
		{
			advanceLoading();
		}
		// Loading 4
        menuTitleImage = loadImage("/MenuTitle.png");
        exitImage = loadImage("/exit.png");
        imageStrImage = loadImage("/ImageStr.png");
			advanceLoading();
        // State 8 is set only after every menu image has loaded, because paint reads them all.
        screenState = 8;
        repaint();
    }

	/**
	 * Increments loadStep to show the next loading frame, requests a repaint, and pauses 50 ms so
	 * the frame can be seen.
	 */
	private void advanceLoading()
	{
		loadStep++;
		repaint();
		GameThread.pause(50);
	}
	
	/**
	 * Plays the intro on the caller's thread, pausing between frames. It reveals the first logo
	 * cell by cell, holds it, covers it again, and then reveals the second logo. Finally it
	 * restores or sets up the saved session in GameData and switches to the loading screen.
	 */
	final public void runIntro()
	{
		screenState = 21;
        for(int j = gridCols - 1; j >= 0; j--)
		{
            for(int k = gridRows - 1; k >= 0; k--)
			{
                // Each cell gets a random threshold from PuzzleCanvas.randomTile with bound 15, so
                // cells uncover in random order as fadeStep falls.
                fadeLevels[k][j] = PuzzleCanvas.randomTile(PuzzleCanvas.random, 15);
			}
		}

        // fadeStep falls from 15 to 0, and a cell stays covered while its threshold is at most
        // fadeStep, so more cells show each frame. serviceRepaints flushes the previous frame
        // first.
        for(int i = 15; i >= 0; i--)
		{
            fadeStep = i;
            serviceRepaints();
            repaint();
            GameThread.pause(60);
        }

        GameThread.pause(1500);
        // Raising fadeStep from 1 to 15 covers the cells again, in the reverse of the order they
        // were revealed.
        for(int j1 = 1; j1 <= 15; j1++)
		{
            fadeStep = j1;
            repaint();
            GameThread.pause(60);
        }

        screenState = 22;
        for(int k1 = gridCols - 1; k1 >= 0; k1--)
		{
            for(int l = gridRows - 1; l >= 0; l--)
			{
                fadeLevels[l][k1] = PuzzleCanvas.randomTile(PuzzleCanvas.random, 15);
			}
		}

        for(int i1 = 15; i1 >= 0; i1--)
		{
            fadeStep = i1;
            repaint();
            GameThread.pause(60);
        }
		// create the saved-game store on first run, otherwise restore a saved game
		if(gameStore == null)
            gameStore = new RmsStore("GameData");	
        gameStore.store = gameStore.open();
        // A new store gets a default layout appended: two false flags, seven zero ints, and one
        // zero per grid cell.
        if(!gameStore.exists())
        {
            gameStore.writeBoolean(false);
            gameStore.writeBoolean(false);
            for(int j = 9; j >= 3; j--)
            {
                gameStore.writeInt(0);
            }
            for(int i = PuzzleCanvas.boardRows - 1; i >= 0; i--)
            {
                for(int j = PuzzleCanvas.boardColumns - 1; j >= 0; j--)
                {
                    gameStore.writeInt(0);
                }
            }

        } else
        if(gameStore.readBoolean(1))
        {
			// Record 1 being set means enterMenu saved a session, so its fields are read back from
			// the same records.
			repaint();
            GameMidlet.session.active = true;
            GameState.endless = gameStore.readBoolean(2);
            GameState.score = gameStore.readInt(3);
            GameState.totalScore = gameStore.readInt(4);
            GameState.levelClears = gameStore.readInt(5);
            GameState.clearCount = gameStore.readInt(6);
            GameState.timeLeft = gameStore.readInt(7);
            GameState.level = gameStore.readInt(8);
          
            for(int i = PuzzleCanvas.boardRows - 1; i >= 0; i--)
            {
                for(int j = PuzzleCanvas.boardColumns - 1; j >= 0; j--)
                {
					repaint();
                    GameState.grid[i][j] = gameStore.readInt(8 + PuzzleCanvas.boardRows - i, PuzzleCanvas.boardColumns - 1 - j);
                }

            }

        } 
        repaint();
		// The logo images and fadeLevels are freed, so states 21 and 22 must not be entered again
		// after this.
		screenState = 33;
        logo1Image = null;
        logo2Image = null;
        fadeLevels = null;
	}
}
