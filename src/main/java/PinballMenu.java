import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the menu screens. currentItems holds the visible list, and handleKey moves the cursor over
 * items whose autoSize is true and hands select to activate. activate switches item arrays, cycles
 * or toggles GameConfig values, or arms pendingItem, and the next key of any kind is then stored
 * as that control's binding. paint calls refreshLabels before drawing, so option hints and
 * highscore rows follow GameConfig and HighscoreStore on every repaint.
 */
public class PinballMenu {

	public PinballMenu(GameScreen newView, Pinball newOwner) throws IOException {
		owner = newOwner;
		view = newView;
		// Throws IOException when the background image cannot be loaded.
		background = Image.createImage("/data/menu_background.gif");
	}
	
	/* Menu item action ids */
	public static final int ACTION_START_GAME = 0;
	public static final int ACTION_OPTIONS = 1;
	public static final int ACTION_HINTS = 2;
	public static final int ACTION_HIGHSCORES = 3;
	public static final int ACTION_QUIT = 4;
	public static final int ACTION_KEY_CONFIG = 5;
	public static final int ACTION_TABLE_ANGLE = 6;
	public static final int ACTION_BALLS = 7;
	public static final int ACTION_SOUND = 9;
	public static final int ACTION_AUTOHIDE = 10;
	public static final int ACTION_OPTIONS_BACK = 11;
	public static final int ACTION_LEFT_FLIPPER = 12;
	
	public static final int ACTION_RIGHT_FLIPPER = 13;
	public static final int ACTION_KICK_LEFT = 14;
	public static final int ACTION_KICK_CENTER = 15;
	public static final int ACTION_KICK_RIGHT = 16;
	public static final int ACTION_START_PAUSE = 17;
	public static final int ACTION_MENU = 18;
	public static final int ACTION_EXIT = 19;
	public static final int ACTION_KEY_CONFIG_BACK = 20;
	public static final int ACTION_HIGHSCORES_BACK = 21;
	public static final int ACTION_HINTS_BACK = 22;
	
	/* Indices of menu items */
	int selectedIndex = 0;
	
	/**
	 * Instance initializers run in textual order, so these two fields must stay above the item
	 * arrays; otherwise the items would be built with 0 width and padding.
	 */
	int menuWidth = 152;
	int menuPadding = 2;
	
	/* Items in various menus */
	MenuItem[] mainMenuItems = {
		new MenuItem(menuWidth, menuPadding, "Start game",	this, ACTION_START_GAME),
		new MenuItem(menuWidth, menuPadding, "Options",		this, ACTION_OPTIONS),
		new MenuItem(menuWidth, menuPadding, "Hints",		this, ACTION_HINTS),		
		new MenuItem(menuWidth, menuPadding, "Highscore",	this, ACTION_HIGHSCORES),
		new MenuItem(menuWidth, menuPadding, "Quit",		this, ACTION_QUIT)
	};
	/**
	 * The hint values are read from GameConfig when the menu is built; refreshLabels keeps them
	 * current afterwards.
	 */
	MenuItem[] optionsMenuItems = {
		new MenuItem(menuWidth, menuPadding, "Key config",						this, ACTION_KEY_CONFIG),
		new MenuItem(menuWidth, menuPadding, "Table angle",	(GameConfig.tableAngle)+"°",		this, ACTION_TABLE_ANGLE),
		new MenuItem(menuWidth, menuPadding, "Balls",		""+(GameConfig.ballCount),			this, ACTION_BALLS),
		new MenuItem(menuWidth, menuPadding, "Sound",		""+((GameConfig.soundEnabled ? "on":"off")), this, ACTION_SOUND),
		new MenuItem(menuWidth, menuPadding, "Autohide display",	""+((GameConfig.hintsEnabled ? "on":"off")), this, ACTION_AUTOHIDE),
		new MenuItem(menuWidth, menuPadding, true), // Drawn spacer
		new MenuItem(menuWidth, menuPadding, "Main menu",	this, ACTION_OPTIONS_BACK)
	};
	/* Controls menu */
	MenuItem[] controlItems = {		
		new MenuItem(menuWidth, menuPadding, true, "Left flipper",		GameConfig.keyName(GameConfig.soft1Code),		this, ACTION_LEFT_FLIPPER),
		new MenuItem(menuWidth, menuPadding, true, "Right flipper",		GameConfig.keyName(GameConfig.soft2Code),		this, ACTION_RIGHT_FLIPPER),
		new MenuItem(menuWidth, menuPadding, true, "Kick from left",	GameConfig.keyName(GameConfig.leftCode),		this, ACTION_KICK_LEFT),
		new MenuItem(menuWidth, menuPadding, true, "Kick centered",		GameConfig.keyName(GameConfig.upCode),			this, ACTION_KICK_CENTER),
		new MenuItem(menuWidth, menuPadding, true, "Kick from right",	GameConfig.keyName(GameConfig.rightCode),		this, ACTION_KICK_RIGHT),
		new MenuItem(menuWidth, menuPadding, true, "Start/Pause",		GameConfig.keyName(GameConfig.soft3Code),		this, ACTION_START_PAUSE),		
		new MenuItem(menuWidth, menuPadding, true, "Menu",				GameConfig.keyName(GameConfig.starCode),		this, ACTION_MENU),
		new MenuItem(menuWidth, menuPadding, true, "Exit",				GameConfig.keyName(GameConfig.hashCode),		this, ACTION_EXIT),
		new MenuItem(menuWidth, menuPadding, "Options menu",this, ACTION_KEY_CONFIG_BACK)
	};
	/* Highscores menu */
	MenuItem[] highscoreItems = {
		new MenuItem(menuWidth, menuPadding, false, "- Highscores -"),
		new MenuItem(menuWidth, menuPadding,false),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, false),
		new MenuItem(menuWidth, menuPadding, "Main menu",this, ACTION_HIGHSCORES_BACK)
	};
	
	/* Hints menu */
	MenuItem[] hintItems = {
		new MenuItem(menuWidth, menuPadding-1, "• Shoot ramps multiple times"),
		new MenuItem(menuWidth, menuPadding-1, "• Hit all letters to fill board"),
		new MenuItem(menuWidth, menuPadding-1, "• Shoot curve to fill KICKER"),
		new MenuItem(menuWidth, menuPadding-1, "• Light FLIP to fill HALFPIPE"),
		new MenuItem(menuWidth, menuPadding-1, "• Do these fills to get specials"),
		new MenuItem(menuWidth, menuPadding-1, "• Hit bumpers on B. MADNESS"),
		new MenuItem(menuWidth, menuPadding-1, "• Shoot ramps on PIPE TRICKS"),
		new MenuItem(menuWidth, menuPadding-1, "• Hit lit letters on D. VULTURES"),
		new MenuItem(menuWidth, menuPadding-1, "Main menu",this, ACTION_HINTS_BACK)
	};
	
	/**
	 * The menu starts on the main list with the cursor on its first item.
	 */
	MenuItem[] currentItems = mainMenuItems;
	/**
	 * When non-null, the next key press is stored as this item's binding instead of moving the
	 * cursor.
	 */
	MenuItem pendingItem;
	
	GameScreen view;
	Pinball owner;
	Image background;
		
	public void handleKey(int key) {
		// Every key is captured here, including the up, down and select codes, so any key can be
		// bound.
		if(pendingItem != null) {
			switch(pendingItem.kind) {
				case ACTION_LEFT_FLIPPER:
					GameConfig.soft1Code = key;
					break;
				case ACTION_RIGHT_FLIPPER:
					GameConfig.soft2Code = key;
					break;
				case ACTION_KICK_LEFT:
					GameConfig.leftCode = key;
					break;
				case ACTION_KICK_CENTER:
					GameConfig.upCode = key;
					break;
				case ACTION_KICK_RIGHT:
					GameConfig.rightCode = key;
					break;
				case ACTION_START_PAUSE:
					GameConfig.soft3Code = key;
					break;
				case ACTION_MENU:
					GameConfig.starCode = key;
					break;
				case ACTION_EXIT:
					GameConfig.hashCode = key;
					break;
			}
			// Shows the new key's name next to the item and leaves capture mode.
			pendingItem.setHint(GameConfig.keyName(key));
			pendingItem = null;
		
			view.repaint();
			return;
		}
		
		switch(key) {			
			// These raw codes are fixed and do not use the configurable GameConfig key codes.
			case -1: // up
				// Steps past items whose autoSize is false and wraps at both ends, so pressing up
				// at index 0 lands on the last selectable item.
				do {
					selectedIndex--;
					if(selectedIndex < 0)
						selectedIndex = currentItems.length-1;
				} while(currentItems[selectedIndex].autoSize == false);
				
				view.repaint();
				break;
			case -2: // down
				do {
					selectedIndex++;
					if(selectedIndex >= currentItems.length)
						selectedIndex = 0;
				} while(currentItems[selectedIndex].autoSize == false);
				view.repaint();
				break;
			case -5: // select
				activate(currentItems[selectedIndex]);
				break;
		}
	}

	public void keyReleased(int keyCode) {
	}

	
	/**
	 * Rows 2 to 4 of highscoreItems show the top three scores for the current setting. If there
	 * are fewer than three, the remaining rows keep their earlier text.
	 */
	public void refreshLabels() {
		optionsMenuItems[1].setHint(GameConfig.tableAngle+"°");
		optionsMenuItems[2].setHint(""+(GameConfig.ballCount));
		optionsMenuItems[3].setHint(""+(GameConfig.soundEnabled ? "on":"off"));
		optionsMenuItems[4].setHint(""+(GameConfig.hintsEnabled ? "on":"off"));
		
		ObjectList scores = HighscoreStore.getTopScores();
		Font bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
		for(int i = 0; i < 3 && i < scores.size(); i++) {
			String scoreText = HighscoreStore.formatScore(((HighscoreEntry)scores.get(i)).score);
			
			String nameText= (i+1)+". "+((HighscoreEntry)scores.get(i)).name;
			
			//Abbreviate playernames to fit (based on pixelwidth)
			while(bodyFont.stringWidth(scoreText+nameText) + 2*menuPadding > menuWidth)
				nameText = nameText.substring(0, nameText.length()-1);
			
			
			highscoreItems[i+2].setHint(scoreText);
			
			highscoreItems[i+2].setLabel(nameText);
		}
	}
	
	public void paint(javax.microedition.lcdui.Graphics graphics) {
		int i;
		
		graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		// Spacing uses font height plus 2, but centering uses the plain font height. For example,
		// with 5 items and a 14-pixel font the list starts at 118 - 35 - 7 = 76 and the rows are
		// 16 pixels apart.
		int itemHeight = graphics.getFont().getHeight()+2;
		// Centres the 152-pixel menu on the screen; on a 176-pixel-wide view, menuLeft is 88 - 76
		// - 1 = 11.
		int menuLeft = ((view.getWidth()>>1) - (menuWidth>>1)-1);
		int menuTop = 118 - (((currentItems.length * graphics.getFont().getHeight())) >> 1);
		
		menuTop -= (graphics.getFont().getHeight() >> 1);
		
		//Refresh labels
		refreshLabels();
		for(i = 0; i < currentItems.length; i++) {			
			currentItems[i].paint(graphics, menuLeft, menuTop+(i*itemHeight), (i==selectedIndex));
		}
	}
	
	/**
	 * Places the cursor on the first item whose autoSize is true. If there is none, the index
	 * equals the array length.
	 */
	public void setItems(MenuItem[] items) {
		int i;
		//Cursor on first selectable index
		for(i = 0; i < items.length && items[i].autoSize == false; i++);
		selectedIndex = i;
		setItemsAt(items, selectedIndex);
	}
	
	/**
	 * Used when returning to the main menu so the cursor lands on the item that opened the
	 * submenu: 1 for Options, 2 for Hints, 3 for Highscore.
	 */
	public void setItemsAt(MenuItem[] items,int index) {
		currentItems = items;
		selectedIndex = index;
	}
	
	/**
	 * Every action ends with a repaint, which also refreshes the labels. For this reason
	 * ACTION_TABLE_ANGLE needs no setHint of its own.
	 */
	public void activate(MenuItem item) {
		switch(item.kind) {
			case ACTION_START_GAME:
				view.setState(GameScreen.STATE_PLAY);
				break;
			case ACTION_OPTIONS:
				setItems(optionsMenuItems);				
				break;
			
			// Advances ballCount to the next value in ballCounts, wrapping to the first. A
			// value not in the array also lands on index 0.
			case ACTION_BALLS: {
				int i;
				for(i = 0; i < GameConfig.ballCounts.length && GameConfig.ballCounts[i] != GameConfig.ballCount; i++);
				i++;
				if(i >= GameConfig.ballCounts.length)
					i = 0;
				
				GameConfig.ballCount = GameConfig.ballCounts[i];
				
				optionsMenuItems[2].setHint(GameConfig.ballCount+"");
				break;
			}
				
			// Same cycling for tableAngle over tableAngles.
			case ACTION_TABLE_ANGLE: {
				int i;
				for(i = 0; i < GameConfig.tableAngles.length && GameConfig.tableAngles[i] != GameConfig.tableAngle; i++);
				i++;
				if(i >= GameConfig.tableAngles.length)
					i = 0;
				
				GameConfig.tableAngle = GameConfig.tableAngles[i];
				break;
			}

			case ACTION_SOUND: GameConfig.soundEnabled = !GameConfig.soundEnabled; break;
			case ACTION_AUTOHIDE: GameConfig.hintsEnabled = !GameConfig.hintsEnabled; break;
			case ACTION_OPTIONS_BACK: setItemsAt(mainMenuItems,1); break;
				
			// Highscore menu
			case ACTION_HIGHSCORES: setItems(highscoreItems); break;
			// Hints menu
			case ACTION_HINTS: setItems(hintItems); break;
			// Quit
			case ACTION_QUIT: 
				view.setState(GameScreen.STATE_QUIT); 
				break;
			// Controls menu
			case ACTION_KEY_CONFIG: 
				setItems(controlItems); 
				break;
			// Options menu
			case ACTION_KEY_CONFIG_BACK: setItems(optionsMenuItems); break;
			case ACTION_HIGHSCORES_BACK: setItemsAt(mainMenuItems,3); break;
			case ACTION_HINTS_BACK: setItemsAt(mainMenuItems,2); break;
		  case ACTION_LEFT_FLIPPER:
		  case ACTION_RIGHT_FLIPPER:
		  case ACTION_KICK_LEFT:
		  case ACTION_KICK_CENTER:
		  case ACTION_KICK_RIGHT:
		  case ACTION_START_PAUSE:
		  case ACTION_MENU:
		  case ACTION_EXIT:
			  // Only arms capture mode; handleKey writes the binding when the next key arrives.
			  pendingItem = item;
		    break;
		}
		
		
		view.repaint();
	}
}
