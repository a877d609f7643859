/*
 * Each source carries a fixed short tag, read through sourceTag.
 */
package unnamed;

public enum AdSource {
    ATHENE_OFFER("ao");

    public final String sourceTag;

    AdSource(String sourceTag) {
        this.sourceTag = sourceTag;
    }
}
