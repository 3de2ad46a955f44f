/*
 * Lists the game modes; each holds a display label that toString returns.
 */
package app.billiard;

public enum GameMode {

    EASY("easy"),
    NORMAL("normal"),
    HARD("hard"),
    single("single"),
    PvP("PvP");

    public final String name;

    GameMode(String label) {
        this.name = label;
    }

    @Override
    public final String toString() {
        return name;
    }
}
