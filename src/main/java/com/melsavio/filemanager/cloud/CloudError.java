package com.melsavio.filemanager.cloud;

/**
 * A cloud sign-in that failed.
 */
public class CloudError {
}
