/*
 * An empty Serializable type with no fields or methods of its own.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;

public class CheckBean implements Serializable {
    }
