/*
 * Declares an empty subclass of the support library's FileProvider that inherits all of its
 * behaviour unchanged.
 */
package com.bradetro.caibian.activity;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider{
}
