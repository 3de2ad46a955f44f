package analysis;

import app.ads.PoolUtils;
import app.billiard.AiProfile;
import app.billiard.Interval;
import app.billiard.PlayerIndicator;
import app.billiard.ShotEvaluation;
import app.billiard.ShotSearch;
import app.billiards.ball.Ball;
import app.billiards.ball.Collidable;
import app.game.controls.CueController;
import R.GameView;

/**
 * Aim assist for a human shot: finds the pot closest to the current cue angle and turns the
 * angle part of the way toward it when the aimed ball would just miss its pocket.
 */
public final class Analyzer {

    /**
     * Set by BoardView from the ball radius: a contact must overlap the ball by minGap (0.01 R),
     * a miss of up to holeSlack (R / 2) still drops, and beyond holeRange (R) nothing is
     * corrected.
     */
    public static volatile double minGap;
    public static volatile double holeSlack;
    public static volatile double holeRange;

    public final GameView view;
    public final CueController cue;
    public final PlayerIndicator player;

    public Analyzer(GameView view) {
        this.view = view;
        this.cue = view.cue;
        this.player = view.currentPlayer;
    }

    /**
     * Returns the angle to strike with. It is the cue angle unless the shot hits the planned ball
     * first and its line passes the pocket between holeSlack and holeRange; then the angle moves
     * toward the planned one by the player's correction share, clamped to the profile's corrRange.
     */
    public double computeAngle() {
        final double angle = cue.angle;
        // A human planner keeps only balls within 7 degrees of the cue and favours the nearest
        // angle; its time limit is the player's timeoutMillis.
        final ShotEvaluation shot = new ShotSearch(player, view.table, cue).bestShot(Ball.NULL_BALL);
        if (shot == null || shot.validBall == null) return angle;
        final Ball cueBall = cue.cueBall;
        final Ball ball = shot.validBall;
        final double rad = Math.toRadians(angle);
        final double ux = Math.cos(rad), uy = Math.sin(rad);
        // The first thing on the cue ball's path must be the planned ball.
        final Collidable first = view.table.pickTarget(ux * 40000.0, uy * 40000.0, cueBall).blocker;
        if (first != ball) return angle;
        // Contact: the cue ball centre on the line, one diameter from the ball centre.
        final double bx = ball.centerX - cueBall.centerX, by = ball.centerY - cueBall.centerY;
        final double along = bx * ux + by * uy;
        final double across = bx * uy - by * ux;
        final double reach = Ball.BALL_DIAMETER - minGap;
        if (along <= 0 || Math.abs(across) >= reach) return angle;
        final double t = along - Math.sqrt(Ball.CONTACT_DIST_SQ - across * across);
        final double px = cueBall.centerX + t * ux, py = cueBall.centerY + t * uy;
        // The object ball leaves along the line of centres; the cue ball (cbPocket shots) along
        // its own path less that component.
        double nx = ball.centerX - px, ny = ball.centerY - py;
        final double n = PoolUtils.magnitude(nx, ny);
        nx /= n;
        ny /= n;
        double dirX, dirY, fromX, fromY;
        if (shot.cbPocket) {
            final double dot = ux * nx + uy * ny;
            dirX = ux - dot * nx;
            dirY = uy - dot * ny;
            final double m = PoolUtils.magnitude(dirX, dirY);
            if (m == 0) return angle;
            dirX /= m;
            dirY /= m;
            fromX = px;
            fromY = py;
        } else {
            dirX = nx;
            dirY = ny;
            fromX = ball.centerX;
            fromY = ball.centerY;
        }
        // How far the ball's line passes the pocket target.
        final double hx = shot.hole.x - fromX, hy = shot.hole.y - fromY;
        if (hx * dirX + hy * dirY <= 0) return angle;
        final double miss = Math.abs(hx * dirY - hy * dirX);
        if (miss <= holeSlack || miss > holeRange) return angle;
        final AiProfile profile = player.handicap.profile;
        final Interval range = profile.corrRange;
        final double p = player.handicap.compute();
        final double share = p < range.min ? range.min : (p > range.max ? range.max : p);
        return PoolUtils.normalizeAngle(angle + share * PoolUtils.normalizeAngle(shot.angle - angle));
    }
}
