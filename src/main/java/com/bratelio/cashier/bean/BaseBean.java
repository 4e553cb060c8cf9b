/*
 * Serializable parent class with a fixed version id, extended by the other beans here.
 */
package com.bratelio.cashier.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 6841166869634553536L;
}
