package app.billiard;

import app.ads.PoolUtils;
import R.GameMode;
import R.GameView;

/** Small heuristic assistance model. */
public final class Handicap {

  public Handicap(GameMode mode, Player player, Table game) {
    this.game = game;
    this.player = player;
    this.mode = mode;
    double target = player.baseline;
    if (game.humanFirst) {
      // Fewer than 3 games leave win at 1, which also avoids dividing by zero.
      played = PoolUtils.versionAllowed.getInt("nPlayed_".concat(player.name), 0);
      if (played < 3)
        win = 1;
      else {
        double won = PoolUtils.versionAllowed.getInt("nWon_".concat(player.name), 0);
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
      double sign = game.humanFirst ? -1 : 1;
      if (GameView.winStreak > 1)
        streakFactor = clamp(1 - sign * .2 * (GameView.winStreak - 1));
      else if (GameView.lossStreak > 1)
        streakFactor = clamp(sign * .2 * (GameView.lossStreak - 1) + 1);
    }
    pingpong = streakFactor;
    scale = game.humanFirst ? .1 : .25;
  }

  public final double compute() {
    // Repeated call within the same turn returns the cached value.
    boolean penalize = game.humanFirst && (lastTurn == game.turnIndex);
    lastTurn = game.turnIndex;
    if (penalize)
      return lastValue;
    double output = (game.humanFirst ? player.humanFactor
        : player.computerFactor);
    output *= (mode == GameMode.SINGLE) ? 1
        : clamp(Math.pow(.9, Math.max(game.score, 0) - Math.max(game.opponent.score, 0)));
    output *= clamp(1 - .1 * game.penalty);
    output *= (game.streak < 1) ? 1
        : Math.min(1 + scale * (game.streak - 1), 2);
    // From turn 20 on, grows 5% per turn. Turn 30 gives 1.5.
    output *= (game.turnIndex < 20) ? 1 : (1 + (game.turnIndex - 20) * .05);
    output *= win;
    output *= pingpong;
    Point2 outputRange = game.humanFirst ? player.humanRange : player.computerRange;

    return (lastValue = ((output < outputRange.x) ? outputRange.x
        : (output > outputRange.y) ? outputRange.y : output));
  }

  public final Table game;
  public final Player player;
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
