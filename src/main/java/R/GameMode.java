package R;

/**
 * The supported game modes (Player versus Player/Computer).
 */
public enum GameMode {
   /** The mode for one player activity. */
   SINGLE, 
   /** The mode for two player activity. */
   PvP, 
   /** The mode for versus computer activity. */
   PvC, 
   /** The mode for activity unknown. */
   UNKNOWN;
}
