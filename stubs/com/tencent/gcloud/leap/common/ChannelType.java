package com.tencent.gcloud.leap.common;

/**
 * Stand-in for the outside connection SDK's sign-in channels, which are not available here: each
 * channel with its platform number.
 */
public enum ChannelType {
    None(0),
    Guest(1),
    Account(2),
    Social(3);

    private final int platform;

    ChannelType(int platform) {
        this.platform = platform;
    }

    /**
     * The channel of a platform number; an unknown number throws IllegalArgumentException.
     */
    public static ChannelType valueOf(int platform) {
        for (ChannelType type : values()) {
            if (type.platform == platform) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown platform " + platform);
    }
}
