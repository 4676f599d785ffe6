/*
 * Marker interface with no methods, so implementing it adds nothing.
 */
package pageitems;

public interface PagedHeader {
}
