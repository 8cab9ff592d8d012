/*
 * Groups a url with the start and end ints that bound it.
 */
package com.calririx.navigo;

class LinkSpec {
    String url;
    int    start;
    int    end;
}
