/*
 * An empty marker interface that declares no methods for implementers.
 */
package pageitems;

public interface PagedFooter {
}
