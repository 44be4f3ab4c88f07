/*
 * Copies a symbol's full detail record into the lighter watchlist row entity, field by field, so
 * that the row can be posted as an event without carrying the whole detail object.
 */
package app.support.core.util;

import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.dao.trade.ProductDetailWholeEntity;

/**
 * Builds the watchlist row event (a ProductDetailEntity, posted sticky) from a symbol's full details.
 */
public class EventHelper {

    /**
     * Copies only the nine listed fields and renames the camelCase source fields to the row's own
     * names. Every other row field keeps its default value. A null detail throws a
     * NullPointerException on the first read.
     */
    public static ProductDetailEntity createSymbolEvent(ProductDetailWholeEntity detail) {
        ProductDetailEntity entity = new ProductDetailEntity();
        entity.symbol = detail.symbol;
        entity.symbol_name = detail.symbolName;
        entity.symbol_show = detail.symbolShow;
        entity.symbol_added = detail.symbolAdded;
        entity.digits = detail.digits;
        entity.ASK = detail.askPrice;
        entity.BID = detail.bidPrice;
        entity.LASTPRICE = detail.LASTPRICE;
        entity.close_price = detail.closePrice;
        return entity;
    }
}
