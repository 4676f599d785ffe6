/*
 * Exposes one fixed integer resource ID as a public constant.
 */
package lifecycle;

public final class ViewTreeIds {
    public static final int view_tree_lifecycle_owner = 2131296865; // R.id.view_tree_lifecycle_owner
}
