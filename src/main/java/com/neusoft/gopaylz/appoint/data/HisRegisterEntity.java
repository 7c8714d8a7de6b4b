package com.neusoft.gopaylz.appoint.data;

/** A hospital registration (appointment) of the user. */
public class HisRegisterEntity {
}
