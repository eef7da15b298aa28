/*
 * Receives the position and the media URL picked in a quality choice.
 */
package app.tweet.callbacks;

public interface QualityListener {

    void onQualityChosen(int position, String url);
}
