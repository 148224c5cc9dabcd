/**
 * A single award slot for the {@link BonusWheel}.  The wheel holds an array of
 * BonusAwards, picks one per roll, and applies it to the table:
 * TYPE_SCORE adds the points to the scoreboard;
 * TYPE_EFFECT_A/B/C set the multiplier to 2, 3 and 4; TYPE_BONUS raises the
 * table's extra ball count; TYPE_DRAIN sends 0 to the table's drain node.
 *
 * <p>The group field ties awards together: once an award with a group above
 * zero is won, the wheel removes every award of that group from its pool.
 */
public class BonusAward {
	public static final int TYPE_SCORE=1, TYPE_BONUS=2, TYPE_DRAIN=3,
							TYPE_EFFECT_A=4, TYPE_EFFECT_B=5, TYPE_EFFECT_C=6;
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
			case TYPE_BONUS:
				// TYPE_BONUS counts up ballsPerGame by one per win.
				table.ballsPerGame++;
				break;
			case TYPE_DRAIN:
				// TYPE_DRAIN sends 0 to the drain node, not a score.
				table.sideBar.onEvent(0);
				break;
			case TYPE_EFFECT_A:
				table.setMultiplier(2);
				break;
			case TYPE_EFFECT_B:
				table.setMultiplier(3);
				break;
			case TYPE_EFFECT_C:
				table.setMultiplier(4);
				break;
		}
	}
}
