/*
 * An interface with no members; implementing it only tags a type.
 */
package pageitems;

public interface PagedItem {
}
