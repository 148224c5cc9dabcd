import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen. currentItems is the list being shown. While pendingItem is set, the next key press
 * is stored as a control binding instead of moving the cursor.
 */
public class PinballMenu {

	public PinballMenu(GameScreen newView, Pinball newOwner) throws IOException {
		owner = newOwner;
		view = newView;
		background = Image.createImage("/data/menu_background.gif");
	}
	
	/* Menu item action ids */
	public static final int KEY_NONE = 0;
	public static final int KEY_EXIT = 1;
	public static final int KEY_RIGHT_FLIPPER = 2;
	public static final int KEY_UNUSED_3 = 3;
	public static final int KEY_UNUSED_4 = 4;
	public static final int KEY_UNUSED_5 = 5;
	public static final int KEY_UNUSED_6 = 6;
	public static final int KEY_UNUSED_7 = 7;
	public static final int KEY_UNUSED_9 = 9;
	public static final int KEY_UNUSED_10 = 10;
	public static final int KEY_UNUSED_11 = 11;
	public static final int KEY_BALLS = 12;
	
	public static final int KEY_UNUSED_13 = 13;
	public static final int KEY_LEFT_FLIPPER = 14;
	public static final int KEY_UNUSED_15 = 15;
	public static final int KEY_UNUSED_16 = 16;
	public static final int KEY_UNUSED_17 = 17;
	public static final int KEY_UNUSED_18 = 18;
	public static final int KEY_SOUND = 19;
	public static final int KEY_UNUSED_20 = 20;
	public static final int KEY_UNUSED_21 = 21;
	public static final int KEY_TABLE_ANGLE = 22;
	
	/* Indices of menu items */
	int selectedIndex = 0;
	
	int menuWidth = 152;
	int menuPadding = 2;
	
	/* Items in various menus */
	MenuItem[] mainMenuItems = {
		new MenuItem(menuWidth, menuPadding, "Start game",	this, KEY_NONE),
		new MenuItem(menuWidth, menuPadding, "Options",		this, KEY_EXIT),
		new MenuItem(menuWidth, menuPadding, "Hints",		this, KEY_RIGHT_FLIPPER),		
		new MenuItem(menuWidth, menuPadding, "Highscore",	this, KEY_UNUSED_3),
		new MenuItem(menuWidth, menuPadding, "Quit",		this, KEY_UNUSED_4)
	};
	MenuItem[] optionsMenuItems = {
		new MenuItem(menuWidth, menuPadding, "Key config",						this, KEY_UNUSED_5),
		new MenuItem(menuWidth, menuPadding, "Table angle",	(GameConfig.tableAngle)+"°",		this, KEY_UNUSED_6),
		new MenuItem(menuWidth, menuPadding, "Balls",		""+(GameConfig.ballCount),			this, KEY_UNUSED_7),
		new MenuItem(menuWidth, menuPadding, "Sound",		""+((GameConfig.soundEnabled ? "on":"off")), this, KEY_UNUSED_9),
		new MenuItem(menuWidth, menuPadding, "Autohide display",	""+((GameConfig.hintsEnabled ? "on":"off")), this, KEY_UNUSED_10),
		new MenuItem(menuWidth, menuPadding, true), // Drawn spacer
		new MenuItem(menuWidth, menuPadding, "Main menu",	this, KEY_UNUSED_11)
	};
	/* Controls menu */
	MenuItem[] controlItems = {		
		new MenuItem(menuWidth, menuPadding, true, "Left flipper",		GameConfig.keyName(GameConfig.soft1Code),		this, KEY_BALLS),
		new MenuItem(menuWidth, menuPadding, true, "Right flipper",		GameConfig.keyName(GameConfig.soft2Code),		this, KEY_UNUSED_13),
		new MenuItem(menuWidth, menuPadding, true, "Kick from left",	GameConfig.keyName(GameConfig.leftCode),		this, KEY_LEFT_FLIPPER),
		new MenuItem(menuWidth, menuPadding, true, "Kick centered",		GameConfig.keyName(GameConfig.upCode),			this, KEY_UNUSED_15),
		new MenuItem(menuWidth, menuPadding, true, "Kick from right",	GameConfig.keyName(GameConfig.rightCode),		this, KEY_UNUSED_16),
		new MenuItem(menuWidth, menuPadding, true, "Start/Pause",		GameConfig.keyName(GameConfig.soft3Code),		this, KEY_UNUSED_17),		
		new MenuItem(menuWidth, menuPadding, true, "Menu",				GameConfig.keyName(GameConfig.starCode),		this, KEY_UNUSED_18),
		new MenuItem(menuWidth, menuPadding, true, "Exit",				GameConfig.keyName(GameConfig.hashCode),		this, KEY_SOUND),
		new MenuItem(menuWidth, menuPadding, "Options menu",this, KEY_UNUSED_20)
	};
	/* Highscores menu */
	MenuItem[] highscoreItems = {
		new MenuItem(menuWidth, menuPadding, false, "- Highscores -"),
		new MenuItem(menuWidth, menuPadding,false),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, true, "", ""),
		new MenuItem(menuWidth, menuPadding, false),
		new MenuItem(menuWidth, menuPadding, "Main menu",this, KEY_UNUSED_21)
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
		new MenuItem(menuWidth, menuPadding-1, "Main menu",this, KEY_TABLE_ANGLE)
	};
	
	MenuItem[] currentItems = mainMenuItems;
	MenuItem pendingItem;
	
	GameScreen view;
	Pinball owner;
	Image background;
		
	/**
	 * Handles a key press. If a control row is waiting for a key, any key code, including
	 * navigation codes, becomes its binding and is shown as that row's hint.
	 */
	public void handleKey(int key) {
		if(pendingItem != null) {
			switch(pendingItem.kind) {
				case KEY_BALLS:
					GameConfig.soft1Code = key;
					break;
				case KEY_UNUSED_13:
					GameConfig.soft2Code = key;
					break;
				case KEY_LEFT_FLIPPER:
					GameConfig.leftCode = key;
					break;
				case KEY_UNUSED_15:
					GameConfig.upCode = key;
					break;
				case KEY_UNUSED_16:
					GameConfig.rightCode = key;
					break;
				case KEY_UNUSED_17:
					GameConfig.soft3Code = key;
					break;
				case KEY_UNUSED_18:
					GameConfig.starCode = key;
					break;
				case KEY_SOUND:
					GameConfig.hashCode = key;
					break;
			}
			// The hint is updated even when the item's kind matched none of the cases above.
			pendingItem.setHint(GameConfig.keyName(key));
			pendingItem = null;
		
			((Canvas)view).repaint();
			return;
		}
		
		switch(key) {			
			case -1: // up
				// Rows whose autoSize is false are skipped. Each list shown must hold at least one
				// row with autoSize true, or this loop never ends.
				do {
					selectedIndex--;
					if(selectedIndex < 0)
						selectedIndex = currentItems.length-1;
				} while(currentItems[selectedIndex].autoSize == false);
				
				((Canvas)view).repaint();
				break;
			case -2: // down
				do {
					selectedIndex++;
					if(selectedIndex >= currentItems.length)
						selectedIndex = 0;
				} while(currentItems[selectedIndex].autoSize == false);
				((Canvas)view).repaint();
				break;
			case -5: // select
				activate(currentItems[selectedIndex]);
				break;
		}
	}

	public void keyReleased(int keyCode) {
	}

	
	/**
	 * Runs on every paint, so the hints always reflect GameConfig. The indices 1 to 4 and i+2
	 * depend on the row order in optionsMenuItems and highscoreItems.
	 */
	public void refreshLabels() {
		optionsMenuItems[1].setHint(GameConfig.tableAngle+"°");
		optionsMenuItems[2].setHint(""+(GameConfig.ballCount));
		optionsMenuItems[3].setHint(""+(GameConfig.soundEnabled ? "on":"off"));
		optionsMenuItems[4].setHint(""+(GameConfig.hintsEnabled ? "on":"off"));
		
		ObjectList scores = HighscoreStore.getTopScores();
		Font bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
		// Fills the three score rows from the top scores for the current ball and angle settings.
		// Rows beyond the list's size keep their old text.
		for(int i = 0; i < 3 && i < scores.size(); i++) {
			String scoreText = HighscoreStore.formatScore(((HighscoreEntry)scores.get(i)).score);
			
			String nameText= (i+1)+". "+((HighscoreEntry)scores.get(i)).name+"";
			
			//Abbreviate playernames to fit (based on pixelwidth)
			while(bodyFont.stringWidth(""+scoreText+nameText) + 2*menuPadding > menuWidth)
				nameText = "" + nameText.substring(0, nameText.length()-1);
			
			
			highscoreItems[i+2].setHint(scoreText);
			
			highscoreItems[i+2].setLabel(nameText);
		}
	}
	
	public void paint(javax.microedition.lcdui.Graphics graphics) {
		int i;
		
		graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		int itemHeight = graphics.getFont().getHeight()+2;
		// Centers the 152-pixel menu. For example, a width of 176 gives 88 - 76 - 1 = 11.
		int menuLeft = ((((FullCanvas)view).getWidth()>>1) - (menuWidth>>1)-1);
		// Centers vertically around y 118 by font height. With 5 items and height 12, that is 118
		// - 30 - 6 = 82. Rows are then spaced height + 2 apart.
		int menuTop = 118 - (((currentItems.length * graphics.getFont().getHeight())) >> 1);
		
		menuTop -= (graphics.getFont().getHeight() >> 1);
		
		//Refresh labels
		refreshLabels();
		for(i = 0; i < currentItems.length; i++) {			
			currentItems[i].paint(graphics, menuLeft, menuTop+(i*itemHeight), (i==selectedIndex));
		}
	}
	
	/**
	 * Puts the cursor on the first row with autoSize true. If there is none, the index becomes
	 * items.length.
	 */
	public void setItems(MenuItem[] items) {
		int i;
		//Cursor on first selectable index
		for(i = 0; i < items.length && items[i].autoSize == false; i++);
		selectedIndex = i;
		setItemsAt(items, selectedIndex);
	}
	
	/**
	 * Sets the cursor directly. Returning from a submenu uses this to land on the main-menu row
	 * that opened it.
	 */
	public void setItemsAt(MenuItem[] items,int index) {
		currentItems = items;
		selectedIndex = index;
	}
	
	/**
	 * Runs the action for the item's kind and always repaints afterwards.
	 */
	public void activate(MenuItem item) {
		switch(item.kind) {
			case KEY_NONE:
				view.setState(3);
				break;
			case KEY_EXIT:
				setItems(optionsMenuItems);				
				break;
			
			// Advances ballCount to the next value in ballCounts, wrapping to the first. A
			// value not in the array also lands on index 0.
			case KEY_UNUSED_7: {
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
			case KEY_UNUSED_6: {
				int i;
				for(i = 0; i < GameConfig.tableAngles.length && GameConfig.tableAngles[i] != GameConfig.tableAngle; i++);
				i++;
				if(i >= GameConfig.tableAngles.length)
					i = 0;
				
				GameConfig.tableAngle = GameConfig.tableAngles[i];
				break;
			}

			case KEY_UNUSED_9: GameConfig.soundEnabled = !GameConfig.soundEnabled; break;
			case KEY_UNUSED_10: GameConfig.hintsEnabled = !GameConfig.hintsEnabled; break;
			// Cursor returns to "Options".
			case KEY_UNUSED_11: setItemsAt(mainMenuItems,1); break;
				
			// Highscore menu
			case KEY_UNUSED_3: setItems(highscoreItems); break;
			// Hints menu
			case KEY_RIGHT_FLIPPER: setItems(hintItems); break;
			// Quit
			case KEY_UNUSED_4: 
				view.setState(4); 
				break;
			// Controls menu
			case KEY_UNUSED_5: 
				setItems(controlItems); 
				break;
			// Options menu
			case KEY_UNUSED_20: setItems(optionsMenuItems); break;
			case KEY_UNUSED_21: setItemsAt(mainMenuItems,3); break;
			case KEY_TABLE_ANGLE: setItemsAt(mainMenuItems,2); break;
		  case KEY_BALLS:
		  case KEY_UNUSED_13:
		  case KEY_LEFT_FLIPPER:
		  case KEY_UNUSED_15:
		  case KEY_UNUSED_16:
		  case KEY_UNUSED_17:
		  case KEY_UNUSED_18:
		  case KEY_SOUND:
			  // Arms key capture. The next handleKey call stores the binding.
			  pendingItem = item;
		    break;
		}
		
		
		((Canvas)view).repaint();
	}
}
