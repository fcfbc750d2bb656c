/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalletia.utils;

public class UtilProgressDialog {

}
