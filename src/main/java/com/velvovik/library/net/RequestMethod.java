/*
 * HTTP verbs NetConnection switches on when building a request; HEAD builds none there.
 */
package com.velvovik.library.net;

public enum RequestMethod { POST , GET ,PUT, DELETE,HEAD}
