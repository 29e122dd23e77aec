package com.melsavio.filemanager.core;

/**
 * Empty entry with the default file behaviour.
 */
public class PlaceholderFile extends BaseFile{

}
