/*
 * Declares a single callback, onExit, with no arguments and no result.
 */
package app.tweet.callbacks;

public interface ExitListener {

    void onExit();
}
