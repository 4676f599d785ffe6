/*
 * Gives position-based access to a paged list's items, headers and footers, plus each position's
 * type and the total count.
 */
package app.paging;

import pageitems.PagedFooter;
import pageitems.PagedHeader;
import pageitems.PagedItem;

public interface PagedItemSource {

    PagedItem getItemAt(int position);

    PagedHeader getHeaderAt(int position);

    PagedFooter getFooterAt(int position);

    int getItemType(int position);

    int getCount();
}
