/*
 * A mutable holder for a byte buffer, a length and a status flag.
 */
package com.valsatec.myproject;

public class btDataRec {
    public byte[] buffer = null;
    public int length = 0;
    public boolean status = false;
}
