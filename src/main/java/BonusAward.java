/**
 * A single award slot for the {@link BonusWheel}.  The wheel holds an array of
 * BonusAwards, picks one per roll, and applies it to the table:
 * TYPE_SCORE adds the points to the scoreboard;
 * TYPE_MULTIPLIER_2/3/4 set the multiplier to 2, 3 and 4; TYPE_EXTRA_BALL raises the
 * table's ball count; TYPE_SIDE_LANE sends 0 to the table's side lane group.
 *
 * <p>The group field ties awards together: once an award with a group above
 * zero is won, the wheel removes every award of that group from its pool.
 */
public class BonusAward {
	public static final int TYPE_SCORE=1, TYPE_EXTRA_BALL=2, TYPE_SIDE_LANE=3,
							TYPE_MULTIPLIER_2=4, TYPE_MULTIPLIER_3=5, TYPE_MULTIPLIER_4=6;
	public int kind;
	public long value;
	public String label;
	public int group;
	
	/**
	 * val is an int, so score awards must fit in int; the largest here is 3,000,000.
	 */
	public BonusAward(int type,int val,String name,int grp) {
		kind=type;
		value=val;
		label=name;
		group=grp;
	}	
	
	public void apply(BallGameScreen table) {
		// Kinds not listed do nothing.
		switch(kind) {
			case TYPE_SCORE:
				table.scoreBoard.onEvent(value);
				break;
			case TYPE_EXTRA_BALL:
				// TYPE_EXTRA_BALL counts up ballsPerGame by one per win.
				table.ballsPerGame++;
				break;
			case TYPE_SIDE_LANE:
				// TYPE_SIDE_LANE sends 0 to the side lane group, not a score.
				table.sideBar.onEvent(0);
				break;
			case TYPE_MULTIPLIER_2:
				table.setMultiplier(2);
				break;
			case TYPE_MULTIPLIER_3:
				table.setMultiplier(3);
				break;
			case TYPE_MULTIPLIER_4:
				table.setMultiplier(4);
				break;
		}
	}
}
