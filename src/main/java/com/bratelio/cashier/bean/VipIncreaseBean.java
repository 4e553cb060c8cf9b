/*
 * Holds member-growth data: a total count and a list of key and value points, all as strings, with
 * toString output for logging.
 */
package com.bratelio.cashier.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VipIncreaseBean extends BaseBean {
    public String vipCount;
    public ArrayList<VipIncreaseListDTO> vipIncreaseList;

    @Override
    public String toString() {
        return "VipInCreasesBean{" + "vipCount='" + vipCount + '\'' + ", vipIncreaseList=" + vipIncreaseList + '}';
    }

    /**
     * Static, so it serializes without an outer instance. It implements Serializable directly
     * because it does not extend BaseBean.
     */
    public static class VipIncreaseListDTO implements Serializable {
        /**
         * value : 0
         * key : 07
         */

        public String value;
        public String key;

        @Override
        public String toString() {
            return "VipIncreaseListDTO{" + "key='" + key + '\'' + ", value='" + value + '\'' + '}';
        }
    }
}
