/*
 * Computes a multiplier for a player's potting potential. The constructor fixes a win-rate factor
 * from saved game counts and a streak factor from PvC win streaks; compute multiplies the
 * profile's base potential by per-turn factors and these two, then limits it to the profile's
 * range.
 */
package app.billiard;

import app.ads.PoolUtils;
import R.GameMode;
import R.GameView;

/** Small heuristic assistance model. */
public final class Handicap {

  public Handicap(GameMode mode, AiProfile profile, PlayerIndicator player) {
    this.player = player;
    this.profile = profile;
    this.mode = mode;
    double target = profile.pHumWin;
    if (!player.isComputer) {
      played = PoolUtils.prefs.getInt("nPlayed_".concat(profile.name), 0);
      if (played < 3)
        win = 1;
      else {
        double won = PoolUtils.prefs.getInt("nWon_".concat(profile.name), 0);
        double curr = won / played;
        // Maps the win rate onto 0.5 to 1.5, with the target rate giving 1: target 0.5 and rate
        // 0.25 give 0.75, rate 0.75 gives 1.25.
        win = (curr <= target) ? (0.5 * curr) / target + 0.5
            : 0.5 * (curr - target) / (1 - target) + 1;
      }
    } else
      win = 1;
    double streakFactor = 1;
    if (mode == GameMode.PvC) {
      double sign = !player.isComputer ? -1 : 1;
      // The player's streak is checked first; with playerWinStreak 3, a human gets 1.4 and the
      // computer 0.6.
      if (GameView.playerWinStreak > 1)
        streakFactor = clamp(1 - sign * .2 * (GameView.playerWinStreak - 1));
      else if (GameView.computerWinStreak > 1)
        streakFactor = clamp(sign * .2 * (GameView.computerWinStreak - 1) + 1);
    }
    this.streakFactor = streakFactor;
    scale = !player.isComputer ? .1 : .25;
  }

  public final double compute() {
    // Repeated call within the same turn returns the cached value.
    boolean sameTurn = !player.isComputer && (lastTurn == player.hitCount);
    // The hit count is stored on every call, so a human's next call in the same turn returns
    // lastValue.
    lastTurn = player.hitCount;
    if (sameTurn)
      return lastValue;
    double output = (!player.isComputer ? profile.dfPotHuman
        : profile.compPotential);
    output *= (mode == GameMode.SINGLE) ? 1
        : clamp(Math.pow(.9, Math.max(player.position, 0) - Math.max(player.opponent.position, 0)));
    output *= clamp(1 - .1 * player.missCount);
    output *= (player.streak < 1) ? 1
        : Math.min(1 + scale * (player.streak - 1), 2);
    // Beyond 20 hits each extra hit adds 5%, so 24 hits give 1.2.
    output *= (player.hitCount < 20) ? 1 : (1 + (player.hitCount - 20) * .05);
    output *= win;
    output *= streakFactor;
    Interval outputRange = !player.isComputer ? profile.humanPotRange : profile.compPotRange;

    return (lastValue = ((output < outputRange.min) ? outputRange.min
        : (output > outputRange.max) ? outputRange.max : output));
  }

  public final PlayerIndicator player;
  public final AiProfile profile;
  public final GameMode mode;
  public final double win;
  public final double streakFactor;
  public final double scale;

  public double played;
  public double lastValue;
  public int lastTurn = -1;

  /**
   * Keeps each factor between 0.5 and 1.5.
   */
  public static double clamp(double input) {
    return (input < .5) ? .5 : (input > 1.5) ? 1.5 : input;
  }
}
