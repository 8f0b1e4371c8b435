/*
 * Callback that hands back an operation's outcome as a nullable Boolean.
 */
package unnamed;

// 回调操作结果
public interface BooleanCallback {
    void onResult(Boolean result);
}
