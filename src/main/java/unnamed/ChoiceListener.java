/*
 * Listener reporting either a chosen camera and player id or a dismissal.
 */
package unnamed;

public interface ChoiceListener {
    void onChoice(ChoiceListener choice, String cameraId, String playerId);
    void onDismiss();
}
