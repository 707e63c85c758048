// Stand-in for the Facebook SDK's HTTP methods: the stand-in Graph answers reads only.
package com.facebook;

public enum HttpMethod {
    GET
}
