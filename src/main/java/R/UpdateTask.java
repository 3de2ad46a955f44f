package R;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdTiming;
import app.ads.PoolUtils;
import app.banner.BannerTask;
import app.billiard.PlayerIndicator;
import app.game.controls.OptionsPanel;
import app.rating.ReviewState;
import app.review.ReviewCallback;
import app.text.DoubleFormat;
import app.util.NetworkUtils;
import audio.SoundManager;
import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.R;
import com.soltenix.android.poolbilliard.utils.App;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.Ad;
import graphics.BitmapUtils;
import java.util.HashMap;
import java.util.Locale;
import review.api.ReviewRequester;
import review.client.ReviewClient;
import review.client.ReviewException;
import review.client.ReviewRequestTask;
import review.errors.ReviewErrors;
import review.ipc.PlayLogger;
import review.ipc.ServiceConnector;
import review.ipc.ServiceTask;
import review.tasks.AsyncResult;
import review.tasks.AsyncResultSource;

/**
 * RUNS ONE ACTION CHOSEN BY MODE. MODE 0 SHOWS THE POCKET AD, MODE 1 REFRESHES THE PLAYER IMAGES,
 * MODE 2 BUILDS THE GAME-END DIALOG AND MAY REQUEST A REVIEW, MODE 3 PLACES THE DRAGGED BALL, AND
 * ANY OTHER VALUE REFRESHES THE CURRENT PLAYER LABEL.
 */
public final class UpdateTask implements Runnable {
   public final int mode;
   public final GameView owner;

   public UpdateTask(final GameView view, final int flag) {
      mode = flag;
      owner = view;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: {
            // CHECK IF THE ALLOWED CONDITIONS ARE MET
            if (!owner.currentPlayer.isComputer
                  && ((owner.cueBallInHand) || (owner.ballPickEnabled))) {
               // THE AD VIEW IS INFLATED ONLY ONCE AND REUSED AFTER THAT. IT IS INFLATED WITHOUT
               // ATTACHING AND THEN ADDED TO THE ROOT VIEW EXPLICITLY.
               if (owner.adView == null) {
                  final View view = owner.activity.getLayoutInflater().inflate(R.layout.pocket_ad, owner.activity.rootView, false);
                  owner.activity.rootView.addView(view);
                  owner.adView = new Ad(owner.activity, view);
                  owner.adView.l = owner;
                  owner.adView.a();
               }
               // BOTH BANNER TASKS GO TO THE AD ACTIVITY'S UI THREAD. MODE 2 IS QUEUED BEFORE MODE
               // 0, AND THEY RUN IN THAT ORDER.
               final Ad ad = owner.adView;
               ((GameActivity) ad.k).runOnUiThread(new BannerTask(ad, 2));
               final Ad shownAd = owner.adView;
               ((GameActivity) shownAd.k).runOnUiThread(new BannerTask(shownAd, 0));
            }
            return;
         }
         case 1: {
            // A NEW "bmp" THREAD IS STARTED ONLY WHEN THE PLAYER HAS NO IMAGE YET OR ITS POSITION
            // HAS CHANGED SINCE THE LAST RENDER.
            if (owner.playerOne.image == null
                  || owner.playerOne.position != owner.playerOne.lastIndex) {
               (new Thread(owner.playerOne.worker, "bmp")).start();
            }
            if (owner.playerTwo.image == null
                  || owner.playerTwo.position != owner.playerTwo.lastIndex) {
               (new Thread(owner.playerTwo.worker, "bmp")).start();
            }
            // POSTINVALIDATE LETS THE REDRAW BE REQUESTED FROM ANY THREAD.
            owner.postInvalidate();
            return;
         }
         case 2: {
            // CHECK IF THE GAME HAS ENDED
            if (owner.gameOver) {
               SoundManager.playSound(3);
            }

            // MAKE SURE AN AD IS STARTED TO BE LOADED UP (IF POSSIBLE)
            owner.activity.adController.load(owner.activity);

            // CHECK IF THE USER MAY BE ASKED (AGAIN) TO RATE THE APP
            boolean canRate = (owner.gameStateHolder.animated)
                  && (PoolUtils.prefs.getInt("sNumTimesRatedApp", 0) < 1)
                  && (PoolUtils.prefs.getInt("n_asked_to_rate", 0) < 4);
            // THE RESULT IS WRITTEN BACK, SO ONCE THE RATING LIMITS ARE REACHED THE ANIMATED FLAG
            // STAYS CLEARED AND LATER CHECKS SKIP THE REVIEW LOGIC.
            owner.gameStateHolder.animated = canRate;
            if (canRate) {
               // FURTHER CONDITIONS: VICTORY IS SHOWN, AT LEAST 30 S HAVE PASSED SINCE THE LAST
               // AD, AT LEAST 4 GAMES ARE WON, AND AT LEAST 7 DAYS HAVE PASSED SINCE THE LAST ASK.
               // MILLISECONDS ARE CONVERTED TO DAYS, SO 604,800,000 MS EQUALS 7.0. THE DEFAULT OF
               // 0 MAKES THE FIRST ASK ALWAYS PASS THE 7-DAY CHECK.
               canRate = owner.gameStateHolder.board.showVictory
                     && (System.currentTimeMillis() - AdTiming.lastAdShownTime >= 30000L)
                     && (owner.gameStateHolder.board.gamesWon >= 4)
                     && !((System.currentTimeMillis() - PoolUtils.prefs.getLong("when_asked_to_rate", 0L))
                           / 1000.0 / 3600.0 / 24.0 < 7)
                     && NetworkUtils.isNetworkAvailable(owner.gameStateHolder.activity);
               if (canRate) {
                  try {
                     final PackageManager packageManager = App.context.getPackageManager();
                     // THIS LOOKUP THROWS WHEN THE PLAY STORE IS NOT INSTALLED. THE CATCH THEN
                     // DISABLES RATING.
                     packageManager.getPackageInfo("com.android.vending", 0);
                  } catch (final Exception e) {
                     canRate = false;
                  }
                  // THE SHORT-CIRCUIT MEANS THE REVIEW INFO IS READ ONLY WHEN EVERY EARLIER CHECK
                  // HAS PASSED.
                  canRate = canRate && ReviewState.getReviewInfo() != null;
               }
            }

            // THIS IS THE FINAL DECISION. BELOW, IT SWITCHES THE DIALOG INTO ITS RATE-THE-APP
            // FORM.
            owner.gameStateHolder.needsUpdate = canRate;
            if (owner.gameStateHolder.animated) {
               // "RECENTLY" MEANS WITHIN THE LAST HOUR, WHICH IS 3,600,000 MS.
               ReviewState.askedRecently = (System.currentTimeMillis() - ReviewState.lastAskTime) < 3600000L;
               OptionsPanel.pendingRestore = OptionsPanel.roundRectsSupported
                     && (PoolUtils.matchParentOld)
                     && (owner.gameStateHolder.activity.adLoader != null)
                     && (owner.gameStateHolder.activity.hasSpecialState)
                     && (ReviewState.askedRecently);
               // THE REVIEW FLOW IS REQUESTED AT MOST ONCE WHILE REVIEWREQUESTED STAYS TRUE. THE
               // FLAG IS CLEARED AGAIN ONLY WHEN NO REVIEW INFO IS AVAILABLE.
               if (!ReviewState.reviewRequested
                     && OptionsPanel.roundRectsSupported
                     && (PoolUtils.matchParentOld)
                     && !((owner.gameStateHolder.activity.gameState != null)
                           && (ReviewState.askedRecently))
                     && (NetworkUtils.isNetworkAvailable(owner.gameStateHolder.activity))) {
                  ReviewState.reviewRequested = true;
                  final GameActivity reviewActivity = owner.gameStateHolder.activity;
                  reviewActivity.setGameState(null);
                  if (ReviewState.getReviewInfo() != null) {
                     // REQUEST THE IN-APP REVIEW FLOW FROM GOOGLE PLAY
                     final long requestTime = System.currentTimeMillis();
                     final Context applicationContext = reviewActivity.getApplicationContext();
                     // THE ACTIVITY ITSELF IS USED WHEN THERE IS NO APPLICATION CONTEXT.
                     final Context context = applicationContext == null ? reviewActivity : applicationContext;
                     final ReviewRequester requester = new ReviewRequester(new ReviewClient(context));
                     final ReviewClient client = (ReviewClient) requester.client;
                     final PlayLogger logger = ReviewClient.LOG;
                     logger.info("requestInAppReview (%s)", new Object[] { client.packageName });
                     final ServiceConnector connector = client.service;
                     final AsyncResult result;
                     // WITHOUT A SERVICE CONNECTOR, A FAILED RESULT WITH CODE -1 IS BUILT LOCALLY.
                     // THE LISTENER BELOW THEREFORE GETS AN OUTCOME IN BOTH BRANCHES.
                     if (connector == null) {
                        if (Log.isLoggable("PlayCore", Log.ERROR)) {
                           Log.e("PlayCore", PlayLogger.format(logger.prefix,
                                 "Play Store app is either not installed or not the official version", new Object[0]));
                        }
                        final HashMap errorMessages = ReviewErrors.messages;
                        final Integer errorCode = -1;
                        // PRODUCES "Review Error(-1): " FOLLOWED BY THE KNOWN MESSAGE AND THE
                        // ANCHOR FOR THAT CODE. IF THE CODE HAS NO ENTRY IN THE MAP, NOTHING
                        // FOLLOWS THE PREFIX.
                        final String message = String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode,
                              !errorMessages.containsKey(errorCode) ? ""
                                    : (String) errorMessages.get(errorCode)
                                          + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                                          + (String) ReviewErrors.codeNames.get(errorCode) + ")");
                        final ReviewException error = new ReviewException(new Status(-1, message, null, null));
                        result = new AsyncResult();
                        result.setError(error);
                     }
                     else {
                        final AsyncResultSource source = new AsyncResultSource();
                        // THE REQUEST RUNS ON THE CONNECTOR'S HANDLER, SO THE RESULT COMPLETES
                        // ASYNCHRONOUSLY.
                        connector.getHandler().post(new ServiceTask(connector, source, source,
                              new ReviewRequestTask(client, source, source)));
                        result = source.result;
                     }
                     result.addListener(new ReviewCallback(requestTime, reviewActivity, requester));
                  }
                  else {
                     // CLEARING THE FLAG LETS A LATER GAME END TRY THE REVIEW REQUEST AGAIN.
                     PoolUtils.logError("BilliardApp", "nPSa");
                     ReviewState.reviewRequested = false;
                  }
               }
            } else {
               OptionsPanel.pendingRestore = false;
            }
            // THE DIALOG IS BUILT ONLY WHILE THE ACTIVITY IS NOT FINISHING. THE GAME IS PAUSED
            // EITHER WAY.
            if (!owner.gameStateHolder.activity.isFinishing()) {
               // SHOW THE USER PANEL FOR THE ENDED GAME
               owner.gameStateHolder.inflatePanel(R.layout.dialog_game_end);
               if (owner.gameStateHolder.activity.gameStatus == GameMode.SINGLE) {
                  final PlayerIndicator player = owner.gameStateHolder.board.playerOne;
                  // UPDATE THE TITLE LABEL FOR THE ENDED GAME
                  final TextView dialogTitle = (TextView) owner.gameStateHolder.panelView.findViewById(R.id.dialogTitle);
                  final String statusMessage;
                  // THE PENDING STATE IS CHECKED BEFORE THE HIGHLIGHTED STATE, SO IT DECIDES THE
                  // TITLE WHEN BOTH ARE SET.
                  if (player.isPending) {
                     statusMessage = owner.gameStateHolder.activity.getString(R.string.g_challenge);
                  }
                  else if (player.isHighlighted()) {
                     statusMessage = owner.gameStateHolder.activity.getString(R.string.g_victory_s);
                  }
                  else {
                     statusMessage = owner.gameStateHolder.activity.getString(R.string.g_game_over) + "...";
                  }
                  dialogTitle.setText(statusMessage);

                  // GET A HANDLE ON THE VISUAL ELEMENTS FOR THE GAME STATISTICS
                  final TextView stats_labels = (TextView) owner.gameStateHolder.panelView.findViewById(R.id.statsLabels);
                  final TextView sts_values = (TextView) owner.gameStateHolder.panelView.findViewById(R.id.statsValues);
                  final TextView extra = (TextView) owner.gameStateHolder.panelView.findViewById(R.id.optional);

                  // THE FULL STATISTICS ARE SHOWN ONLY WHEN THE PLAYER NEEDS NO REDRAW. OTHERWISE
                  // ONLY A SHORT MESSAGE IS SHOWN.
                  if (!player.needsRedraw()) {
                     String value = DoubleFormat.format(owner.gameStateHolder.activity.getString(R.string.format_turnTime), owner.gameStateHolder.board.turnDuration);
                     String labels = owner.gameStateHolder.activity.getString(R.string.g_turn_duration) + ":";
                     labels += "\n" + owner.gameStateHolder.activity.getString(R.string.g_player_balls) + ":";
                     labels += "\n" + owner.gameStateHolder.activity.getString(R.string.g_balls_made) + ":";
                     // THE BALLS MADE VALUE IS BASEX + BASEY, SO 3 AND 2 SHOW AS 5.
                     value += "\n" + player.slotSize + "\n" + (player.baseX + player.baseY);
                     stats_labels.setText(labels);
                     sts_values.setText(value);
                     sts_values.setVisibility(View.VISIBLE);

                     // ADJUST THE LEFT MARGIN FOR THE FIRST TEXT VIEW
                     final TextView tableColumn = owner.gameStateHolder.panelView
                           .findViewById(R.id.statsLabels);
                     // THE 20 UNIT MARGIN IS SCALED BY OFFSETX AND TRUNCATED, SO AN OFFSETX OF 1.5
                     // GIVES 30 PX.
                     final int left = (int) (BitmapUtils.offsetX * 20.0);
                     LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                     lp.setMargins(left, 0, 0, 0);
                     tableColumn.setLayoutParams(lp);
                     // ADJUST THE MARGIN ON THE TOP
                     final LinearLayout tableLayout = (LinearLayout) owner.gameStateHolder.panelView
                           .findViewById(R.id.statsLayout);
                     final int top = (int) (BitmapUtils.offsetX * 20.0);
                     lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                     lp.setMargins(0, top, 0, 0);
                     tableLayout.setLayoutParams(lp);

                     int ticks = player.tickCount;
                     int frames = player.frameCount;
                     String data = owner.gameStateHolder.activity.getString(R.string.g_frames) + ": " + ticks;
                     data += ", " + owner.gameStateHolder.activity.getString(R.string.g_eff) + ": " + frames;

                     extra.setVisibility(View.VISIBLE);
                     extra.setText(data);
                  }
                  else if (player.isHighlighted()) {
                     stats_labels.setText(R.string.g_play_again);
                     extra.setVisibility(View.GONE);
                  }
                  else {
                     stats_labels.setText(R.string.g_status_error);
                     extra.setVisibility(View.GONE);
                  }
               }
               else {
                  final PlayerIndicator playerA = owner.gameStateHolder.board.playerOne;
                  final PlayerIndicator playerB = owner.gameStateHolder.board.playerTwo;
                  int messageID;
                  // TITLE PRECEDENCE IS: EITHER PLAYER DIRTY, THEN PLAYER A NOT PENDING, THEN THE
                  // PVP MODE, THEN THE CHALLENGE.
                  if (playerA.isDirty || playerB.isDirty) {
                     messageID = R.string.g_game_aborted;
                  }
                  else if (!playerA.isPending) {
                     messageID = (owner.gameStateHolder.activity.gameStatus == GameMode.PvC)
                           ? R.string.g_computer_won : R.string.g_joint_2;
                  }
                  else if (owner.gameStateHolder.activity.gameStatus == GameMode.PvP) {
                     messageID = R.string.g_joint;
                  }
                  else {
                     messageID = R.string.g_challenge;
                  }
                  // UPDATE THE TITLE LABEL FOR THE ENDED GAME
                  final String dialogMessage = owner.gameStateHolder.activity.getString(messageID);
                  final TextView dialogTitle = (TextView) owner.gameStateHolder.panelView.findViewById(R.id.dialogTitle);
                  dialogTitle.setText(dialogMessage);

                  // GET A HANDLE ON THE VISUAL ELEMENTS FOR THE GAME STATISTICS
                  final TextView stats_labels = (TextView) owner.gameStateHolder.panelView.findViewById(R.id.statsLabels);
                  final TextView sts_values = (TextView) owner.gameStateHolder.panelView.findViewById(R.id.statsValues);
                  final TextView extra = (TextView) owner.gameStateHolder.panelView.findViewById(R.id.optional);

                  if (!playerA.needsRedraw() && !playerB.needsRedraw()) {
                     String value = DoubleFormat.format(owner.gameStateHolder.activity.getString(R.string.format_turnTime), owner.gameStateHolder.board.turnDuration);
                     String labels = owner.gameStateHolder.activity.getString(R.string.g_turn_duration);
                     labels += "\n" + owner.gameStateHolder.activity.getString(R.string.g_player_balls);
                     labels += "\n" + owner.gameStateHolder.activity.getString(R.string.g_balls_made);
                     // TWO-PLAYER VALUES ARE SHOWN AS "A-B". FOR EXAMPLE, 5 AND 3 GIVE "5-3".
                     value += "\n" + playerA.slotSize + "-" + playerB.slotSize;
                     value += "\n" + (playerA.baseX + playerA.baseY) + "-" + (playerB.baseX + playerB.baseY);
                     labels += "\n" + owner.gameStateHolder.activity.getString(R.string.g_opponent_balls);
                     value += "\n" + playerA.slotGap + "-" + playerB.slotGap;
                     stats_labels.setText(labels);
                     sts_values.setText(value);
                     sts_values.setVisibility(View.VISIBLE);
                     extra.setVisibility(View.GONE);

                     // ADJUST THE LEFT MARGIN FOR THE FIRST TEXT VIEW
                     final TextView tableColumn = owner.gameStateHolder.panelView
                           .findViewById(R.id.statsLabels);
                     final int left = (int) (BitmapUtils.offsetX * 20.0);
                     LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                     lp.setMargins(left, 0, 0, 0);
                     tableColumn.setLayoutParams(lp);
                     // ADJUST THE MARGIN ON THE TOP
                     final LinearLayout tableLayout = (LinearLayout) owner.gameStateHolder.panelView
                           .findViewById(R.id.statsLayout);
                     // THE TOP MARGIN USES THE SAME SCALING AS THE LEFT MARGIN, SO AN OFFSETX OF
                     // 2.0 GIVES 40 PX.
                     final int top = (int) (BitmapUtils.offsetX * 20.0);
                     lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                     lp.setMargins(0, top, 0, 0);
                     tableLayout.setLayoutParams(lp);
                  }
                  else if ((playerA.isHighlighted()) || (playerB.isHighlighted())) {
                     stats_labels.setText(owner.gameStateHolder.activity.getString(R.string.g_play_again));
                     extra.setVisibility(View.GONE);
                  }
                  else {
                     final String infoMessage = (owner.gameStateHolder.activity.getString(R.string.g_game_over))
                           + " " + owner.gameStateHolder.activity.getString(R.string.g_status_error);
                     stats_labels.setText(infoMessage);
                     extra.setVisibility(View.GONE);
                  }
               }
               // SETUP UP FOR THE USER TO CLICK THE OKAY BUTTON
               ((Button) owner.gameStateHolder.panelView.findViewById(R.id.dialogOkay))
                  .setOnClickListener(owner.gameStateHolder.updateRunnable);
               // THE OKAY BUTTON GETS ITS DEFAULT LISTENER FIRST. THE RATING PATH BELOW MAY
               // REPLACE IT.
               if (owner.gameStateHolder.needsUpdate) {
                  // IN THE PENDING-RESTORE CASE, OKAY ONLY DISMISSES THE DIALOG. NO RATE PROMPT IS
                  // SHOWN, AND NO ASK IS COUNTED.
                  if (OptionsPanel.pendingRestore) {
                     ((Button) owner.gameStateHolder.panelView.findViewById(R.id.dialogOkay))
                        .setOnClickListener(owner.gameStateHolder.dismissRunnable);
                  }
                  else {
                     final View boxAskNever = owner.gameStateHolder.panelView.findViewById(R.id.layoutAskNever);
                     final Button btnPremium = (Button) owner.gameStateHolder.panelView.findViewById(R.id.dialogRemoveAds);
                     final Button btnAskToRate = (Button) owner.gameStateHolder.panelView.findViewById(R.id.dialogOkay);
                     boxAskNever.setVisibility(View.VISIBLE);
                     btnPremium.setVisibility(View.VISIBLE);
                     btnPremium.setOnClickListener(owner.gameStateHolder.buttonClickListener);
                     // UPDATE THE TEXT FOR THE RATE APP BUTTON
                     btnAskToRate.setText(R.string.g_rate_app);
                     // ADJUST THE FONT SIZE FOR THE RATE APP BUTTON
                     final Resources r = owner.gameStateHolder.activity.getResources();
                     final float size = r.getDimension(R.dimen.fontSize_original);
                     btnAskToRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                     // SAVE TO THE PREFERENCES THE DATA RECORDING THAT THE USER
                     // WAS ASKED TO RATE THE APPLICATION ONE MORE TIME
                     PoolUtils.prefsEditorFree.putInt("n_asked_to_rate", PoolUtils.prefs.getInt("n_asked_to_rate", 0) + 1);
                     PoolUtils.prefsEditorFree.putLong("when_asked_to_rate", System.currentTimeMillis());
                     PoolUtils.prefsEditorFree.apply();
                  }
               }
               // SETUP THE MODE TO SHOW THAT THE DIALOG HAS DISPLAYABLE CONTENT
               owner.gameStateHolder.setMode(2);
            }
            // MAKE SURE THE GAME PROCESSING (ANIMATION + SOUND) IS PAUSED
            owner.paused = true;
            return;
         }
         case 3: {
            // MODE 3 ONLY PLACES THE DRAGGED BALL.
            owner.placeDraggedBall();
            return;
         }
         default: {
            // ANY OTHER MODE SHOWS THE CURRENT PLAYER'S LABEL TEXT AND COLOUR, THEN BLINKS THE
            // LABEL.
            final PlayerIndicator player = owner.currentPlayer;
            player.label.setText(player.layoutRes);
            player.label.setTextColor(player.color);
            player.layoutLabel();
            GameView.blinkLabel(owner.currentPlayer.label);
         }
      }
   }
}
