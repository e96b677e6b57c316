/*
 * Stand-in for liblocSDK3, the native part of the Baidu location SDK, which can't be had here.
 * The Java stand-in in stubs/java needs nothing from it, so it only loads.
 */
