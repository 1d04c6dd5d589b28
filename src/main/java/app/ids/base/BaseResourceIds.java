package app.ids.base;

/// Constants class for base resource identifiers, in hex
public final class BaseResourceIds
{
    /**
     * Compile-time constant inlined into callers, so changing it means recompiling them.
     */
    public static final int FIRST_RESOURCE_ID = 0x7F080063;
    public static final int SECOND_RESOURCE_ID = 0x7f0800d2;
    public static final int THIRD_RESOURCE_ID = 0x7f080102;
}
