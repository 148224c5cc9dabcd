/*
 * A play field that sorts added objects into walls, actors and drawable overlays, derives gravity
 * from the table angle, and buckets walls and overlays into grids of square cells. Every
 * constructed or loaded world joins the static instances list, and the first one becomes current
 * until selectWorld picks another by index. buildDynamicGrid must run before draw whenever there
 * is more than one overlay, since draw reads dynamicGrid and cellSize; both grids reflect the
 * lists at build time, so objects added afterwards are not in them.
 */
import java.io.IOException;

public class GameWorld extends Persistent {
    /**
     * Every world in creation or load order; selectWorld indexes into it.
     */
    public static ObjectList instances = new ObjectList();
    public static int currentIndex = -1;
    public static GameWorld current = null;
    public Vec2 gravity;
    public boolean debugMode = false;
    /**
     * staticGrid[col][row] lists the walls touching that cell; a cell with none stays null.
     */
    public ObjectList[][] staticGrid;
    public ObjectList walls;
    public ObjectList actors;
    /**
     * Same layout for overlays after the first, with cellSize in pixels; empty cells stay null,
     * hence the null check in draw.
     */
    private ObjectList[][] dynamicGrid;
    private boolean ready = true;
    private BallGameScreen game;
    private int tableAngle;
    private int cellSize;
    private ObjectList overlays;

    public GameWorld() {
    }

    public GameWorld(BallGameScreen game) {
        this(game, null, 0, false);
    }

    public GameWorld(BallGameScreen game, AnimatedSprite background) {
        this(game, background, 0, false);
    }

    public GameWorld(BallGameScreen game, AnimatedSprite background, int tableAngle, boolean debug) {
        this.typeId = 10;
        instances.add(this);
        this.debugMode = debug;
        this.walls = new ObjectList();
        this.actors = new ObjectList();
        this.overlays = new ObjectList();
        this.game = game;
        if (background != null) {
            this.overlays.add(background);
        }

        if (current == null) {
            current = this;
        }

        // Saved, so a loaded world gets the same gravity.
        this.tableAngle = tableAngle;
        this.setTableAngle(tableAngle);
    }

    public void setTableAngle(int angle) {
        // Each degree of table angle is 2250 units of y; angle 2 gives 4500.
        this.gravity = new Vec2(0L, angle * 2250);
    }

    /**
     * debugMode is not in the stream, so a loaded world keeps false and draw never paints its
     * actors.
     */
    public void load(SaveReader in) throws IOException {
        instances.add(this);
        this.game = (BallGameScreen)in.readObject();
        this.tableAngle = in.readInt();
        this.walls = in.readObjectList();
        this.actors = in.readObjectList();
        this.overlays = in.readObjectList();
        this.staticGrid = in.readObjectGrid();
        this.cellSize = in.readInt();
        this.dynamicGrid = in.readObjectGrid();
        this.setTableAngle(this.tableAngle);
        if (current == null) {
            current = this;
        }

    }

    public void save(StateWriter out) throws IOException {
        out.writeHash(this.game);
        out.writeInt(this.tableAngle);
        out.writeObjectList(this.walls);
        out.writeObjectList(this.actors);
        out.writeObjectList(this.overlays);
        out.writeListGrid(this.staticGrid);
        out.writeInt(this.cellSize);
        out.writeListGrid(this.dynamicGrid);
    }

    /**
     * An index at or beyond the list size is ignored and the current world is left unchanged.
     */
    public static void selectWorld(int index) {
        if (instances.size() > index) {
            currentIndex = index;
            current = (GameWorld)instances.get(index);
        }

    }

    public void draw(int x, int y, int width, int height) {
        // the first overlay is drawn whole, the others only from the grid cells in view
        if (this.overlays.size() > 0) {
            ((AnimatedSprite)this.overlays.get(0)).paintClipped(this.game.bufferGraphics, x, y, width, height);
        }

        if (this.overlays.size() > 1) {
            // Visible cell range: with x 40, width 100 and cellSize 32, columns run from 1 up to
            // but not including (40 + 100 + 32) / 32 = 5.
            int startCol = x / this.cellSize;
            int startRow = y / this.cellSize;
            int endCol = (x + width + this.cellSize) / this.cellSize;
            int endRow = (y + height + this.cellSize) / this.cellSize;
            // A range past the grid returns at once, which also skips the debug paint of actors
            // below.
            if (endCol > this.dynamicGrid.length || endRow > this.dynamicGrid[0].length) {
                return;
            }

            if (startCol > this.dynamicGrid.length || startRow > this.dynamicGrid[0].length || startCol < 0 || startRow < 0) {
                return;
            }

            for(int col = startCol; col < endCol; ++col) {
                for(int row = startRow; row < endRow; ++row) {
                    for(int i = 0; this.dynamicGrid[col][row] != null && i < this.dynamicGrid[col][row].size(); ++i) {
                        ((AnimatedSprite)this.dynamicGrid[col][row].get(i)).paintClipped(this.game.bufferGraphics, x, y, width, height);
                    }
                }
            }
        }

        if (this.debugMode) {
            for(int i = 0; i < this.actors.size(); ++i) {
                ((SpriteNode)this.actors.get(i)).paint(this.game.bufferGraphics, 0, 0);
            }
        }

    }

    /**
     * An object is added to every list whose type it matches, so one object can sit in several; it
     * is returned unchanged so callers can create and register it in one expression.
     */
    public Object addObject(Object object) {
        if (object instanceof Region) {
            this.walls.add(object);
        }

        if (object instanceof SpriteNode) {
            this.actors.add(object);
        }

        if (object instanceof AnimatedSprite) {
            this.overlays.add(object);
        }

        return object;
    }

    public void buildDynamicGrid(int width, int height, int cellSize) {
        // Dimensions round up so a partial cell at the edge is covered: width 100 with cellSize 32
        // gives (100 + 31) / 32 = 4 columns.
        this.dynamicGrid = new ObjectList[(width + cellSize - 1) / cellSize][(height + cellSize - 1) / cellSize];
        this.cellSize = cellSize;

        for(int col = 0; col < this.dynamicGrid.length; ++col) {
            for(int row = 0; row < this.dynamicGrid[0].length; ++row) {
                // Starts at 1 because draw paints overlay 0 whole; a sprite whose frame spans
                // several cells goes into each of them.
                for(int i = 1; i < this.overlays.size(); ++i) {
                    AnimatedSprite sprite = (AnimatedSprite)this.overlays.get(i);
                    // Strict comparisons: a frame that only touches a cell's edge, such as one
                    // ending exactly at col * cellSize, is not put in that cell.
                    if (sprite.originX < (col + 1) * cellSize && sprite.originX + sprite.getFrameWidth() > col * cellSize && sprite.originY < (row + 1) * cellSize && sprite.originY + sprite.getFrameHeight() > row * cellSize) {
                        if (this.dynamicGrid[col][row] == null) {
                            this.dynamicGrid[col][row] = new ObjectList();
                        }

                        this.dynamicGrid[col][row].add(sprite);
                    }
                }
            }
        }

    }

    public void buildStaticGrid(int width, int height, int cellSize) {
        this.staticGrid = new ObjectList[(width + cellSize - 1) / cellSize][(height + cellSize - 1) / cellSize];

        for(int col = 0; col < this.staticGrid.length; ++col) {
            for(int row = 0; row < this.staticGrid[0].length; ++row) {
                for(int i = 0; i < this.walls.size(); ++i) {
                    // Cell corners are shifted left 16 bits before the overlap test; with cellSize
                    // 32, column 2 spans 64 << 16 to 95 << 16, the max being the cell's last
                    // pixel.
                    Vec2 cellMin = new Vec2(col * cellSize << 16, row * cellSize << 16);
                    Vec2 cellMax = new Vec2((col + 1) * cellSize - 1 << 16, (row + 1) * cellSize - 1 << 16);
                    if (((Region)this.walls.get(i)).overlaps(cellMin, cellMax)) {
                        if (this.staticGrid[col][row] == null) {
                            this.staticGrid[col][row] = new ObjectList();
                        }

                        this.staticGrid[col][row].add(this.walls.get(i));
                    }
                }
            }
        }

    }
}
