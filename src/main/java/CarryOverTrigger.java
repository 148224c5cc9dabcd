import java.io.IOException;

public class CarryOverTrigger extends DelayedTrigger {

    boolean carryOver;
    long carryAmount;

    public CarryOverTrigger() { }

    public CarryOverTrigger(GameWorld world, Vec2 start, Vec2 end, long carryAmount, Actor next, long nextValue) {
        super(world, start, end, next, nextValue);
        this.typeId = 23;
        carryOver = true;
        this.carryAmount = carryAmount;
    }

    public void load(SaveReader reader) throws IOException {
        super.load(reader);
        this.carryOver = reader.readBoolean();
        this.carryAmount = reader.readLong();
    }

    public void save(StateWriter writer) throws IOException {
        super.save(writer);
        writer.writeBoolean(this.carryOver);
        writer.writeLong(carryAmount);
    }

    public void setCarryOver(boolean carryOver) {
        this.carryOver = carryOver;
    }

    /**
     * Only acts while carryOver is set. It clears the current velocity, sets an impulse along the
     * normal of wall 0 scaled by carryAmount, turns gravity off and then passes nextValue to next.
     */
    public void onTouch(BallGameScreen machine) {
        if (!this.carryOver) return;
        // Collider 0 must be a LineWall, or the cast throws.
        LineWall wall = (LineWall)listeners.get(0);
        machine.inputVector.set(wall.normal).scale(carryAmount);
        machine.ball.velocity.x = 0;
        machine.ball.velocity.y = 0;
        machine.setGravityOn(false);
        if (next != null) next.onEvent(this.nextValue);
    }

}
