/**
 * Holds one highscore: player name, score, and the ball count and table angle it was made with.
 */
class HighscoreEntry {
  String name;
  int score;
  int ballCount;
  int tableAngle;
  
  public HighscoreEntry(String newName, int newScore, int newBallCount, int newTableAngle) {
    name = newName;
    score = newScore;
    ballCount = newBallCount;
    tableAngle = newTableAngle;
  }
}
