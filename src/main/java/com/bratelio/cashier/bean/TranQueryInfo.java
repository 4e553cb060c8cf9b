/*
 * Holds one TranInfo as voInfo and a list of related TranInfo entries.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class TranQueryInfo extends BaseBean {

	public TranInfo voInfo;
	public List<TranInfo> relatedList;

	@Override
	public String toString() {
		return "QueryTranInfo{" +
				"voInfo=" + voInfo +
				", relatedList=" + relatedList +
				'}';
	}
}
