package com.tutk.IOTC;

/**
 * Stand-in for St_RDT_Status of TUTK's P2P SDK. The app only passes it to RDTAPIs.RDT_Status_Check.
 */
public class St_RDT_Status {
}
