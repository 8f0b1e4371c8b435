/*
 * Lets a screen learn when a profile save succeeded and was stored.
 */
package unnamed;

interface SaveCallback {
    void onSaved();
}
