/*
 * Keeps every highscore in one static in-memory list that covers all ball count and table angle
 * settings. getTopScores filters that list to the current GameConfig setting and sorts it by
 * descending score, and qualifiesForScore and addScore compare a new score with the first three
 * results. loadScores and saveScores move the list to and from a record store, one record per
 * entry holding a UTF name followed by three ints. When the store is empty, the defaults are
 * loaded instead. Until loadScores runs, the list is empty, so no score qualifies and addScore
 * does nothing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighscoreStore {
  /**
   * Holds entries for every setting in insertion order; the ranking for the active setting comes
   * only from getTopScores.
   */
  public static ObjectList scores = new ObjectList();
  
  /**
   * Seeds three scores for each combination of the first three ballCounts and tableAngles values,
   * 27 in all. Both arrays need at least three entries.
   */
  public static HighscoreEntry[] DEFAULT_SCORES = new HighscoreEntry[] {
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[0], GameConfig.tableAngles[0]),
																	new HighscoreEntry("entity", 5000000, GameConfig.ballCounts[0], GameConfig.tableAngles[0]),
																	new HighscoreEntry("entity", 3000000, GameConfig.ballCounts[0], GameConfig.tableAngles[0]),
																	
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[0], GameConfig.tableAngles[1]),
																	new HighscoreEntry("entity", 5000000, GameConfig.ballCounts[0], GameConfig.tableAngles[1]),
																	new HighscoreEntry("entity", 3000000, GameConfig.ballCounts[0], GameConfig.tableAngles[1]),
																	
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[0], GameConfig.tableAngles[2]),
																	new HighscoreEntry("entity", 5000000, GameConfig.ballCounts[0], GameConfig.tableAngles[2]),
																	new HighscoreEntry("entity", 3000000, GameConfig.ballCounts[0], GameConfig.tableAngles[2]),

																	
																	// 1st set of 3:
																	new HighscoreEntry("entity", 20000000, GameConfig.ballCounts[1], GameConfig.tableAngles[0]),
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[1], GameConfig.tableAngles[0]),
																	new HighscoreEntry("entity", 5000000, GameConfig.ballCounts[1], GameConfig.tableAngles[0]),
																	
																	// 2nd set of 3:
																	new HighscoreEntry("entity", 20000000, GameConfig.ballCounts[1], GameConfig.tableAngles[1]),
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[1], GameConfig.tableAngles[1]),
																	new HighscoreEntry("entity", 5000000, GameConfig.ballCounts[1], GameConfig.tableAngles[1]),
																	
																	// 3rd set of 3:
																	new HighscoreEntry("entity", 20000000, GameConfig.ballCounts[1], GameConfig.tableAngles[2]),
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[1], GameConfig.tableAngles[2]),
																	new HighscoreEntry("entity", 5000000, GameConfig.ballCounts[1], GameConfig.tableAngles[2]),
																	
																	// 1st set of 3:
																	new HighscoreEntry("entity", 40000000, GameConfig.ballCounts[2], GameConfig.tableAngles[0]),
																	new HighscoreEntry("entity", 20000000, GameConfig.ballCounts[2], GameConfig.tableAngles[0]),
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[2], GameConfig.tableAngles[0]),
																	
																	// 2nd set of 3:
																	new HighscoreEntry("entity", 40000000, GameConfig.ballCounts[2], GameConfig.tableAngles[1]),
																	new HighscoreEntry("entity", 20000000, GameConfig.ballCounts[2], GameConfig.tableAngles[1]),
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[2], GameConfig.tableAngles[1]),
																	
																	// 3rd set of 3:
																	new HighscoreEntry("entity", 40000000, GameConfig.ballCounts[2], GameConfig.tableAngles[2]),
																	new HighscoreEntry("entity", 20000000, GameConfig.ballCounts[2], GameConfig.tableAngles[2]),
																	new HighscoreEntry("entity", 10000000, GameConfig.ballCounts[2], GameConfig.tableAngles[2])
																}; 
  /**
   * Builds the text from groups of three digits, working from the lowest group up. For 1005020 the
   * first group is 20, padded to 020; the next is 5, padded to 005,020; the last group, 1, is left
   * unpadded, which gives 1,005,020. A score of 0 gives "0", and a negative score skips the loop
   * and returns an empty string.
   */
  public static String formatScore(int score) {
    String scoreText = score == 0 ? "0" : "";
    for(long dec = score; dec > 0; dec /= 1000) {
      scoreText = ""+(dec % 1000)+ ((scoreText.equals("")) ? "" : ",")+scoreText;
      // Pad intermediate groups with leading zeros
      if(dec >= 1000)
      	scoreText = ""+(dec%1000 < 10 ? "00" : dec%1000 < 100 ? "0" : "")+scoreText;
    }
    return scoreText;
  }
  
  /**
   * Because the list is in descending order, beating any of the first three means beating the
   * lowest of them that is present. When the current setting has no entries, the result is false.
   */
  public static boolean qualifiesForScore(int score) {
  	ObjectList topScores = getTopScores();
    for(int i = 0; i < 3 && i < topScores.size(); i++) {
      if(score > ((HighscoreEntry)topScores.get(i)).score) {
        return true;
      }
    }
    return false;
  }
  
  public static void addScore(String name, int score) {
    // Replace the lowest of the top three entries if the score beats any of them
    ObjectList topScores = getTopScores();
    for(int i = 0; i < 3 && i < topScores.size(); i++) {
      if(score > ((HighscoreEntry)topScores.get(i)).score) {
        // Removes the third-ranked entry for this setting, which is the lowest of the top three
        // because the list is in descending order.
        removeScore((HighscoreEntry)topScores.get(2));
        // Tags the new entry with the current GameConfig setting, so it joins the same ranking it
        // was compared against.
        scores.add(new HighscoreEntry(name, score, GameConfig.ballCount, GameConfig.tableAngle));
        break; // without this break, adding 1,500,000 to 1,000,000 / 1,000,000 would put two 1,500,000
      }
    }
  }
  
  /**
   * Matches by reference, so it removes only the exact object that getTopScores returned; an equal
   * entry held as a different object stays.
   */
  private static void removeScore(HighscoreEntry note) {
  	for(int i = 0; i < scores.size(); i++) {
			if(scores.get(i) == note) {
				scores.removeAt(i);
			}
		}
	}
	
	/**
	 * Builds a new list each call by insertion sort. An entry is placed before the first entry
	 * with a strictly lower score, so ties keep store order: scores 5, 10, 5 become [5], then [10,
	 * 5], then [10, 5, 5].
	 */
	public static ObjectList getTopScores() {
		ObjectList refScores = new ObjectList();
		// Sort
    for(int i = 0; i < scores.size(); i++) {
      // Skips entries from any ball count and table angle combination other than the current one.
      if(((HighscoreEntry)scores.get(i)).ballCount != GameConfig.ballCount ||
      		((HighscoreEntry)scores.get(i)).tableAngle !=  GameConfig.tableAngle)
      	continue;
        
      if(refScores.size() > 0) {
        // Runs to j equal to the size so that an entry scoring no higher than every listed one
        // reaches the append branch.
        for(int j = 0; j <= refScores.size(); j++) {
          if(j == refScores.size()) {
            // At bottom of list, add here
            refScores.add(scores.get(i));
            break;
          }
          if(((HighscoreEntry)scores.get(i)).score > ((HighscoreEntry)refScores.get(j)).score) {
            // Insert at (highscore-wise) correct location in list, and continue on to next record
            refScores.insert(j, scores.get(i));
            break;
          }
       }
     } else {
        refScores.add(scores.get(i));
     }
  	}
  	
  	return refScores;
  }

  /**
   * Appends to scores without clearing it first. The true flag creates the store when it is
   * missing, and a new store has no records, so the defaults are used.
   */
  public static void loadScores() {
  RecordStore res = null;
  try {
	  res = RecordStore.openRecordStore("1stClassPinballSnowboardScores", true);
	  if(res.getNumRecords() < 1) {
	    scores.addAll(DEFAULT_SCORES);
	  } else {
	    // Without a filter or comparator the record order is unspecified; getTopScores sorts, so
	    // the order does not matter for ranking.
	    for(RecordEnumeration en = res.enumerateRecords(null, null, false); en.hasNextElement(); ) {
	      ByteArrayInputStream byteIn = new ByteArrayInputStream(en.nextRecord()); 
	      DataInputStream in = new DataInputStream(byteIn);
	      
	      // Read entry
	      String name = in.readUTF();
	      int score = in.readInt();
	      int ballCount = in.readInt();
	      int tableAngle = in.readInt();
	      
	      // Add to the in-memory list
	      scores.add(new HighscoreEntry(name, score, ballCount, tableAngle));
	    }    
	  }
  } catch(RecordStoreException ex) {
  } catch(IOException ex) {
  } finally {
	  // Closed on every path, a failed read included.
	  try { if(res != null) res.closeRecordStore(); } catch(RecordStoreException ex) {}
  }
  }
  
  /**
   * Replaces the whole store with the current list. Existing records are deleted first, then one
   * record is written for each entry of every setting; a failure partway through leaves only what
   * was written up to that point.
   */
  public static void saveScores() {
    RecordStore res = null;
    try {
      res = RecordStore.openRecordStore("1stClassPinballSnowboardScores", true);
      if(res.getNumRecords() >= 1) {
      	// Record ids are not reused, so delete by the ids actually present
      	for(RecordEnumeration en = res.enumerateRecords(null, null, false); en.hasNextElement(); ) {
      		res.deleteRecord(en.nextRecordId());
      	}
      } 
      	// Save current scores list
	      for(int i = 0; i < scores.size(); i++) {
	      	HighscoreEntry record = (HighscoreEntry)scores.get(i);
	      	
	      	ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	      	DataOutputStream out = new DataOutputStream(byteOut);
	      	
	      	// Write entry
	      	out.writeUTF(record.name);
	      	out.writeInt(record.score);
	      	out.writeInt(record.ballCount);
	      	out.writeInt(record.tableAngle);
	      	
	      	// Store as a record
	      	res.addRecord(byteOut.toByteArray(), 0, byteOut.size());
        }
    } catch(RecordStoreException ex) {
    } catch(IOException ex) {
    } finally {
      // Closed on every path, a failed delete or add included.
      try { if(res != null) res.closeRecordStore(); } catch(RecordStoreException ex) {}
    }
  }
}
