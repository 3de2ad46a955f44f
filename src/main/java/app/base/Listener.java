/*
 * Callback interface that receives one event as a pair of strings.
 */
package app.base;

public interface Listener {
    public void onEvent(String str, String str2);
}
