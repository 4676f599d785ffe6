/*
 * Holds integer ids for style resources, mostly notification text and action styles, as public
 * static final fields.
 */
package app.res;

/**
 * Style resource ids.
 */
public final class StyleIds {

    public static final int TextAppearance_Compat_Notification          = 2131820951;
    public static final int TextAppearance_Compat_Notification_Info     = 2131820952;
    public static final int TextAppearance_Compat_Notification_Line2    = 2131820953;
    public static final int TextAppearance_Compat_Notification_Time     = 2131820954;
    public static final int TextAppearance_Compat_Notification_Title    = 2131820955;
    public static final int Widget_Compat_NotificationActionContainer   = 2131821192;
    public static final int Widget_Compat_NotificationActionText        = 2131821193;
    /**
     * Assigned in the static block rather than inline, so this one is read at run time and is not
     * a constant expression usable in switch labels.
     */
    public static final int Widget_Support_CoordinatorLayout;

    static {
        Widget_Support_CoordinatorLayout = 2131821301;
    }
}
