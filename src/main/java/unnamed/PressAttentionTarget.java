/*
 * Target exposing press state and a float attention value an animator sets.
 */
package unnamed;

public interface PressAttentionTarget {
    boolean isPressed();

    float getPressAttention();

    void setPressAttention(float value);
}
