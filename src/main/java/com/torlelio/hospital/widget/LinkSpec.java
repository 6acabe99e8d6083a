/*
 * Holds a URL together with the start and end offsets of its text span.
 */
package com.torlelio.hospital.widget;

/**
 * urls等超链接
 * 
 */
class LinkSpec {
    String url;
	int start;
	int end;
}
