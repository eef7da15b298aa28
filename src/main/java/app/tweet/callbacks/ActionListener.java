/*
 * Per-item actions (play, share, download, close), each identified by the item's position.
 */
package app.tweet.callbacks;

public interface ActionListener {

    void onPlay(int position);

    void onShare(int position);

    void onDownload(int position);

    void onClose(int position);
}
