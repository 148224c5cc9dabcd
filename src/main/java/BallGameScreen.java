import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The gameplay screen of the Boarder's Ball pinball game.
 * <p>
 * This entity owns and coordinates the major gameplay elements: the grid-based collision system,
 * the ball physics, nudging and tilting, scoring, bonus lights and input handling. It updates
 * the physics of the ball each frame and resolves collisions against walls, shots and circles.
 * <p>
 * BallGameScreen draws to an off-screen buffer holding the whole level and composites that
 * buffer onto the visible canvas, scrolling the view to follow the ball. It also
 * manages the demo timeout, the pause overlay, and the text-entry flow for a new high score.
 * Extends {@code Actor} for general gameplay entity behavior.
 */
public class BallGameScreen extends Actor {
	// Game modes/states
	static public final int STATE_IDLE =	0;
	static public final int STATE_TITLE =	1;
	static public final int STATE_LEVEL =	2;
	static public final int STATE_PAUSED =	3;
	static public final int STATE_HIGHSCORE=4;
	static public final int STATE_BONUS =	5;
	static public final int STATE_DEMO =	6;
	static public final int STATE_OVER =	7;
	static public final int STATE_QUIT =	8;
	static public final int STATE_LIMIT =	9;

	static public final int MAX_LEVEL_TIME =400;
	static public final int LEVEL_COUNT = 10;
	
	int tiltLimit;		// the table tilts when the timer exceeds twice this value
	int warningThreshold;	// above this timer value, a warning is shown
	int timerStep;		// added to the timer on every nudge
	int minScoreGain;		// minimum score gain needed to avoid a free re-shot
	int lastScore = 0;	// score when the current ball was set up
	long restartDelay;	// time after launch in which a lost ball is shot again
	long startTime = 0;	// when the ball was launched
	
	Ship ball;			// the ball
	Vec2 startPoint;	// where is the ball set at round start
	Vec2 launchPoint;	// base launch direction
	Vec2 launchVector = new Vec2(); // launch velocity for the current level
	Vec2 inputVector = new Vec2();	// applied when the ball is nudged
	Vec2 nudgeLeft = new Vec2(-65536L, -65536L);
	Vec2 nudgeUp = new Vec2(0L, -65536L);
	Vec2 nudgeRight = new Vec2(65536L, -65536L);
	
	int levelIndex;			// world layer the ball belongs to
	int nudgeStrength = 131072;	// nudge strength
    int timerValue = 0;		// nudge counter, decreases every update
	int ballsPerGame;		// number of balls per game
	int multiplier = 1;		// bonus multiplier
	int levelWidth;			// level width in pixels
	int levelHeight;		// level height in pixels
	int viewWidth;			// viewport width onscreen
	int viewHeight;			// viewport height onscreen
	int cameraX = 0;		// camera position
	int cameraY = 0;		// when pointing into level, these will be > 0
	int scrollMarginX;		// how much to leave space to edges of viewport
	int scrollMarginY;		// how much to leave space to edges of viewport
	int scrollSpeed;		// maximum camera movement during a frame
	int maxScrollY;			// highest camera position values, for clamping
	int maxScrollX;			// highest camera position values, for clamping
	int introCounter = 0;	// drives the camera Lissajous figure in intro mode
	int flashIndex = 0;		// where are we at animating the linear flasher light
	int cellSize = 0;		// width of a collision grid cell
	int overlayCellSize = 0;
	long remainingDistance; // how much motion is left for this physics iteration
	long bestDistance;		// shortest distance if multiple objects to check
	Vec2 pushVector = new Vec2();		// new velocity of the ball after it hits a collider
	Vec2 tmpVector = new Vec2();		// temporary values for various operations
	Vec2 tmpVector3 = new Vec2();		// used for ball collisions
	Vec2 tmpVector2 = new Vec2();		// used for ball collisions
	Vec2 workVector = new Vec2();		// temporary values for various operations
	Vec2 workVector2 = new Vec2();		// temporary values for various operations
	Vec2 hitCell;			// offset subtracted from the ball position on a hit
	Vec2 hitPoint = null;	// correction for hits on the inside of a flipped shot
	Region hitObject;		// nearest collider found in this pass
	Region lastHit;
    TimedEventGroup timerBarA;
    TimedEventGroup timerBarB;
    TimedEventGroup flashBar;	// animated in intro mode
    TimedEventGroup bonusBar;
    TimedEventGroup timerBar;
    TimedEventGroup sideBar;
    TimedEventGroup messageBar;
    CountdownTimer bonusCounter;// bonus points collected during the ball
    TargetToggle bonusFlag1;
    TargetToggle bonusFlag2;
    TargetToggle bonusFlag3;

	boolean playing = false;
	boolean paused = false;
	boolean shootAgainPending = false;
	boolean roundEnding = false;
	boolean demoMode = false;
	boolean launchPending = false;
	boolean hitPending = false;		// from key
	boolean gravityOn = true;			// apply the current world's gravity vector to the velocity each update
	boolean inputLocked = false;
	boolean inputToBoard = false;	// textentry vs. keys
	
	GameScreen canvas;		// needed for painting and redrawing
    ScrollingTicker hud;	// onscreen display of most info
    ScoreLabel scoreBoard;	// onscreen score display
    ScoreLabel tiltMessage = new ScoreLabel("-  T  I  L  T  -", 0, 0, true, true, true, false);
    ScoreLabel shootAgainMessage = new ScoreLabel("SHOOT AGAIN", 0, 0, true, true, false, false);
    Image logoImage = null;		// logo, visible when paused
    Image levelBuffer = null;	// to render the level to, and draw onscreen with scrolling
    Graphics bufferGraphics;	// to render the entire level

    Sound soundStart;
    Sound soundBounce;

    TextEntry nameEntry;	// onscreen name entry when the player has a high score
    
    /** Empty constructor for saving/loading state. */
    public BallGameScreen() { }

    /**
     * Constructs the BallGameScreen.
     * 
     * @param canvas You need to pass it the active game screen, so it can repaint the display from here
     * @throws IOException 
     */
    public BallGameScreen(GameScreen canvas) throws IOException {
    	super(null, 0);
        this.typeId = 26;
        this.canvas = canvas;
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
		scoreBoard = new ScoreLabel(0);
		hud = new ScrollingTicker(scoreBoard, viewWidth);
    	scoreBoard.setTrigger(hud);

    	// Each bar group starts empty here.
    	timerBarA = new TimedEventGroup();
    	timerBarB = new TimedEventGroup();
    	flashBar = new TimedEventGroup();
    	timerBar = new TimedEventGroup();
    	bonusBar = new TimedEventGroup();
    	sideBar = new TimedEventGroup();
    	messageBar = new TimedEventGroup();
    	bonusCounter = new CountdownTimer(null, 0, 0, true, false);
    	buildTable();

        // The ball may move within one eighth of the view around its center before the camera
        // follows. For a 176-pixel-wide view that is 22 pixels.
        scrollMarginX = viewWidth / 8;	// scroll when the ball leaves the middle of the view
        scrollMarginY = viewHeight / 8;
        scrollSpeed = (int)(ball.maxSpeed >> 16);
        maxScrollX = levelWidth - viewWidth;
        maxScrollY = levelHeight - viewHeight;
        cellSize = (int)(ball.maxSpeed >> 16) + (int)(ball.radius >> 16);
        overlayCellSize = (int)(ball.radius >> 14);
        
    	// Grids extend 100 pixels below the level height, so cells exist for positions under the
    	// bottom edge.
    	for (int i = 0; i < GameWorld.instances.size(); i++) {
        	// Build the grid based on static objects
        	((GameWorld) GameWorld.instances.get(i)).buildStaticGrid(levelWidth, levelHeight + 100, cellSize);
        	// Build the grid based on moving objects
        	((GameWorld) GameWorld.instances.get(i)).buildDynamicGrid(levelWidth, levelHeight + 100, overlayCellSize);
    	}


    	// Build offscreen world image
        levelBuffer = Image.createImage(levelWidth, levelHeight);
		// drawWorld paints into bufferGraphics, so the buffer must exist first.
		bufferGraphics = levelBuffer.getGraphics();
		drawWorld();
        returnToTitle();
	}
    

    /**
     * Builds the snowboard table: its two layers, the ball, walls, flippers, lamps, targets and
     * the modes wired to the bar groups. Only the table writer runs this; the game loads the
     * result from table.bin. Coordinates are pixels of the 176 x 320 level.
     */
    private void buildTable() throws IOException {
    	levelWidth = 176;
    	levelHeight = 320;
    	GameWorld field = new GameWorld(this, new AnimatedSprite(loadImage("/data/Snowboard/background.gif"), levelWidth, levelHeight, null));
    	GameWorld rampLayer = new GameWorld(this);
    	Image lampImage = loadImage("/data/Snowboard/lamp.gif");
    	Image flipperImage = loadImage("/data/Snowboard/flipper.gif");
    	logoImage = loadImage("/data/Snowboard/logo.gif");
    	soundStart = loadSound("/data/Snowboard/start.wav");
    	soundBounce = loadSound("/data/Snowboard/bounce.wav");
    	Sound bumperSound = loadSound("/data/Snowboard/bumper.wav");
    	Sound slingSound = loadSound("/data/Snowboard/sling.wav");
    	Sound flipperSound = loadSound("/data/Snowboard/flipper.wav");

    	// The ball rests at the foot of the plunger lane and is launched straight up.
    	ball = new Ship(4 << 16, 24 << 16, new AnimatedSprite(loadImage("/data/Snowboard/ball.gif"), 8, 8, -4, -4, null));
    	startPoint = at(165, 313);
    	launchPoint = new Vec2(0, -65536);
    	levelIndex = 0;
    	// Two quick nudges warn, a third tilts; the tilt wears off after about six seconds.
    	timerStep = 60;
    	warningThreshold = 90;
    	tiltLimit = 75;
    	minScoreGain = 500;
    	restartDelay = 5000;

    	// Lamps: frame 0 unlit, frame 1 lit.
    	TargetToggle[] laneLamps = { lamp(field, lampImage, 56, 40), lamp(field, lampImage, 84, 40), lamp(field, lampImage, 112, 40) };
    	TargetToggle[] vultureLamps = { lamp(field, lampImage, 52, 126), lamp(field, lampImage, 92, 126), lamp(field, lampImage, 72, 156) };
    	bonusFlag1 = lamp(field, lampImage, 60, 204);
    	bonusFlag2 = lamp(field, lampImage, 76, 204);
    	bonusFlag3 = lamp(field, lampImage, 92, 204);
    	TargetToggle jackpotLamp = lamp(field, lampImage, 24, 120);

    	// Walls: the outer wall on both sides of the arch, the plunger lane and the inlane guides.
    	long wallBounce = 32768;
    	field.addObject(new BallPath(field, new Vec2[] { at(4, 316), at(4, 210), at(24, 170), at(4, 130), at(4, 96) }, wallBounce, false));
    	field.addObject(new BallPath(field, new Vec2[] { at(172, 96), at(172, 318), at(158, 318) }, wallBounce, false));
    	field.addObject(new BallPath(field, new Vec2[] { at(158, 318), at(158, 120), at(156, 120), at(156, 130), at(136, 170), at(156, 210), at(156, 318) }, wallBounce, false));
    	field.addObject(new BallPath(field, new Vec2[] { at(16, 230), at(16, 316), at(44, 294) }, wallBounce, false));
    	field.addObject(new BallPath(field, new Vec2[] { at(116, 294), at(144, 316), at(144, 230) }, wallBounce, false));
    	// The bump's tip is round: a fast ball can pass between the ends of its two walls.
    	field.addObject(new SoundEvent(field, at(24, 170), 3 << 16, wallBounce));
    	// The arch joins the plunger lane to the playfield. The arches are of straight walls, since
    	// a ball that grazes the inside of a round one can leave through it.
    	field.addObject(new BallPath(field, new Vec2[] { at(4, 96), at(15, 54), at(46, 23), at(88, 12), at(130, 23), at(161, 54), at(172, 96) }, 39322, false));

    	// Modes: completing the lanes starts the one that the slingshots chose.
    	Chooser modes = new Chooser();
    	field.addObject(new BallPath(field, at(44, 294), at(16, 230), 2 << 16, modes, Chooser.NEXT, slingSound));
    	field.addObject(new BallPath(field, at(144, 230), at(116, 294), 2 << 16, modes, Chooser.PREV, slingSound));
    	LightSequence lanes = new LightSequence(modes, Chooser.SELECT, 3, 0, 7);
    	lanes.setLights(new ObjectList(laneLamps));
    	lanes.setOutput(scoreBoard, 5000);
    	lanes.setAutoRepeat(true);
    	lanes.setBlinking(true);
    	for (int i = 0; i < 3; i++) {
    		field.addObject(new DelayedTrigger(field, at(70 + i * 28, 52), at(50 + i * 28, 52), lanes, i));
    	}

    	// Flippers: each flip rotates the lit lanes.
    	field.addObject(new MovingBall(this, flipperSound, lanes, LightSequence.EVENT_ON, new AnimatedSprite(flipperImage, 32, 36, -5, -18, null), at(48, 292), 26 << 16, 5 << 16, 3 << 16, false, -30 << 16, 30 << 16, 20 << 16, 3000, 32768));
    	field.addObject(new MovingBall(this, flipperSound, lanes, LightSequence.EVENT_OFF, new AnimatedSprite(flipperImage, 32, 36, -27, -18, null), at(112, 292), 26 << 16, 5 << 16, 3 << 16, true, 210 << 16, 150 << 16, 20 << 16, 3000, 32768));
    	field.addObject(new CarryOverTrigger(field, at(156, 314), at(4, 314), 0, this, 6));

    	// Dodge vultures: the bumper gates are open while the dodge game runs.
    	DodgeGame dodge = new DodgeGame(this, hud, messageBar);
    	dodge.setVultures(new ObjectList(vultureLamps));
    	ToggleTrigger[] gates = new ToggleTrigger[3];
    	for (int i = 0; i < 3; i++) {
    		gates[i] = new ToggleTrigger(dodge, i, false, false);
    		messageBar.addEvent(gates[i], ToggleTrigger.STOP);
    	}
    	bonusBar.addEvent(dodge, DodgeGame.STOP);
    	modes.addOption(new TimedEventGroup(dodge, DodgeGame.NONE, gates[0], ToggleTrigger.NONE, gates[1], ToggleTrigger.NONE, gates[2], ToggleTrigger.NONE), 0);
    	TargetGroup laneLabels = new TargetGroup(hud, new ScoreLabel("LANE BONUS", 40, 0, true, true, false, false));
    	laneLabels.addItem(new ScoreLabel("250,000", 30, 0, false, true, false, false));
    	modes.addOption(new TimedEventGroup(scoreBoard, 250000, laneLabels, 0), 0);

    	// Bumpers, under the vulture lamps, feed the score, the bonus, the jackpot and the gates.
    	JackpotController jackpot = new JackpotController(jackpotLamp, this, hud);
    	for (int i = 0; i < 3; i++) {
    		Vec2 center = at(vultureLamps[i].target.originX + 4, vultureLamps[i].target.originY + 4);
    		field.addObject(new SoundEvent(field, center, 8 << 16, 3 << 16, new TimedEventGroup(scoreBoard, 1000, bonusCounter, 100, jackpot, 500, gates[i], 1), 0, bumperSound));
    	}

    	// Holes hold the ball while their labels run, then kick it back down.
    	field.addObject(new CarryOverTrigger(field, at(20, 110), at(36, 110), 6 << 16, jackpot, JackpotController.EVENT_OPEN));
    	BonusWheel wheel = new BonusWheel(this, hud);
    	field.addObject(new CarryOverTrigger(field, at(120, 110), at(136, 110), 6 << 16, wheel, BonusWheel.EVENT_ACTIVATE));

    	// The wheel's extra ball closes the left outlane until the next ball.
    	DelayedTrigger sideGate = new DelayedTrigger(field, at(16, 250), at(4, 250), null, 0);
    	field.addObject(sideGate);
    	ToggleTrigger2 gateSwitch = new ToggleTrigger2((Region)sideGate.listeners.get(0));
    	sideBar.addEvent(gateSwitch, 1);
    	timerBar.addEvent(gateSwitch, 0);

    	// The title screen flashes these; GoalMenu adds its goal options as the sixth.
    	LightSequence multipliers = new LightSequence(null, 0, 3, 0, 7);
    	multipliers.setLights(new ObjectList(new Object[] { bonusFlag1, bonusFlag2, bonusFlag3 }));
    	LightSequence vultures = new LightSequence(null, 0, 3, 0, 7);
    	vultures.setLights(new ObjectList(vultureLamps));
    	flashBar.addEvent(lanes, LightSequence.EVENT_RESTORE);
    	flashBar.addEvent(multipliers, LightSequence.EVENT_RESTORE);
    	flashBar.addEvent(vultures, LightSequence.EVENT_RESTORE);
    	flashBar.addEvent(wheel, BonusWheel.EVENT_RESET);
    	flashBar.addEvent(dodge, DodgeGame.STOP);
    	GoalMenu goals = new GoalMenu(null, 0, this, hud, scoreBoard);
    	// A new game also starts without the last game's bonus and ramp count.
    	CountdownTimer rampCount = new CountdownTimer(goals, 0, 3, true);
    	flashBar.addEvent(bonusCounter, CountdownTimer.EVENT_RESET);
    	flashBar.addEvent(rampCount, CountdownTimer.EVENT_RESET);

    	// Ramp: up the right channel of the upper layer, over its arch and down the left one.
    	CounterTrigger toTable = new CounterTrigger(0);
    	// The mouth is narrower than the channel by the ball's radius on each side, so a ball that
    	// goes up is between the channel's walls.
    	field.addObject(new DelayedTrigger(field, at(124, 200), at(136, 200), new CounterTrigger(1), 0));
    	rampLayer.addObject(new BallPath(rampLayer, new Vec2[] { at(20, 130), at(28, 100), at(50, 78), at(80, 70), at(110, 78), at(132, 100), at(140, 130) }, wallBounce, false));
    	rampLayer.addObject(new SoundEvent(rampLayer, at(80, 130), 40 << 16, wallBounce, 0, 179 << 16, false));
    	rampLayer.addObject(new BallPath(rampLayer, at(20, 210), at(20, 130), wallBounce));
    	rampLayer.addObject(new BallPath(rampLayer, at(140, 130), at(140, 210), wallBounce));
    	rampLayer.addObject(new BallPath(rampLayer, new Vec2[] { at(40, 130), at(40, 210), at(120, 210), at(120, 130) }, wallBounce, false));
    	// A ball that rolls back out of the ramp returns to the playfield. The line lies below the
    	// point where the mouth lifts the ball, so a ball that turns back at once also crosses it.
    	rampLayer.addObject(new DelayedTrigger(rampLayer, at(140, 210), at(120, 210), toTable, 0));
    	TargetGroup rampLabels = new TargetGroup(hud, new ScoreLabel("RAMP", 30, 0, false, true, false, false));
    	rampLabels.addItem(new ScoreLabel("10,000", 30, 0, false, true, false, false));
    	TimedEventGroup rampExit = new TimedEventGroup(toTable, 0, scoreBoard, 10000, rampLabels, 0, new SoundEffect(loadSound("/data/Snowboard/ramp.wav")), 1, rampCount, 1);
    	rampLayer.addObject(new DelayedTrigger(rampLayer, at(40, 200), at(20, 200), rampExit, 0));

    	hud.setFallback(new ObjectList(new Object[] { new ScoreLabel("SNOWBOARD TABLE", 100), new ScoreLabel("PRESS SELECT", 100) }));
    	// The demo ends after 9000 frames on the table.
    	canvas.register(new CountdownTimer(this, 8, 9000, true));
    }

    /** A point of the level, given in whole pixels. */
    private Vec2 at(int x, int y) {
    	return new Vec2(x << 16, y << 16);
    }

    /** An 8 x 8 lamp overlay of the world, unlit at first. */
    private TargetToggle lamp(GameWorld layer, Image image, int x, int y) {
    	AnimatedSprite sprite = new AnimatedSprite(image, 8, 8, x, y, null);
    	layer.addObject(sprite);
    	return new TargetToggle(this, sprite, 1, 0);
    }

    /** Images are stored in the archive by name. */
    private Image loadImage(String path) throws IOException {
    	Image image = Image.createImage(path);
    	new ResourceEntry(image, path);
    	return image;
    }

    /** Sounds are stored by name and read the way ResourceEntry reads them back. */
    private Sound loadSound(String path) throws IOException {
    	InputStream stream = path.getClass().getResourceAsStream(path);
    	byte[] content = new byte[32768];
    	for (int size = 0, n; (n = stream.read(content, size, content.length - size)) > 0; size += n);
    	stream.close();
    	Sound sound = new Sound(content, 5);
    	new ResourceEntry(sound, path);
    	return sound;
    }

	/** Loads from a given SaveReader */
    public void load(SaveReader stream) throws IOException {
    	// Fields are read in exactly the order save writes them. Any change here needs the same
    	// change in save.
    	super.load(stream);
        this.canvas = GameScreen.instance;
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
		levelWidth = stream.readInt();
		levelHeight = stream.readInt();
        maxScrollX = levelWidth - viewWidth;
        maxScrollY = levelHeight - viewHeight;

		hud = (ScrollingTicker) stream.readObject();
		// The score board is not stored on its own. It is taken from the restored ticker, so both
		// refer to the same object.
		scoreBoard = hud.home;	// after reading hud, get scoreboard from it

		timerBarA = (TimedEventGroup) stream.readObject();
		timerBarB = (TimedEventGroup) stream.readObject();
		flashBar = (TimedEventGroup) stream.readObject();
		timerBar = (TimedEventGroup) stream.readObject();
		bonusBar = (TimedEventGroup) stream.readObject();
		messageBar = (TimedEventGroup) stream.readObject();
		sideBar = (TimedEventGroup) stream.readObject();
		bonusCounter = (CountdownTimer) stream.readObject();// read BonusCounter
		bonusFlag1 = (TargetToggle) stream.readObject();
		bonusFlag2 = (TargetToggle) stream.readObject();
		bonusFlag3 = (TargetToggle) stream.readObject();

		logoImage = (Image)stream.readObject();
		soundStart = (Sound) stream.readObject();
		soundBounce = (Sound) stream.readObject();

		GameWorld.instances = stream.readObjectList();
		MovingBall.instances = stream.readObjectList();

    	startPoint = stream.readLocation();
    	launchPoint = stream.readLocation();
    	
    	levelIndex = stream.readInt();
    	// ball is read before the derived values below, which all depend on its maxSpeed and
    	// radius.
    	ball = (Ship) stream.readObject();
    	tiltLimit = stream.readInt();
    	warningThreshold = stream.readInt();
    	timerStep = stream.readInt();
    	minScoreGain = stream.readInt();
    	restartDelay = stream.readLong();
        
		canvas.objects = stream.readObjectList();	// read actors
        
        
        scrollMarginX = viewWidth / 8;
        scrollMarginY = viewHeight / 8;
        // Derived values are recomputed instead of stored. maxSpeed and radius are 16.16 fixed
        // point, so >> 16 gives whole pixels. radius >> 14 is four times radius in pixels: radius
        // 5.0 gives overlayCellSize 20.
        scrollSpeed = (int)(ball.maxSpeed >> 16);
        // A cell spans the maximum travel per frame plus the ball radius. With maxSpeed 8.0 and
        // radius 5.0, cells are 13 pixels wide.
        cellSize = (int)(ball.maxSpeed >> 16) + (int)(ball.radius >> 16);
        overlayCellSize = (int)(ball.radius >> 14);

    	// Build offscreen world image
        levelBuffer = Image.createImage(levelWidth, levelHeight);
		bufferGraphics = levelBuffer.getGraphics();

        // A restored game always resumes at the title screen.
        returnToTitle();
    }
    
    
	/** Saves into a given StateWriter */
    public void save(StateWriter stream) throws IOException {
    	// The write order must mirror load exactly.
    	super.save(stream);
		stream.writeInt(levelWidth);
		stream.writeInt(levelHeight);
		stream.writeHash(hud);
		stream.writeHash(timerBarA);
		stream.writeHash(timerBarB);
		stream.writeHash(flashBar);
		stream.writeHash(timerBar);
		stream.writeHash(bonusBar);
		stream.writeHash(messageBar);
		stream.writeHash(sideBar);
		stream.writeHash(bonusCounter);
		stream.writeHash(bonusFlag1);
		stream.writeHash(bonusFlag2);
		stream.writeHash(bonusFlag3);
		stream.writeHash(logoImage);
		stream.writeHash(soundStart);
		stream.writeHash(soundBounce);
		stream.writeObjectList(GameWorld.instances);
		stream.writeObjectList(MovingBall.instances);
    	
    	stream.writeVec(startPoint);
    	stream.writeVec(launchPoint);
    	
    	stream.writeInt(levelIndex);
    	stream.writeHash(ball);
    	stream.writeInt(tiltLimit);
    	stream.writeInt(warningThreshold);
    	stream.writeInt(timerStep);
    	stream.writeInt(minScoreGain);
    	stream.writeLong(restartDelay);
        
        stream.writeObjectList(canvas.objects);
    }


    /** Fills the level render buffer with the worlds and the moving balls. */
    public void drawWorld() {
    	paintRegion(0, 0, levelWidth, levelHeight, false);
        for(int i = 0; i < MovingBall.instances.size(); i++) {
            ((MovingBall) MovingBall.instances.get(i)).paint(bufferGraphics, 0, 0);
        }
    }


    /** 
     * Receives key presses from the canvas.
     * @param key The keycode which was pressed
     */
    public void keyPressed(int key) {
    	// While locked, every key is ignored, including star and hash.
    	if (inputLocked) return;
    	if (inputToBoard && nameEntry != null) {
    		nameEntry.pressKey(key);
    		return;
    	}
    	// At the title, while paused or after a tilt, only the third soft key acts here: it starts
    	// a game or toggles pause. Star and hash below still apply.
    	if (!playing || paused || roundEnding) {
    		if (key == GameConfig.soft3Code) {
    			if (!playing) startNewGame();
    			else togglePause();
    		}
    	}
    	else {
    		// Soft keys 1 and 2 drive MovingBall instances 0 and 1, so at least two must exist.
    		if (key == GameConfig.soft1Code) ((MovingBall) MovingBall.instances.get(0)).onTick();
    		else if (key == GameConfig.soft2Code) ((MovingBall) MovingBall.instances.get(1)).onTick();
    		else if (key == GameConfig.leftCode) {
    			// Left nudges up and to the left, with (-1, -1) scaled by nudgeStrength. Up nudges
    			// straight up with (0, -1), and right nudges up and to the right.
    			inputVector.set(nudgeLeft).scale(nudgeStrength);
    			onBallHit(true);
    		}
    		else if (key == GameConfig.upCode) {
    			inputVector.set(nudgeUp).scale(nudgeStrength);
    			onBallHit(true);
    		}
    		else if (key == GameConfig.rightCode) {
    			inputVector.set(nudgeRight).scale(nudgeStrength);
    			onBallHit(true);
    		}
    		else if (key == GameConfig.soft3Code) {
    			// The ball launches only while its own layer is current; on any other layer this
    			// key toggles pause.
    			if (GameWorld.currentIndex == levelIndex) {
    				if (roundEnding) {
    					roundEnding = false;
    					hud.advance();
    				}
    				startPlay();
    			}
    			else togglePause();
    		}
    	}
		// Star ends a running game and returns to the title.
		if (key == GameConfig.starCode) {
			returnToTitle();
			canvas.setState(GameScreen.STATE_MENU);
		}
		else if (key == GameConfig.hashCode) {
			canvas.setState(GameScreen.STATE_QUIT);
		}
    }

    
    /** When a key is released, check for the end of a boost. */
    public void keyReleased(int key) {
    	// Unlike presses, releases are not blocked by inputLocked.
    	if (inputToBoard && nameEntry != null) {
    		nameEntry.keyReleased(key);
    		return;
    	}
    	if (key == GameConfig.soft1Code) ((MovingBall) MovingBall.instances.get(0)).checkDirection();
    	else if (key == GameConfig.soft2Code) ((MovingBall) MovingBall.instances.get(1)).checkDirection();
    }

    
    /**
     * Enables or disables adding the current world's gravity vector to the ball velocity each update.
     * 
     * @param gravityOn
     */
    public void setGravityOn(boolean gravityOn) {
    	this.gravityOn = gravityOn;
    }
	
    
    /**
     * Run the game physics and check for collisions.
     * This is the heart of Boarder's Ball.
     */
	public void update() {
    	// Time counting logic
    	if (timerValue > 0) {
    		// The tilt counter falls by one per frame even while paused or at the title. When it
    		// reaches zero a tilt is lifted, but only on the ball's own layer.
    		if (--timerValue <= 0) {
    			if (roundEnding && GameWorld.currentIndex == levelIndex) {
    				roundEnding = false;
    				hud.advance();
    			}
    		}
    	}
    	if (!playing || paused) return;
    	// Erase the ball by repainting the background under its sprite frame. The paint at the end
    	// of update draws it back at the new position.
    	paintRegion(ball.position.roundedX() + ball.sprite.originX, ball.position.roundedY() + ball.sprite.originY, ball.sprite.getFrameWidth(), ball.sprite.getFrameHeight(), false);
        for (int i = 0; i < MovingBall.instances.size(); i++) {
            ((MovingBall) MovingBall.instances.get(i)).move();
        }
		if (launchPending) {
			launchPending = false;
			// Launch speed varies. 425984 is 6.5 in 16.16, so a zero random value gives a factor
			// of 425984 / 7 = 60854, about 0.93.
			ball.velocity.set(launchVector).scale((425984 + PseudoRandom.nextValue()) / 7);
			ball.limitSpeed();
		}
		if (hitPending && inputVector != null) {
			setGravityOn(true);
			ball.velocity.add(inputVector);
			ball.limitSpeed();
			hitPending = false;
		}
		// While gravityOn is set, the current world's gravity vector is added to the velocity every
		// frame.
		if (gravityOn) {
			ball.velocity.add(GameWorld.current.gravity);
			ball.limitSpeed();
		}
		
		// Motion budget for this frame. 1 << 32 stands for the whole velocity step, and all hit
		// distances use the same scale, so half a step is 2147483648.
		remainingDistance = 4294967296L;
		lastHit = null;
		do {
			// Hits farther away than the motion still left are ignored.
			bestDistance = remainingDistance;	// run until no collision is found
			hitObject = null;
			pushVector.x = 0;
			pushVector.y = 0;
			hitCell = null;
	    	// Collision cell add-on values
	    	int nextX = 0, nextY = 0;
	    	// Collision cell positions
			int cellX = (int)(ball.position.x - ball.radius >> 16) / cellSize;
			// Cell of the top-left corner of the ball's bounding box. The subtraction happens
			// before the shift.
			int cellY = (int)(ball.position.y - ball.radius >> 16) / cellSize;
			// Movement direction
			boolean right = (ball.velocity.x > 0);
			// A zero velocity component counts as moving left or up.
			boolean down = (ball.velocity.y > 0);
			// Measure the nextX and nextY increments
			nextX = (right ? 1 : -1);
			nextY = (down ? 1 : -1);
		
			// Because a cell spans at least one frame's maximum travel plus the radius, the
			// current cell and the three ahead in the direction of motion reach every collider the
			// ball can touch.
			collectCell(cellX, cellY);						// current position
			collectCell(cellX + nextX, cellY);				// in motion direction
			collectCell(cellX,cellY + nextY);				// in motion direction
			collectCell(cellX + nextX, cellY + nextY);		// in motion direction
		
			// Do we also need to check the neighbouring cell in either axis?
			boolean crossX = (ball.position.x + ball.radius >> 16) / cellSize > cellX;
			// When the far edge of the bounding box lies in the next cell, those cells are checked
			// too, even if the ball moves away from them.
			boolean crossY = (ball.position.y + ball.radius >> 16) / cellSize > cellY;
			if (crossX) collectCell(cellX + 1, cellY);
			if (crossY) collectCell(cellX, cellY + 1);
			if (crossX && crossY) collectCell(cellX + 1, cellY + 1);
			// and the cells ahead of those far edges
			if (crossY) collectCell(cellX + nextX, cellY + 1);
			if (crossX) collectCell(cellX + 1, cellY + nextY);
			
			if (ball.position.y > MovingBall.startOffset) { // Also check the 'tracks' collection
				checkCollisions(MovingBall.tracks);
			}
			// In a do-while, continue jumps to the condition, so with no hit the loop ends here.
			if (hitObject == null) continue;
			
			// hitCell is set only for an inner hit on a flipped shot. It is subtracted before
			// moving to the contact point.
			lastHit = hitObject;
			// Apply the position correction of the hit
			if (hitCell != null) ball.position.subtract(hitCell);
			// Now move the ball to the contact point
			ball.position.add(tmpVector.set(ball.velocity).scaleDown(bestDistance));
			// Rebound off the colliding object
			if (hitObject.enabled) {
				// Disabled colliders report the hit but keep the velocity, so the ball passes on.
				ball.velocity.set(pushVector);
				ball.limitSpeed();
			}
			hitObject.owner.onTouch(this);
			// Each pass spends part of the budget, so one frame can bounce several times.
			remainingDistance -= bestDistance;
			
		} while (hitObject != null);
		
		// A ball more than twice the level size from the origin ends the round as a shoot-again.
		// levelWidth << 17 is 2 × levelWidth in 16.16: 240 gives 31457280.
		if (remainingDistance > 0) ball.position.add(tmpVector.set(ball.velocity).scaleDown(remainingDistance));
		// If the ball is far outside the level, end the round
		if (Math.abs(ball.position.x) > (levelWidth << 17) || Math.abs(ball.position.y) > (levelHeight << 17)) endRound(true);
		
		paintRegion(ball.position.roundedX() + ball.sprite.originX, ball.position.roundedY() + ball.sprite.originY, ball.sprite.getFrameWidth(), ball.sprite.getFrameHeight(), true);
	}
	

	/**
	 * Checks if any of the objects in the given collision cell are colliding with the ball.
	 * 
	 * @param cellX The current cell's X index
	 * @param cellY The current cell's Y index
	 */
	private void collectCell(int cellX, int cellY) {
		// Cells outside the grid are ignored. staticGrid[0] is read, so the grid needs at least
		// one column.
		if (cellX < 0 || cellX >= GameWorld.current.staticGrid.length || cellY < 0 || cellY >= GameWorld.current.staticGrid[0].length) return;
		ObjectList cellObjects = GameWorld.current.staticGrid[cellX][cellY];
		if (cellObjects == null) return;
		checkCollisions(cellObjects);
	}
	

	/**
	 * Checks the given obstacles against the ball's motion
	 * and calculates the distance and rebound of the nearest hit.
	 * 
	 * @param gridList The ObjectList of obstacles which may be found at the given cells
	 */
	private void checkCollisions(ObjectList gridList) {
		for (int i = 0; i < gridList.size(); i++) {
			if (gridList.get(i) instanceof LineWall) {
				LineWall cellLine = (LineWall) gridList.get(i);
				// A disabled wall just hit is skipped so the ball can pass through. An enabled one
				// is excluded by the direction test instead, since the ball then moves away from
				// it.
				if (!cellLine.enabled && cellLine == lastHit) continue; // ignore last hit
				long ballDirection = ball.velocity.dotUnscaled(cellLine.normal);// if heading towards it
				// Only walls the ball approaches against their normal count.
				if (ballDirection >= 0) continue;
				// Ball edge point facing the line
				tmpVector3.set(ball.position).subtract(tmpVector.set(cellLine.normal).scale(ball.radius));
				// Offset from the ball edge point to the line start
				tmpVector2.set(cellLine.location).subtract(tmpVector3);
				// -1 marks no intersection; it stays negative when the determinant is zero and is
				// rejected below.
				long edgeProgress = -1;// where along the line is ball's point of contact
				long ballProgress = -1;// how far along the ball's vector
				// Intersect the ball path with the line segment
	    		if (ball.velocity.x != 0) {
	    			long m = -(ball.velocity.y << 16) / ball.velocity.x;	// slope
	    			long detC = -cellLine.direction.y - (m * cellLine.direction.x >> 16);
	    			if (detC != 0) edgeProgress = ((tmpVector2.y + (m * tmpVector2.x >> 16)) << 32) / detC;
	    			// Contacts beyond either end of the segment are rejected; 0 and 1 << 32 are
	    			// its ends.
	    			if (edgeProgress < 0 || edgeProgress > 4294967296L) continue;
	    			ballProgress = ((tmpVector2.x + ((cellLine.direction.x * edgeProgress) >> 32)) << 32) / ball.velocity.x;
				}
	    		else {
					// For vertical motion the position along the wall comes from x alone. A wall
					// with no x extent gives no hit.
					if (cellLine.direction.x != 0) edgeProgress = -(tmpVector2.x << 32) / cellLine.direction.x;
					if (edgeProgress < 0 || edgeProgress > 4294967296L) continue;
					if (ball.velocity.y == 0) ballProgress = -1;
					else ballProgress = ((tmpVector2.y + ((cellLine.direction.y * edgeProgress) >> 32)) << 32) / ball.velocity.y;
				}
	    		// A hit at exactly bestDistance is still accepted, so a later collider at the same
	    		// distance replaces the earlier one.
	    		if (ballProgress < 0 || ballProgress > bestDistance) continue; // collision too far away to be true
				hitCell = null;
				hitObject = cellLine;
	    		bestDistance = ballProgress;
				// v + 2|v·n| n mirrors the velocity across the wall. Then bounce works as
				// restitution. At or below 65536 (1.0) it scales the normal component, so 32768
				// halves it. Above 1.0 it adds a fixed push along the normal.
				if (cellLine.enabled) {
					// Reflect the ball's heading direction off of the line normal
					pushVector.set(cellLine.normal).scaleDown(Math.abs(ballDirection) * 2).add(ball.velocity);
					// Hard / soft touch effect on the rebound
					pushVector.add(tmpVector.set(cellLine.normal).scale(cellLine.bounce <= 65536 ? ((cellLine.bounce - 65536) * pushVector.dot(cellLine.normal)) >> 16 : cellLine.bounce));
					// Moving walls must belong to a MovingBall, or the cast fails.
					if (cellLine.moving) pushVector.add(((MovingBall)cellLine.owner).computeOffset(edgeProgress, cellLine.normal));
				}
			}
			else if (gridList.get(i) instanceof Shot) {
				Shot gameShot = (Shot) gridList.get(i);
				// Flipped shots are tested again even right after a hit.
				if (!gameShot.flipped && gameShot == lastHit) continue; // ignore last hit
				long div = ball.velocity.dot(ball.velocity);
				// div = |v|² divides the quadratic below.
				if (div == 0) continue; // only moving balls can hit the shot
				workVector.set(ball.position).subtract(gameShot.location);
				hitPoint = null;
				// Is the ball inside the shot and touching its inner edge?
				if (gameShot.flipped) {
					long distance = workVector.length();
					// When the ball overshoots the inner edge by less than one pixel, the test
					// starts from a position pushed back toward the center by twice the overshoot.
					if (distance > gameShot.radius - ball.radius && distance < gameShot.radius - ball.radius + 65536) {
						hitPoint = new Vec2(workVector).divide(distance).scale((distance - (gameShot.radius - ball.radius)) << 1);
						workVector.set(ball.position).subtract(hitPoint).subtract(gameShot.location);
					}
				}
	    		// Path-circle intersection with w = ball − center: t = −m ± √(m² − (|w|² −
	    		// R²)/|v|²), where m = (w·v)/|v|².
	    		long m = (workVector.dot(ball.velocity) << 16) / div;
		    	long delta = (m * m >> 16) - (((workVector.dot(workVector) - (gameShot.flipped ? ((gameShot.radius - ball.radius) * (gameShot.radius - ball.radius) >> 16) : ((gameShot.radius + ball.radius) * (gameShot.radius + ball.radius) >> 16))) << 16) / div);
		    	if (delta < 0) continue;	// does the motion vector intersect the hit area?
		    	delta = Vec2.sqrt(delta);
		    	// Shifting by 16 brings the roots to the 1 << 32 scale of bestDistance.
		    	long distance1 = ((-m + delta) << 16);
		    	long distance2 = ((-m - delta) << 16);
		    	// The smallest positive root is used; zero counts as no hit.
		    	long distance = (distance1 <= 0 ? distance2 : (distance2 <= 0 ? distance1 : (distance1 < distance2 ? distance1 : distance2)));
				if (distance <= 0 || distance > bestDistance) continue;
		    	// Contact normal at the hit point
				workVector2.set(ball.velocity).scaleDown(distance).add(ball.position).subtract(gameShot.location);
				long length = workVector2.length();
		    	if (length == 0) {
		    		// If the contact lands on the center, the reversed direction of motion serves
		    		// as the normal.
		    		workVector2.set(ball.velocity).divide(-ball.velocity.length());	// opposite motion vector
		    	}
		    	else {
					workVector2.divide(length);
		    	}
	        	long filter = ball.velocity.dot(workVector2);
	        	// Does the vector connecting ball and shot have the same direction the ball is heading?
		    	if (!gameShot.flipped && filter > 0) continue; // outward direction; not allowed
		    	// Only accept hits within the arc between the two angle vectors
				long m1 = gameShot.angleVector.cross(workVector2);
				long m2 = gameShot.aimVector.cross(workVector2);
		    	// For an arc wider than 180 degrees, a hit is rejected only when the normal is
		    	// outside both bounds. Under 180 it is rejected when outside either, and at
		    	// exactly 180 nothing is rejected.
		    	if (Math.abs((gameShot.aimAngle >> 16) + 360 - (gameShot.angle >> 16)) % 360 > 180 && m1 > 0 && m2 < 0) continue;
		    	if (Math.abs((gameShot.aimAngle >> 16) + 360 - (gameShot.angle >> 16)) % 360 < 180 && (m1 > 0 || m2 < 0)) continue;
				hitCell = hitPoint;
				hitObject = gameShot;
				bestDistance = distance;
				// Same reflection and restitution as for walls; inside a flipped shot the normal
				// is reversed.
				if (gameShot.enabled) {
					// Reflect the ball's heading direction off of the contact normal
					pushVector.set(workVector2).scale((gameShot.flipped ? -2 : 2) * Math.abs(filter)).add(ball.velocity);
					// Hard / soft touch effect on the rebound
					pushVector.add(tmpVector.set(workVector2).scale(gameShot.bounce <= 65536 ? ((gameShot.bounce - 65536) * pushVector.dot(workVector2)) >> 16 : gameShot.bounce));
				}
			}
			else if (gridList.get(i) instanceof CircleEdgeCollider) {
				CircleEdgeCollider circle = (CircleEdgeCollider) gridList.get(i);
				// A circle just hit is always skipped in the next pass.
				if (circle == lastHit) continue; // ignore last hit
				long div = ball.velocity.dot(ball.velocity);
				if (div == 0) continue;
				workVector.set(ball.position).subtract(circle.location);
	    		long m = (workVector.dot(ball.velocity) << 16) / div;
		    	long delta = (m * m >> 16) - (((workVector.dot(workVector) - ((circle.radius + ball.radius) * (circle.radius + ball.radius) >> 16)) << 16) / div);
		    	if (delta < 0) continue;	// does the motion vector intersect the hit area?
		    	delta = Vec2.sqrt(delta);
		    	long distance1 = ((-m + delta) << 16);
		    	long distance2 = ((-m - delta) << 16);
		    	long distance = (distance1 < 0 ? distance2 : (distance2 < 0 ? distance1 : (distance1 < distance2 ? distance1 : distance2)));
				// Tangent paths and roots at or behind the start are rejected, so a ball already
				// overlapping the circle leaves it without a hit.
				if (distance > bestDistance || distance1 == distance2 || distance1 <= 0 || distance2 <= 0) continue;
				hitCell = null;
				hitObject = circle;
				bestDistance = distance;
				if (circle.enabled) {
			    	// Contact normal at the hit point
					workVector2.set(ball.velocity).scaleDown(distance).add(ball.position).subtract(circle.location);
					long length = workVector2.length();
					// A contact exactly on the center leaves the normal zero, and the velocity
					// stays unchanged.
					if (length != 0) workVector2.divide(length);
					// Reflect the ball's heading direction off of the contact normal
					pushVector.set(workVector2).scale(Math.abs(workVector2.dot(ball.velocity)) * 2).add(ball.velocity);
					// Hard / soft touch effect on the rebound
					pushVector.add(tmpVector.set(workVector2).scale(circle.bounce <= 65536 ? ((circle.bounce - 65536) * pushVector.dot(workVector2)) >> 16 : circle.bounce));
					// 1 << 32 is passed as the contact position, the value marking the far end of
					// a wall segment.
					if (circle.moving) pushVector.add(((MovingBall)circle.owner).computeOffset(4294967296L, workVector2));
				}
			}
    	}
    }


	/**
	 * Updates the launch and nudge strength to match the new level number.
	 * 
	 * @param levelNum 0 is the first difficulty level
	 */
	public void setLevel(int levelNum) {
		// Level 0 scales launchPoint by 700000 and level 9 by 1213000. Nudge strength goes from
		// 20000 to 61400.
		launchVector.set(launchPoint).scale(700000 + levelNum * 57000);
		nudgeStrength = 20000 + levelNum * 4600;
    	for(int i = 0; i < GameWorld.instances.size(); i++) {
    		((GameWorld) GameWorld.instances.get(i)).setTableAngle(GameConfig.tableAngle);
    	}
	}
    
	
	/**
	 * Enables and disables the lights of the bonus multiplier.
	 * 
	 * @param multi the bonus multiplier
	 */
	public void setMultiplier(int multi) {
		// Multiplier 2 lights the first light and 4 or more lights all three. Values above 4 are
		// still stored.
		bonusFlag1.onEvent(multi >= 2 ? 1 : 0);
		bonusFlag2.onEvent(multi >= 3 ? 1 : 0);
		bonusFlag3.onEvent(multi >= 4 ? 1 : 0);
		multiplier = multi;
	}
	
	
	/** Lights up the next of the linear flash lights. */
	private void animateFlash() {
		// Walks indices 5 down to 0 and wraps, so flashBar needs at least six entries. Entries
		// that are not a LightSequence use their turn unchanged.
		flashIndex--;
		if (flashIndex < 0) flashIndex = 5;
		Actor obj = (Actor)flashBar.objects.get(flashIndex);
		if (!(obj instanceof LightSequence)) return;
		LightSequence flasher = (LightSequence)obj;
		// A disabled light fills: patterns of fewer than 6 bits gain a 1 bit, longer ones shift
		// right. On reaching initialPattern or targetPattern it turns enabled, and long ones
		// restart from 2.
		if (!flasher.enabled) {
			if (flasher.bitCount < 6) flasher.setPattern((flasher.pattern << 1) | 1);
			else flasher.setPattern(flasher.pattern >> 1);
			if (flasher.pattern == flasher.initialPattern || flasher.pattern == flasher.targetPattern) {
				if (flasher.bitCount >= 6) flasher.setPattern(2);
				flasher.enabled = true;
			}
		}
		else {
			// An enabled light shifts left until it equals initialPattern again, then turns
			// disabled.
			flasher.setPattern(flasher.pattern << 1);
			if (flasher.pattern == flasher.initialPattern) {
				if (flasher.bitCount >= 6) flasher.setPattern(1 << (flasher.bitCount - 2));
				flasher.enabled = false;
			}
		}
	}


	/**
	 * Draws the level buffer image and calculates the scroll screen position.
	 * 
	 * @param g The canvas graphics context to draw the frames to.
	 */
	public void paint(Graphics g) {
		int barHeight = hud.getBottom();
		if (!playing) {
			// At the title, x runs at 1.5 times the frequency of y, sweeping each axis from 0 to
			// twice its range.
			introCounter += 2;
			int rangeX = (levelWidth - viewWidth) >> 1;
			cameraX = (int)(rangeX * Vec2.sin(introCounter * 3 << 15) >> 16) + rangeX;	// 1.5 times the frequency of y
			int rangeY = (levelHeight - (viewHeight - barHeight)) >> 1;
			cameraY = (int)(rangeY * Vec2.sin(introCounter << 16) >> 16) + rangeY;
			animateFlash();
		}
		else {
			// Camera follows the ball
			// Distance between ball and camera position
			int targetX = ball.position.roundedX() - cameraX;
			int targetY = ball.position.roundedY() - cameraY;
			// offset of the ball from the view center
			int deltaX = targetX - viewWidth / 2;
			int signX = deltaX < 0 ? -1 : 1;
			// The camera moves only by the ball's excess beyond the margin, clamped to the level
			// and to scrollSpeed per frame. With scrollSpeed 3, an excess of 10 moves it 3.
			if (Math.abs(deltaX) > scrollMarginX) {
				deltaX -= signX * scrollMarginX;
				if (cameraX + deltaX < 0) deltaX = -cameraX;
				else if (cameraX + deltaX > maxScrollX) deltaX = maxScrollX - cameraX;
				cameraX += Math.abs(deltaX) > scrollSpeed ? (deltaX > 0 ? 1 : -1) * scrollSpeed : deltaX;
			}
			int deltaY = targetY - (viewHeight - barHeight) / 2;
			int signY = deltaY < 0 ? -1 : 1;
			if (Math.abs(deltaY) > scrollMarginY) {
				deltaY -= signY * scrollMarginY;
				// Y is clamped at 0 here; the upper bound, maxScrollY + barHeight, is applied only
				// after moving.
				if (cameraY + deltaY < 0) deltaY = -cameraY;
				cameraY += Math.abs(deltaY) > scrollSpeed ? (deltaY > 0 ? 1 : -1) * scrollSpeed : deltaY;
			}
			if (cameraY > maxScrollY + barHeight) cameraY = maxScrollY + barHeight;
		}
		// The clip keeps the level off the HUD bar, and the level is drawn barHeight lower.
		g.setClip(0, barHeight, viewWidth, viewHeight - barHeight);
		g.drawImage(levelBuffer, -cameraX, -cameraY + barHeight, Graphics.TOP | Graphics.LEFT);
		if (paused && logoImage != null) g.drawImage(logoImage, (viewWidth >> 1) - (logoImage.getWidth() >> 1), (viewHeight >> 1) - (logoImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		hud.paint(g);
	}
	
    
    /**
     * Paints the background and board parts inside the rectangle specified.
     * 
     * @param minX
     * @param minY
     * @param width
     * @param height
     * @param drawBall
     */
    public void paintRegion(int minX, int minY, int width, int height, boolean drawBall) {
        if (width <= 0 || height <= 0) return;
        for(int i = 0; i < GameWorld.instances.size(); i++) {
        	((GameWorld) GameWorld.instances.get(i)).draw(minX, minY, width, height);
        	// Moving balls are drawn right after layer 1, above layers 0 and 1 and below later
        	// ones.
        	if (i == 1) {
                for(int ballIndex = 0; ballIndex < MovingBall.instances.size(); ballIndex++) {
                	AnimatedSprite sprite = ((MovingBall) MovingBall.instances.get(ballIndex)).sprite;
        	        if (sprite.originX < minX + width && sprite.originX + sprite.getFrameWidth() > minX &&
        	        		sprite.originY < minY + height && sprite.originY + sprite.getFrameHeight() > minY) {
        	        	sprite.paintClipped(bufferGraphics, minX, minY, width, height);
        	        }
        		}
        	}
        	// The ball is drawn right after its current layer, with the clip reset to the whole
        	// buffer.
        	if (drawBall && i == GameWorld.currentIndex) {
        		bufferGraphics.setClip(0, 0, levelWidth, levelHeight);
        		ball.paint(bufferGraphics, 0, 0);
        	}
        }
    }
    
    /** Requests the nudge to be applied; a keyed nudge also counts towards the tilt limit. */
    public void onBallHit(boolean keyed) {
    	if (!playing || paused) return;
    	// Only keyed nudges count toward the tilt; event 4 nudges without counting.
    	if (keyed) {
        	// Increment the timer value and check TILT and BE CAREFUL
	    	timerValue += timerStep;
	    	// Exceeding twice tiltLimit tilts. While roundEnding is set, keys can no longer launch
	    	// or nudge.
	    	if (timerValue > tiltLimit * 2) {
		    	roundEnding = true;
				hud.pushItem(tiltMessage);
	    	}
	    	else if (timerValue > warningThreshold) {
				// The warning lasts for the overshoot past warningThreshold, at least 30: timer 140
				// over threshold 100 gives 40.
				hud.pushItem(new ScoreLabel("BE CAREFUL", timerValue - warningThreshold < 30 ? 30: timerValue - warningThreshold, 0, true, true, true, false));
	    	}
    	}
		// The nudge is still applied on the press that tilts.
		hitPending = true;
    }

    /** Requests the ball launch and plays the bounce sound. */
    private void startPlay() {
    	if (!playing || paused || GameWorld.currentIndex != levelIndex) return;
		if (shootAgainPending) {
			shootAgainPending = false;
			hud.advance();
		}
		if (soundBounce != null && GameConfig.soundEnabled) {
			soundBounce.stop();
			soundBounce.play(1);
		}
    	// Launch time opens the restartDelay window checked by event 6.
    	startTime = System.currentTimeMillis();
		launchPending = true;
    }
    
    /** Pause the game */
	public void togglePause() {
    	if (!playing) return;
		paused = !paused;	// set pause mode
        hud.setLocked(paused);	// let the ticker know it should not advance
	}

	
	/**
	 * Ends the current ball: sets up the next ball, or ends the game.
	 * 
	 * @param timeout true to shoot the same ball again
	 */
    private void endRound(boolean timeout) {
    	if (roundEnding) {
    		roundEnding = false;
    		hud.advance();
    	}
		// A timeout replays the same ball without counting it. ballCount is compared before
		// incrementing, so with ballsPerGame 3, balls 1 to 3 are played.
		if (timeout || scoreBoard.ballCount < ballsPerGame) {
			// SHOOT AGAIN or next ball
			if (timeout) {
				hud.pushItem(shootAgainMessage);
				shootAgainPending = true;
			}
			else {
		        timerBar.onEvent(0);
		        scoreBoard.incrementBallCount();
		        setMultiplier(1);
			}
			if (soundStart != null && GameConfig.soundEnabled) {
				soundStart.stop();
				soundStart.play(1);
			}
	        // Baseline for the score gain checked by event 6.
	        lastScore = scoreBoard.score;
	        hud.restartHold();
	        // The ball returns to its own layer and waits at startPoint for a launch.
	        GameWorld.selectWorld(levelIndex);
	        setGravityOn(true);
			ball.velocity.x = 0;
			ball.velocity.y = 0;
	        // Erase the ball where it stands so it does not stay in the buffer.
	        paintRegion(ball.position.roundedX() + ball.sprite.originX, ball.position.roundedY() + ball.sprite.originY, ball.sprite.getFrameWidth(), ball.sprite.getFrameHeight(), false);
	        ball.position.set(startPoint);
		}
    	else {
	        ((MovingBall) MovingBall.instances.get(0)).checkDirection();
	        ((MovingBall) MovingBall.instances.get(1)).checkDirection();
    		if (HighscoreStore.qualifiesForScore(scoreBoard.score)) {
                // Keys stay locked until event 7 switches them to name entry.
                inputLocked = true;
		    	hud.pushItem(new ScoreLabel("> NEW HIGHSCORE <", 40, 0, true, true, true, true));
		    	hud.pushItem(new ScoreLabel(this, 7, "Please enter your name:", 30, 0, false, false, true, true));
				nameEntry = new TextEntry(this, 3, hud, 10);
				hud.pushItem(new ScoreLabel("Thank you!", 100, 0, false, false, false, true));
				hud.pushItem(new ScoreLabel(HighscoreStore.formatScore(scoreBoard.score), 200, 0, false, false, false, true));
			}
			else {
				hud.pushItem(new ScoreLabel(HighscoreStore.formatScore(scoreBoard.score), 50, 0, false, true, true, true));
				hud.pushItem(new ScoreLabel("GAME OVER", 250, 0, false, false, false, true));
			}
            returnToTitle();
    	}
    }
    

    /** Starts a new game from the title screen. */
    private void startNewGame() {
    	if (playing) return;	// start mode
        flashBar.onEvent(0);
        scoreBoard.setBallCount(0);
        scoreBoard.setScore(0);
        hud.setState(STATE_LEVEL);
        playing = true;
        paused = false;
        // Event 1 adds one more ball to this count.
        ballsPerGame = GameConfig.ballCount;
        lastScore = 0;
        startTime = 0;
        // Places the first ball and sets ballCount to 1.
        endRound(false);
    }

    /** Returns to the animated title screen */
    private void returnToTitle() {
	    // Erase the ball first so it does not stay in the buffer while the title camera roams.
	    if (playing) {
        	paintRegion(ball.position.roundedX() + ball.sprite.originX, ball.position.roundedY() + ball.sprite.originY, ball.sprite.getFrameWidth(), ball.sprite.getFrameHeight(), false);
		}
    	playing = false; // title mode
    	introCounter = 100;
        hud.setState(STATE_TITLE);
        flashBar.onEvent(0);
    }


	/**
	 * Ids without a case are ignored.
	 */
	public void onEvent(long id) {
		switch((int)id) {
    	case 0:	endRound(false);
    			break;
    	case 1:	ballsPerGame++;
    			break;
		case 2:	endRound(true);
				break;
		case 3: inputToBoard = false;
				String enteredText = nameEntry.getText();
				// An empty name is stored as "anonymous".
				if (enteredText.equals("")) enteredText = "anonymous";
				HighscoreStore.addScore(enteredText, scoreBoard.score);
				nameEntry = null;
				break;
		case 4: onBallHit(false);
				break;
		case 6:	if (demoMode) break;
				// The same ball is shot again when it earned fewer than minScoreGain points within
				// restartDelay ms of launch. With 500 and 10000, a ball lost after 4 s with 200
				// points is replayed.
				if (scoreBoard.score - lastScore < minScoreGain && System.currentTimeMillis() - startTime < restartDelay)
					endRound(true);
				else {
		        	bonusBar.onEvent(0);
		        	if (bonusCounter.elapsed > 0) {
						hud.pushItem(new ScoreLabel("BONUS", 20, 0, false, true, false, false));
						hud.pushItem(new ScoreLabel(HighscoreStore.formatScore((int) (bonusCounter.elapsed)), 20, 0, false, true, false, false));
						hud.pushItem(new ScoreLabel("x".concat(String.valueOf(multiplier)), 20, 0, false, true, false, false));
						hud.pushItem(new ScoreLabel(this, 0, HighscoreStore.formatScore((int) (bonusCounter.elapsed) * multiplier), 30, 0, true, true, false, false));
						// The bonus is multiplied: 2500 × 3 adds 7500.
						scoreBoard.onEvent(bonusCounter.elapsed * multiplier);
						bonusCounter.onEvent(CountdownTimer.EVENT_RESET);
		        	}
					else hud.pushItem(new ScoreLabel(this, 0, "NO BONUS", 30, 0, false, true, false, false));
				}
				break;
        case 7: inputLocked = false;
        		inputToBoard = true;
        		break;
        // After a demo timeout, only event 7 can clear inputLocked.
        case 8: roundEnding = true;
        		demoMode = true;
                inputLocked = true;
        		hud.reset();
        		hud.setLocked(true);
		    	hud.pushItem(new ScoreLabel("DEMO Timeout", 150, 0, true, true, true, false));
		    	hud.pushItem(new ScoreLabel("Thank you for trying Boarder's Ball", 100, 1, false, true, false, false));
		    	hud.pushItem(new ScoreLabel("If you liked the game...", 100, 1, false, true, false, false));
		    	hud.pushItem(new ScoreLabel("consider buying the full version.", 100, 1, false, true, false, false));
				hud.pushItem(new ScoreLabel(this, 9, "visit us at www.studio.example", 150, 1, false, true, false, true));
				break;
        case 9: canvas.setState(GameScreen.STATE_QUIT);
        	break;
		}
	}
}
