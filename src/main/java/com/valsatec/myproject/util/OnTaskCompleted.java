/*
 * Callback receiving a finished task's result as a string.
 */
package com.valsatec.myproject.util;

public interface OnTaskCompleted
{
    void onTaskCompleted(String result);
}
