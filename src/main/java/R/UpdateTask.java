package R;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.PoolUtils;
import app.billiard.PlayerIndicator;
import app.game.controls.OptionsPanel;
import app.rating.ReviewState;
import app.review.ReviewCallback;
import app.format.DoubleFormat;
import app.util.NetworkUtils;
import audio.SoundManager;
import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.R;
import com.soltenix.android.poolbilliard.utils.App;
import com.google.android.gms.internal.ads.Ad;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import graphics.BitmapUtils;
import widgets.AdTask;

/**
 * RUNS ONE ACTION CHOSEN BY MODE. MODE 0 SHOWS THE BALL PICKER, MODE 1 REFRESHES THE PLAYER IMAGES,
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
               // THE BALL PICKER IS INFLATED ONLY ONCE AND REUSED AFTER THAT. IT IS INFLATED WITHOUT
               // ATTACHING AND THEN ADDED TO THE ROOT VIEW EXPLICITLY.
               if (owner.ballPicker == null) {
                  final View view = owner.activity.getLayoutInflater().inflate(R.layout.pocket_ad, owner.activity.rootView, false);
                  owner.activity.rootView.addView(view);
                  owner.ballPicker = new Ad(owner.activity, view);
                  owner.ballPicker.gameView = owner;
                  owner.ballPicker.bindPicker();
               }
               // BOTH PICKER TASKS GO TO THE ACTIVITY'S UI THREAD. MODE 2 IS QUEUED BEFORE MODE
               // 0, AND THEY RUN IN THAT ORDER.
               final Ad ad = owner.ballPicker;
               ad.activity.runOnUiThread(new AdTask(ad, 2));
               ad.activity.runOnUiThread(new AdTask(ad, 0));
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
            // CHECK IF THE PLAYER WON
            if (owner.playerWon) {
               SoundManager.playSound(3);
            }

            // MAKE SURE AN AD IS STARTED TO BE LOADED UP (IF POSSIBLE)
            owner.activity.adManager.setupInterstitial(owner.activity);

            // CHECK IF THE USER MAY BE ASKED (AGAIN) TO RATE THE APP
            boolean canRate = (owner.menuController.mayAskToRate)
                  && (PoolUtils.prefs.getInt("sNumTimesRatedApp", 0) < 1)
                  && (PoolUtils.prefs.getInt("n_asked_to_rate", 0) < 4);
            // THE RESULT IS WRITTEN BACK, SO ONCE THE RATING LIMITS ARE REACHED THE MAYASKTORATE FLAG
            // STAYS CLEARED AND LATER CHECKS SKIP THE REVIEW LOGIC.
            owner.menuController.mayAskToRate = canRate;
            if (canRate) {
               // FURTHER CONDITIONS: VICTORY IS SHOWN, AT LEAST 30 S HAVE PASSED SINCE THE LAST
               // AD, AT LEAST 4 GAMES ARE WON, AND AT LEAST 7 DAYS HAVE PASSED SINCE THE LAST ASK.
               // MILLISECONDS ARE CONVERTED TO DAYS, SO 604,800,000 MS EQUALS 7.0. THE DEFAULT OF
               // 0 MAKES THE FIRST ASK ALWAYS PASS THE 7-DAY CHECK.
               canRate = owner.menuController.gameView.showVictory
                     && (System.currentTimeMillis() - AdManager.lastShowTime >= 30000L)
                     && (owner.menuController.gameView.gamesWon >= 4)
                     && !((System.currentTimeMillis() - PoolUtils.prefs.getLong("when_asked_to_rate", 0L))
                           / 1000.0 / 3600.0 / 24.0 < 7)
                     && NetworkUtils.isOnline(owner.menuController.activity);
               if (canRate) {
                  try {
                     final PackageManager packageManager = App.appContext.getPackageManager();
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
            owner.menuController.needsUpdate = canRate;
            if (owner.menuController.mayAskToRate) {
               // "RECENTLY" MEANS WITHIN THE LAST HOUR, WHICH IS 3,600,000 MS.
               ReviewState.askedRecently = (System.currentTimeMillis() - ReviewState.lastAskTime) < 3600000L;
               OptionsPanel.pendingRestore = OptionsPanel.inAppReviewSupported
                     && (PoolUtils.reviewFlowEnabled)
                     && (owner.menuController.activity.reviewInfo != null)
                     && (owner.menuController.activity.hasSpecialState)
                     && (ReviewState.askedRecently);
               // THE REVIEW FLOW IS REQUESTED AT MOST ONCE WHILE REVIEWREQUESTED STAYS TRUE. THE
               // FLAG IS CLEARED AGAIN ONLY WHEN NO REVIEW INFO IS AVAILABLE.
               if (!ReviewState.reviewRequested
                     && OptionsPanel.inAppReviewSupported
                     && (PoolUtils.reviewFlowEnabled)
                     && !((owner.menuController.activity.reviewInfo != null)
                           && (ReviewState.askedRecently))
                     && (NetworkUtils.isOnline(owner.menuController.activity))) {
                  ReviewState.reviewRequested = true;
                  final GameActivity reviewActivity = owner.menuController.activity;
                  reviewActivity.setReviewInfo(null);
                  if (ReviewState.getReviewInfo() != null) {
                     // REQUEST THE IN-APP REVIEW FLOW FROM GOOGLE PLAY
                     final long requestTime = System.currentTimeMillis();
                     final Context applicationContext = reviewActivity.getApplicationContext();
                     // THE ACTIVITY ITSELF IS USED WHEN THERE IS NO APPLICATION CONTEXT.
                     final Context context = applicationContext == null ? reviewActivity : applicationContext;
                     final ReviewManager manager = ReviewManagerFactory.create(context);
                     // THE LIBRARY COMPLETES THE TASK ASYNCHRONOUSLY, AND ALSO WITH A FAILURE WHEN THE
                     // PLAY STORE IS MISSING, SO THE LISTENER GETS AN OUTCOME EITHER WAY.
                     manager.requestReviewFlow().addOnCompleteListener(new ReviewCallback(requestTime, reviewActivity, manager));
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
            if (!owner.menuController.activity.isFinishing()) {
               // SHOW THE USER PANEL FOR THE ENDED GAME
               owner.menuController.inflatePanel(R.layout.dialog_game_end);
               if (owner.menuController.activity.gameStatus == GameMode.SINGLE) {
                  final PlayerIndicator player = owner.menuController.gameView.playerOne;
                  // UPDATE THE TITLE LABEL FOR THE ENDED GAME
                  final TextView dialogTitle = (TextView) owner.menuController.panelView.findViewById(R.id.dialogTitle);
                  final String statusMessage;
                  // THE WIN IS CHECKED BEFORE THE LOSS ON A SCRATCH, SO IT DECIDES THE
                  // TITLE WHEN BOTH ARE SET.
                  if (player.hasWon) {
                     statusMessage = owner.menuController.activity.getString(R.string.g_challenge);
                  }
                  else if (player.lostOnScratch()) {
                     statusMessage = owner.menuController.activity.getString(R.string.g_victory_s);
                  }
                  else {
                     statusMessage = owner.menuController.activity.getString(R.string.g_game_over) + "...";
                  }
                  dialogTitle.setText(statusMessage);

                  // GET A HANDLE ON THE VISUAL ELEMENTS FOR THE GAME STATISTICS
                  final TextView statsLabels = (TextView) owner.menuController.panelView.findViewById(R.id.statsLabels);
                  final TextView statsValues = (TextView) owner.menuController.panelView.findViewById(R.id.statsValues);
                  final TextView extra = (TextView) owner.menuController.panelView.findViewById(R.id.optional);

                  // THE FULL STATISTICS ARE SHOWN ONLY WHEN THE PLAYER DID NOT LOSE ON THE BLACK.
                  // OTHERWISE ONLY A SHORT MESSAGE IS SHOWN.
                  if (!player.lostOnBlack()) {
                     String value = DoubleFormat.format(owner.menuController.activity.getString(R.string.format_turnTime), owner.menuController.gameView.gameDuration);
                     String labels = owner.menuController.activity.getString(R.string.g_turn_duration) + ":";
                     labels += "\n" + owner.menuController.activity.getString(R.string.g_player_balls) + ":";
                     labels += "\n" + owner.menuController.activity.getString(R.string.g_balls_made) + ":";
                     // THE BALLS MADE VALUE IS OBJECT PLUS CUE BALLS POTTED, SO 3 AND 2 SHOW AS 5.
                     value += "\n" + player.shotCount + "\n" + (player.objectBallsPotted + player.cueBallsPotted);
                     statsLabels.setText(labels);
                     statsValues.setText(value);
                     statsValues.setVisibility(View.VISIBLE);

                     // ADJUST THE LEFT MARGIN FOR THE FIRST TEXT VIEW
                     // THE 20 UNIT MARGIN IS SCALED BY SCALEDDENSITY AND TRUNCATED, SO AN SCALEDDENSITY OF 1.5
                     // GIVES 30 PX.
                     final int left = (int) (BitmapUtils.scaledDensity * 20.0);
                     LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                     lp.setMargins(left, 0, 0, 0);
                     statsLabels.setLayoutParams(lp);
                     // ADJUST THE MARGIN ON THE TOP
                     final LinearLayout tableLayout = (LinearLayout) owner.menuController.panelView
                           .findViewById(R.id.statsLayout);
                     final int top = (int) (BitmapUtils.scaledDensity * 20.0);
                     lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                     lp.setMargins(0, top, 0, 0);
                     tableLayout.setLayoutParams(lp);

                     int score = player.score;
                     int bestScore = player.bestScore;
                     String data = owner.menuController.activity.getString(R.string.g_frames) + ": " + score;
                     data += ", " + owner.menuController.activity.getString(R.string.g_eff) + ": " + bestScore;

                     extra.setVisibility(View.VISIBLE);
                     extra.setText(data);
                  }
                  else if (player.lostOnScratch()) {
                     statsLabels.setText(R.string.g_play_again);
                     extra.setVisibility(View.GONE);
                  }
                  else {
                     statsLabels.setText(R.string.g_status_error);
                     extra.setVisibility(View.GONE);
                  }
               }
               else {
                  final PlayerIndicator playerA = owner.menuController.gameView.playerOne;
                  final PlayerIndicator playerB = owner.menuController.gameView.playerTwo;
                  int messageID;
                  // TITLE PRECEDENCE IS: EITHER PLAYER TIED, THEN PLAYER A NOT WON, THEN THE
                  // PVP MODE, THEN THE CHALLENGE.
                  if (playerA.isTie || playerB.isTie) {
                     messageID = R.string.g_game_aborted;
                  }
                  else if (!playerA.hasWon) {
                     messageID = (owner.menuController.activity.gameStatus == GameMode.PvC)
                           ? R.string.g_computer_won : R.string.g_joint_2;
                  }
                  else if (owner.menuController.activity.gameStatus == GameMode.PvP) {
                     messageID = R.string.g_joint;
                  }
                  else {
                     messageID = R.string.g_challenge;
                  }
                  // UPDATE THE TITLE LABEL FOR THE ENDED GAME
                  final String dialogMessage = owner.menuController.activity.getString(messageID);
                  final TextView dialogTitle = (TextView) owner.menuController.panelView.findViewById(R.id.dialogTitle);
                  dialogTitle.setText(dialogMessage);

                  // GET A HANDLE ON THE VISUAL ELEMENTS FOR THE GAME STATISTICS
                  final TextView statsLabels = (TextView) owner.menuController.panelView.findViewById(R.id.statsLabels);
                  final TextView statsValues = (TextView) owner.menuController.panelView.findViewById(R.id.statsValues);
                  final TextView extra = (TextView) owner.menuController.panelView.findViewById(R.id.optional);

                  if (!playerA.lostOnBlack() && !playerB.lostOnBlack()) {
                     String value = DoubleFormat.format(owner.menuController.activity.getString(R.string.format_turnTime), owner.menuController.gameView.gameDuration);
                     String labels = owner.menuController.activity.getString(R.string.g_turn_duration);
                     labels += "\n" + owner.menuController.activity.getString(R.string.g_player_balls);
                     labels += "\n" + owner.menuController.activity.getString(R.string.g_balls_made);
                     // TWO-PLAYER VALUES ARE SHOWN AS "A-B". FOR EXAMPLE, 5 AND 3 GIVE "5-3".
                     value += "\n" + playerA.shotCount + "-" + playerB.shotCount;
                     value += "\n" + (playerA.objectBallsPotted + playerA.cueBallsPotted) + "-" + (playerB.objectBallsPotted + playerB.cueBallsPotted);
                     labels += "\n" + owner.menuController.activity.getString(R.string.g_opponent_balls);
                     value += "\n" + playerA.foulCount + "-" + playerB.foulCount;
                     statsLabels.setText(labels);
                     statsValues.setText(value);
                     statsValues.setVisibility(View.VISIBLE);
                     extra.setVisibility(View.GONE);

                     // ADJUST THE LEFT MARGIN FOR THE FIRST TEXT VIEW
                     final int left = (int) (BitmapUtils.scaledDensity * 20.0);
                     LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                     lp.setMargins(left, 0, 0, 0);
                     statsLabels.setLayoutParams(lp);
                     // ADJUST THE MARGIN ON THE TOP
                     final LinearLayout tableLayout = (LinearLayout) owner.menuController.panelView
                           .findViewById(R.id.statsLayout);
                     // THE TOP MARGIN USES THE SAME SCALING AS THE LEFT MARGIN, SO AN SCALEDDENSITY OF
                     // 2.0 GIVES 40 PX.
                     final int top = (int) (BitmapUtils.scaledDensity * 20.0);
                     lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                     lp.setMargins(0, top, 0, 0);
                     tableLayout.setLayoutParams(lp);
                  }
                  else if ((playerA.lostOnScratch()) || (playerB.lostOnScratch())) {
                     statsLabels.setText(owner.menuController.activity.getString(R.string.g_play_again));
                     extra.setVisibility(View.GONE);
                  }
                  else {
                     final String infoMessage = (owner.menuController.activity.getString(R.string.g_game_over))
                           + " " + owner.menuController.activity.getString(R.string.g_status_error);
                     statsLabels.setText(infoMessage);
                     extra.setVisibility(View.GONE);
                  }
               }
               // SETUP UP FOR THE USER TO CLICK THE OKAY BUTTON
               ((Button) owner.menuController.panelView.findViewById(R.id.dialogOkay))
                  .setOnClickListener(owner.menuController.updateRunnable);
               // THE OKAY BUTTON GETS ITS DEFAULT LISTENER FIRST. THE RATING PATH BELOW MAY
               // REPLACE IT.
               if (owner.menuController.needsUpdate) {
                  // IN THE PENDING-RESTORE CASE, OKAY ONLY DISMISSES THE DIALOG. NO RATE PROMPT IS
                  // SHOWN, AND NO ASK IS COUNTED.
                  if (OptionsPanel.pendingRestore) {
                     ((Button) owner.menuController.panelView.findViewById(R.id.dialogOkay))
                        .setOnClickListener(owner.menuController.dismissRunnable);
                  }
                  else {
                     final View boxAskNever = owner.menuController.panelView.findViewById(R.id.layoutAskNever);
                     final Button btnPremium = (Button) owner.menuController.panelView.findViewById(R.id.dialogRemoveAds);
                     final Button btnAskToRate = (Button) owner.menuController.panelView.findViewById(R.id.dialogOkay);
                     boxAskNever.setVisibility(View.VISIBLE);
                     btnPremium.setVisibility(View.VISIBLE);
                     btnPremium.setOnClickListener(owner.menuController.buttonClickListener);
                     // UPDATE THE TEXT FOR THE RATE APP BUTTON
                     btnAskToRate.setText(R.string.g_rate_app);
                     // ADJUST THE FONT SIZE FOR THE RATE APP BUTTON
                     final Resources r = owner.menuController.activity.getResources();
                     final float size = r.getDimension(R.dimen.fontSize_original);
                     btnAskToRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                     // SAVE TO THE PREFERENCES THE DATA RECORDING THAT THE USER
                     // WAS ASKED TO RATE THE APPLICATION ONE MORE TIME
                     PoolUtils.prefsEditor.putInt("n_asked_to_rate", PoolUtils.prefs.getInt("n_asked_to_rate", 0) + 1);
                     PoolUtils.prefsEditor.putLong("when_asked_to_rate", System.currentTimeMillis());
                     PoolUtils.prefsEditor.apply();
                  }
               }
               // SETUP THE MODE TO SHOW THAT THE DIALOG HAS DISPLAYABLE CONTENT
               owner.menuController.setMode(2);
            }
            // MAKE SURE THE GAME PROCESSING (ANIMATION + SOUND) IS PAUSED
            owner.paused = true;
            return;
         }
         case 3: {
            // MODE 3 ONLY PLACES THE DRAGGED BALL.
            owner.pocketPickedBall();
            return;
         }
         default: {
            // ANY OTHER MODE SHOWS THE CURRENT PLAYER'S LABEL TEXT AND COLOUR, THEN BLINKS THE
            // LABEL.
            final PlayerIndicator player = owner.currentPlayer;
            player.label.setText(player.nameRes);
            player.label.setTextColor(player.color);
            player.layoutLabel();
            GameView.blinkLabel(owner.currentPlayer.label);
         }
      }
   }
}
