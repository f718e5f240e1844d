/*
 * Adds nothing to the support library's FileProvider and inherits all of its behavior under its
 * own class name.
 */
package com.mivorio.dev811354.app1058238;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider { }
