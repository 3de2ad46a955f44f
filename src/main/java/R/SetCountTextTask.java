/*
 * SHOWS A STRING RESOURCE ON THE PLAYER PANEL LABEL IN THE PANEL'S COLOUR, RELAYS IT OUT, THEN
 * BLINKS IT.
 */
package R;

import app.billiard.PlayerIndicator;

public final class SetCountTextTask implements Runnable {
   public final GameView board;
   public final PlayerIndicator panel;
   public final int textRes;

   public SetCountTextTask(final GameView view, final PlayerIndicator playerPanel, final int textRes) {
      board = view;
      panel = playerPanel;
      this.textRes = textRes;
   }

   @Override
   public final void run() {
      // THE INT IS USED AS A STRING RESOURCE ID, NOT SHOWN AS A NUMBER.
      panel.label.setText(textRes);
      panel.label.setTextColor(panel.color);
      panel.layoutLabel();
      GameView.blinkLabel(panel.label);
   }
}
