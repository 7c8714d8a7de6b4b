package com.neusoft.gopaylz.paycost.clinic.data;

/** A clinic bill of the user. */
public class HisBalanceInfoEntity {
}
