/*
 * Declares an empty MyRepairSelections class with no members.
 */
package com.valsatec.myproject.fragments;

public class MyRepairSelections {
}
