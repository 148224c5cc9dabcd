/*
 * A one-line message strip that slides down from the top edge, shows queued ScoreLabels one at a
 * time, and slides away again. onEvent runs the timers: delayCounter counts each label's time and
 * then advances, and holdCounter can trigger a scroll-out. paint, called each frame, moves both
 * the strip (offsetY) and the label text inside it (textOffset toward baseline) and redraws only
 * when dirty. pushItem and pushItems feed the queue; the title state refills it from fallback and
 * the highscores, and home is shown when nothing is queued.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollingTicker extends Actor {
   static final int SHADOW_COLOR = 3351040;
   static final int TEXT_COLOR = 16755200;
   static final int STATE_IDLE = 0;
   static final int STATE_TITLE = 1;
   static final int STATE_LEVEL = 2;
   ScoreLabel current;
   ScoreLabel home;
   ObjectList queue = new ObjectList();
   ObjectList fallback;
   /**
    * Ticks the strip stays out before an automatic scroll-out; paint reloads holdCounter from it
    * once the strip is fully shown.
    */
   long holdTicks = 500L;
   long holdCounter = 0L;
   long delayCounter = 0L;
   boolean holding = false;
   boolean visible = true;
   boolean locked = false;
   /**
    * When set, text that reaches baseline keeps scrolling past it rather than stopping, so the
    * current label can leave the strip.
    */
   boolean pendingMove = false;
   boolean autoAdvance = true;
   boolean dirty = true;
   int width;
   int height = 20;
   int offsetY;
   int scrollSpeed;
   int baseline;
   int textOffset;
   int scrollDelta;
   int state;
   GameScreen handler;

   public ScrollingTicker() {
      this.offsetY = -this.height;
      this.scrollSpeed = 0;
      this.baseline = -1;
      this.textOffset = this.height;
      this.scrollDelta = 0;
      this.state = STATE_IDLE;
   }

   public ScrollingTicker(ScoreLabel label, int width) {
      this.offsetY = -this.height;
      this.scrollSpeed = 0;
      this.baseline = -1;
      this.textOffset = this.height;
      this.scrollDelta = 0;
      this.state = STATE_IDLE;
      this.typeId = 27;
      this.home = label;
      this.current = label;
      this.width = width;
      this.handler = GameScreen.instance;
      this.handler.register(this);
   }

   public void save(StateWriter out) throws IOException {
      super.save(out);
      out.writeHash(this.home);
      out.writeInt(this.width);
      out.writeObjectList(this.fallback);
   }

   public void load(SaveReader in) throws IOException {
      super.load(in);
      this.handler = GameScreen.instance;
      this.handler.register(this);
      this.current = this.home = (ScoreLabel)in.readObject();
      this.width = in.readInt();
      this.fallback = in.readObjectList();
   }

   public void setFallback(ObjectList items) {
      this.fallback = items;
   }

   public int getBottom() {
      return this.offsetY + this.height;
   }

   public void onEvent(long value) {
      if(this.state == STATE_TITLE) {
         for(int ix = 0; ix < MovingBall.instances.size(); ++ix) {
            ((MovingBall)MovingBall.instances.get(ix)).move();
         }
      }

      // When the label's time runs out the queue advances; a time of 0 never counts down here.
      if(this.delayCounter > 0L && --this.delayCounter <= 0L) {
         this.advance();
      }

      // Auto scroll-out happens only in STATE_LEVEL, when not locked and with autoAdvance on, and
      // only on the tick holdCounter reaches 0.
      if(!this.locked && this.state == STATE_LEVEL && this.autoAdvance && this.holding && this.holdCounter > 0L && --this.holdCounter <= 0L) {
         this.scrollOut();
      }

   }

   public void restartHold() {
      this.holdCounter = this.holdTicks;
      this.holding = true;
      // A strip that is hidden or only partly out starts sliding down 2 pixels per frame.
      if(this.offsetY < 0) {
         this.scrollSpeed = 2;
      }

   }

   public void setLocked(boolean locked) {
      this.locked = locked;
      this.restartHold();
   }

   public void scrollOut() {
      if(this.offsetY > -this.height) {
         this.scrollSpeed = -2;
      }

   }

   public void setAutoAdvance(boolean suppress) {
      this.autoAdvance = suppress?false:GameConfig.hintsEnabled;
   }

   public void pushItem(ScoreLabel label) {
      this.restartHold();
      // an urgent label drops every queued label that is not urgent
      if(label.urgent) {
         for(int i = 0; i < this.queue.size(); ++i) {
            if(!((ScoreLabel)this.queue.get(i)).urgent) {
               // i-- makes the loop recheck the index that the removal shifted the next label
               // into.
               this.queue.removeAt(i--);
            }
         }
      }

      this.queue.add(label);
      // Parsed as (queue was empty and current is not urgent) or current has no time left;
      // otherwise the new label waits for delayCounter or a later advance.
      if(this.queue.size() <= 1 && !this.current.urgent || this.current.time <= 0) {
         this.advance();
      }

   }

   public void pushItems(ObjectList labels) {
      this.restartHold();
      // Only the first label's urgency decides whether non-urgent queued labels are dropped; the
      // list is then appended in order.
      if(((ScoreLabel)labels.get(0)).urgent) {
         for(int i = 0; i < this.queue.size(); ++i) {
            if(!((ScoreLabel)this.queue.get(i)).urgent) {
               this.queue.removeAt(i--);
            }
         }
      }

      this.queue.addAll(labels);
      if(this.queue.size() <= 1 && !this.current.urgent || this.current.time <= 0) {
         this.advance();
      }

   }

   /**
    * Entering STATE_LEVEL drops all queued labels; entering STATE_TITLE while home is shown starts
    * cycling.
    */
   public void setState(int newState) {
      this.autoAdvance = GameConfig.hintsEnabled;
      this.restartHold();
      if(this.state != newState) {
         this.state = newState;
         if(this.state == STATE_LEVEL) {
            this.queue.clear();
            this.pendingMove = true;
            this.advance();
         } else if(this.state == STATE_TITLE && this.current == this.home) {
            this.advance();
         }

      }
   }

   public void advance() {
      // If the next label is not urgent and current scrolls, current scrolls out first and paint
      // switches once it leaves the strip; otherwise the switch is immediate.
      if(!this.nextItem(false).urgent && this.current.amount > 0) {
         this.pendingMove = true;
         this.scrollDelta = this.current.scrollUp?-this.current.amount:this.current.amount;
      } else {
         this.switchToNext();
      }

   }

   /**
    * In STATE_TITLE an empty queue is refilled from fallback and then the highscores, so the strip
    * keeps cycling. home is returned whenever the queue is still empty.
    */
   public ScoreLabel nextItem(boolean remove) {
      if(this.state == STATE_TITLE && this.queue.size() <= 0) {
         this.queue.addAll(this.fallback);
         this.queue.addAll(this.buildHighscoreItems());
      }

      return this.queue.size() > 0 && remove?(ScoreLabel)this.queue.removeFirst():(this.queue.size() > 0 && !remove?(ScoreLabel)this.queue.get(0):this.home);
   }

   public void switchToNext() {
      this.pendingMove = false;
      this.dirty = true;
      boolean previousInstantNext = this.current.instantNext;
      ScoreLabel previous = this.current;
      this.current = this.nextItem(true);
      // Told after current has moved on, so labels that its parent pushes cannot switch it out twice.
      previous.onEvent(ScoreLabel.NONE);
      // Urgent labels, labels after one marked instantNext and labels with no scroll amount appear
      // at the baseline at once; others start one strip height below (scrollUp) or above and
      // scroll in.
      if(this.current.urgent || previousInstantNext || this.current.amount <= 0) {
         this.textOffset = this.baseline;
         this.scrollDelta = 0;
      } else {
         this.textOffset = this.current.scrollUp?this.height:-this.height;
         this.scrollDelta = this.current.scrollUp?-this.current.amount:this.current.amount;
      }

      this.delayCounter = this.current.time;
   }

   public void reset() {
      this.queue.clear();
      // With the queue empty this shows home, except in the title state where nextItem refills the
      // queue first.
      this.switchToNext();
   }

   public ObjectList buildHighscoreItems() {
      ObjectList items = new ObjectList();
      ObjectList scores = HighscoreStore.getTopScores();
      items.add(new ScoreLabel("- Highscores -", 150L));

      for(int i = 0; i < scores.size(); ++i) {
         // Walks scores from the last index to the first and numbers them size down to 1; with
         // three scores, index 2 is shown first as "3." and index 0 last as "1.".
         HighscoreEntry entry = (HighscoreEntry)scores.get(scores.size() - i - 1);
         items.add(new ScoreLabel(new StringBuffer(String.valueOf(scores.size() - i)).append(". ").append(entry.name).toString(), entry.score, 150L, 1, false, false, false, false));
      }

      return items;
   }

   public void paint(Graphics g) {
      if(this.baseline == -1) {
         // Shift binds after subtraction, so this centres the text: height 20 and font height 12
         // give (20 - 12) >> 1 = 4.
         this.baseline = this.height - g.getFont().getHeight() >> 1;
      }

      if(this.holding) {
         if(this.scrollSpeed != 0) {
            this.dirty = true;
            this.offsetY += this.scrollSpeed;
            // Fully down: stop and restart the hold countdown. Fully up: stop and clear holding,
            // after which paint draws nothing until restartHold sets it again.
            if(this.offsetY >= 0) {
               this.scrollSpeed = 0;
               this.holdCounter = this.holdTicks;
            } else if(this.offsetY <= -this.height) {
               this.scrollSpeed = 0;
               this.holding = false;
            }
         }

         if(this.scrollDelta != 0) {
            this.dirty = true;
            if(this.current.scrollUp && this.textOffset > this.baseline) {
               // Clamps at baseline when arriving: from textOffset 20 with delta -3 and baseline 4
               // the text goes 17, 14, 11, 8, 5 and then 4 instead of 2.
               this.textOffset = this.textOffset + this.scrollDelta < this.baseline?this.baseline:this.textOffset + this.scrollDelta;
            } else if(!this.current.scrollUp && this.textOffset < this.baseline) {
               this.textOffset = this.textOffset + this.scrollDelta > this.baseline?this.baseline:this.textOffset + this.scrollDelta;
            } else {
               this.textOffset += this.scrollDelta;
            }

            // At the baseline an entering label stops, but with pendingMove set it passes the
            // baseline once and keeps going.
            if(this.textOffset == this.baseline) {
               if(!this.pendingMove) {
                  this.scrollDelta = 0;
               } else {
                  this.pendingMove = false;
               }
            }

            // Once the text is a full strip height past the top or bottom, the next label takes
            // over.
            if(this.current.scrollUp && this.textOffset < -this.height || !this.current.scrollUp && this.textOffset > this.height) {
               this.switchToNext();
            }
         }

         if(this.current.blinking) {
            this.dirty = true;
            this.visible = !this.visible;
         } else if(!this.visible) {
            this.dirty = true;
            this.visible = true;
         }

         if(this.dirty) {
            // Clip to the part of the strip below the top edge, offsetY + height pixels high, so
            // the label cannot draw outside it.
            g.setClip(0, 0, this.width, this.offsetY + this.height);
            g.setColor(SHADOW_COLOR);
            g.fillRect(0, this.offsetY, this.width, this.height);
            g.setColor(TEXT_COLOR);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if(this.visible) {
               this.current.drawLabel(g, this.baseline, this.offsetY + this.textOffset + this.baseline, this.width - (this.baseline << 1), this.offsetY + this.height);
            }
         }

         this.dirty = false;
      }
   }
}
