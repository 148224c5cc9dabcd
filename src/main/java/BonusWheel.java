import java.io.IOException;

/**
 * Awards a bonus picked at random from a pool of bonus awards.
 *
 * <p>A pool of {@link BonusAward}s is maintained.  On activation the
 * "- WHEEL OF FORTUNE -" header and a random sequence of labels scroll
 * through the HUD, ending on the selected award and a "WATCH OUT!" label.
 * The selected award is applied right away (score added, multiplier raised,
 * or extra ball granted) and that award plus any same-group awards are
 * removed from the pool.  When the last label is done the wheel plays a sound
 * and hands play back to the table.
 */
public class BonusWheel extends Actor{	
	final static int EVENT_ACTIVATE=-1, EVENT_FINISH=-2, EVENT_RESET=-3;
	BallGameScreen table;
	ScrollingTicker hud;	
	BonusAward[] bonusList={
		new BonusAward(BonusAward.TYPE_SCORE,100000,"100,000",0),
		new BonusAward(BonusAward.TYPE_SCORE,1000000,"1 MILLION",0),
		new BonusAward(BonusAward.TYPE_MULTIPLIER_4,0,"BONUS x4",1),		
		new BonusAward(BonusAward.TYPE_SCORE,500000,"500,000",0),
		new BonusAward(BonusAward.TYPE_SCORE,3000000,"3 MILLION",0),
		new BonusAward(BonusAward.TYPE_MULTIPLIER_3,0,"BONUS x3",1),		
		new BonusAward(BonusAward.TYPE_SIDE_LANE,0,"SIDE LANE EXTRA BALL",2),
		new BonusAward(BonusAward.TYPE_SCORE,250000,"250,000",0),
		new BonusAward(BonusAward.TYPE_MULTIPLIER_2,0,"BONUS x2",1),
		new BonusAward(BonusAward.TYPE_EXTRA_BALL,0,"EXTRA BALL",0)
	};
	ObjectList awardBag=new ObjectList(), targetList;
	ScoreLabel[] wheelItems={
		new ScoreLabel(null,0,"- WHEEL OF FORTUNE -",30,0,false,true,false,false)
	};
	
	public BonusWheel() {}
	public BonusWheel(BallGameScreen table,ScrollingTicker hud){
		super(null,0);
		typeId=28;
		this.table=table;
		this.hud=hud;		
	}
	public void load(SaveReader in) throws IOException{
		super.load(in);
		table=(BallGameScreen)in.readObject();		
		hud=(ScrollingTicker)in.readObject();
	}
	public void save(StateWriter out)  throws IOException{
		super.save(out);
		out.writeHash(table);
		out.writeHash(hud);
	}
	
	public void onEvent(long msg) {
		if (msg==EVENT_ACTIVATE) {
			targetList=new ObjectList(wheelItems);
			
			int i;
			// rolls is two full passes of the pool plus a random part. The roll lands on
			// (offset+rolls) mod size: 10 awards, offset 3, extra 4 give rolls 24 and index 7.
			// The pool must be filled by EVENT_RESET first, since an empty pool cannot be rolled.
			int offset=PseudoRandom.nextInt(awardBag.size()),rolls=awardBag.size()*2+PseudoRandom.nextInt(awardBag.size());
			
			for (i=0;i<rolls;i++) {
				targetList.add(new ScoreLabel(((BonusAward)awardBag.get((offset+i)%awardBag.size())).label,1,Vec2.interpolate(16,2,i,rolls),false,false,false,true));
			}
			BonusAward award=(BonusAward)awardBag.get((offset+rolls)%awardBag.size());
			targetList.add(new ScoreLabel(award.label,20,1,false,false,false,true));
			targetList.add(new ScoreLabel(award.label,30,0,true,true,true,false));
			targetList.add(new ScoreLabel(award.label,10,0,false,true,true,false));
			// This label carries the wheel and EVENT_FINISH, the event that hands play back to the
			// table.
			targetList.add(new ScoreLabel(this,EVENT_FINISH,"WATCH OUT!",20,0,true,true,false,false));
			
			// The award takes effect at activation, before any label scrolls.
			award.apply(table);
			// Group 0 awards stay in the pool and can be won again.
			if (award.group>0) {
				for (i=0;i<awardBag.size();i++) {
					// The element after each removal is not checked, so same-group awards must not
					// sit next to each other in bonusList.
					if (((BonusAward)awardBag.get(i)).group==award.group){awardBag.removeAt(i);}
				}
			}
			hud.setAutoAdvance(true);
			hud.pushItems(targetList);
		}
		else if (msg==EVENT_FINISH) {
			if(table.soundBounce != null && GameConfig.soundEnabled) {
				table.soundBounce.stop();
				table.soundBounce.play(1);
			}
			hud.setAutoAdvance(false);
			table.onBallHit(false);
		}
		else if (msg==EVENT_RESET) {
			// Refills the pool in bonusList order, restoring awards removed by group.
			awardBag.clear();
			awardBag.addAll(bonusList);
		}
	}
}
