/*
 * Single-method callback that both senders run after a successful post.
 */
package unnamed;

interface SendCallback {
    public void onSuccess();
}
