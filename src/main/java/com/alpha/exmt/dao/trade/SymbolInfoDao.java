/*
 * Wraps the symbol-info payload in result, alongside the error fields inherited from BaseErr.
 */
package com.alpha.exmt.dao.trade;

import com.alpha.exmt.dao.BaseErr;

/**
 * Reply to the symbol info request.
 */
public class SymbolInfoDao extends BaseErr {
    public ProductDetailWholeEntity result;
}
