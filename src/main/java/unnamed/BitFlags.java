package unnamed;

/**
 * Utility class to check if a bitfield has certain flags set.
 * 工具类：用于检查一个位字段是否有特定的标识
 */
public final class BitFlags {

    /**
     * Every bit of flag must be set. A flag of 0 always matches.
     */
    public static boolean hasFlag(final int flags, final int flag) {
        return (flags & flag) == flag;
    }

}
