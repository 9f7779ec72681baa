/*
 * Intent extra keys shared by SupportActivity and SupportSplashActivity.
 */
package support.vx.app;

/**
 * SupportConstant
 */
public class SupportConstant {

    /** 标记是否可以跳过Splash */
    public static final String EXTRA_CAN_JUMP_SPLASH = "support_extra_can_jump_splash";

    /**
     * Holds the Intent to start after the splash; SupportActivity puts it and
     * SupportSplashActivity reads it.
     */
    public static final String EXTRA_INTENT_NEXT = "support_extra_intent_next";

    /** 标记SupportActivity是否是被恢复的 */
    public static final String EXTRA_RESTORE = "support_extra_restore";
}
