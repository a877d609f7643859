/*
 * Receives a target's press-state changes and reset requests to drive feedback.
 */
package unnamed;

public interface PressAttentionListener {
    void onPressReset(PressAttentionTarget target);

    void onPressStateChanged(PressAttentionTarget target);
}
