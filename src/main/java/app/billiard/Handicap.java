package app.billiard;

import app.ads.PoolUtils;
import R.GameMode;
import R.GameView;

/** Small heuristic assistance model. */
public final class Handicap {

  public Handicap(GameMode mode, AiProfile player, PlayerIndicator game) {
    this.game = game;
    this.player = player;
    this.mode = mode;
    double target = player.pHumWin;
    if (!game.isComputer) {
      // Fewer than 3 games leave win at 1, which also avoids dividing by zero.
      played = PoolUtils.prefs.getInt("nPlayed_".concat(player.name), 0);
      if (played < 3)
        win = 1;
      else {
        double won = PoolUtils.prefs.getInt("nWon_".concat(player.name), 0);
        double curr = won / played;
        // Maps the win rate to [0.5, 1.5] with 1 at the baseline. Baseline 0.5 and 3 of 10 won
        // give 0.8; 7.5 of 10 give 1.25.
        win = (curr <= target) ? (0.5 * curr) / target + 0.5
            : 0.5 * (curr - target) / (1 - target) + 1;
      }
    } else
      win = 1;
    double streakFactor = 1;
    if (mode == GameMode.PvC) {
      double sign = !game.isComputer ? -1 : 1;
      if (GameView.playerWinStreak > 1)
        streakFactor = clamp(1 - sign * .2 * (GameView.playerWinStreak - 1));
      else if (GameView.computerWinStreak > 1)
        streakFactor = clamp(sign * .2 * (GameView.computerWinStreak - 1) + 1);
    }
    pingpong = streakFactor;
    scale = !game.isComputer ? .1 : .25;
  }

  public final double compute() {
    // Repeated call within the same turn returns the cached value.
    boolean penalize = !game.isComputer && (lastTurn == game.hitCount);
    lastTurn = game.hitCount;
    if (penalize)
      return lastValue;
    double output = (!game.isComputer ? player.dfPotHuman
        : player.compPotential);
    output *= (mode == GameMode.SINGLE) ? 1
        : clamp(Math.pow(.9, Math.max(game.position, 0) - Math.max(game.opponent.position, 0)));
    output *= clamp(1 - .1 * game.missCount);
    output *= (game.streak < 1) ? 1
        : Math.min(1 + scale * (game.streak - 1), 2);
    // From turn 20 on, grows 5% per turn. Turn 30 gives 1.5.
    output *= (game.hitCount < 20) ? 1 : (1 + (game.hitCount - 20) * .05);
    output *= win;
    output *= pingpong;
    Interval outputRange = !game.isComputer ? player.humanPotRange : player.compPotRange;

    return (lastValue = ((output < outputRange.min) ? outputRange.min
        : (output > outputRange.max) ? outputRange.max : output));
  }

  public final PlayerIndicator game;
  public final AiProfile player;
  public final GameMode mode;
  public final double win;
  public final double pingpong;
  public final double scale;

  public double played;
  public double lastValue;
  public int lastTurn = -1;

  public static double clamp(double input) {
    return (input < .5) ? .5 : (input > 1.5) ? 1.5 : input;
  }
}
