/*
 * Empty class declaring no fields or methods.
 */
package com.tortaren.view;

public class MyTextViewSave {
}
